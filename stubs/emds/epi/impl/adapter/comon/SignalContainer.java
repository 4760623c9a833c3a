// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;

/** The process's answer to a synchronous message. */
public class SignalContainer {
	private final ProcessSignal processSignal;
	private final VariableContainer data;

	public SignalContainer(ProcessSignal processSignal, VariableContainer data) {
		this.processSignal = processSignal;
		this.data = data;
	}

	public ProcessSignal getProcessSignal() {
		return processSignal;
	}

	public VariableContainer getData() {
		return data;
	}
}
