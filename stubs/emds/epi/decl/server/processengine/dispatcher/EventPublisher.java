// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.processengine.dispatcher;

import java.io.Serializable;

/** The process behind an inbound channel: receives each event, with the context to answer to (null when asynchronous). */
public interface EventPublisher {
	void publishEvent(FiredEvent event, Serializable contextObject);
}
