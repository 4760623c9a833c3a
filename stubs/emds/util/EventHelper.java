// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;
import emds.epi.decl.server.event.ScenarioContext;

public class EventHelper {
	public static ScenarioContext createScenarioContext(String action, String processScenarioID, Object elementContext, Object extra) {
		return new ScenarioContext(action + " " + processScenarioID + " " + elementContext);
	}

	public static Object createElementContext(Reference<?> ref) {
		return ref;
	}

	public static Object createFromThrowable(String action, Throwable t) {
		return action + ": " + t;
	}

	public static void notifyEvent(EventType type, EventSource source, EventAction action, String format,
			ScenarioContext context, Object extra, Object[] args) {
		System.err.println("EVENT " + type + " " + source + " [" + context + "]: " + String.format(format, args));
	}
}
