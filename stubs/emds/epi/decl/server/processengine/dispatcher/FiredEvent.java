// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.processengine.dispatcher;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.processengine.VariableContainer;

import javax.xml.namespace.QName;

/** A message that a channel hands to the process. */
public class FiredEvent {
	private final VariableContainer eventProperties = new VariableContainer();

	public FiredEvent(QName channelName, int qos, Reference<?> channelRef) {
	}

	public VariableContainer getEventProperties() {
		return eventProperties;
	}
}
