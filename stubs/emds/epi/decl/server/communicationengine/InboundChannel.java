// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;

import java.io.Serializable;

/** What the host calls on an inbound channel. */
public interface InboundChannel {
	void assignEventPublisher(EventPublisher publisher);

	void onResponseMessage(ProcessSignal signal, VariableContainer data, Serializable contextObject);

	void setRequiredQOS(ChannelQOSLevel qos);
}
