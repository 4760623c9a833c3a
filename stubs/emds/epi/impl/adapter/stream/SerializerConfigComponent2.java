// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.stream;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;

import java.util.List;

import javax.swing.JLabel;

/** Shows a channel's serializer settings for one direction and keeps them. */
public class SerializerConfigComponent2 extends JLabel {
	private MessageSerializationConfig config;
	private List<StreamStepConfig> steps;

	public SerializerConfigComponent2(SerializerMode mode, Object reference) {
		super("bytes as they are (" + mode + ")");
	}

	public void initialize(ProcessScenario scenario) {
	}

	public void setConfig(MessageSerializationConfig config, List<StreamStepConfig> steps) {
		this.config = config;
		this.steps = steps;
	}

	public MessageSerializationConfig getConfig() {
		return config;
	}

	public List<StreamStepConfig> getFilterSteps() {
		return steps;
	}
}
