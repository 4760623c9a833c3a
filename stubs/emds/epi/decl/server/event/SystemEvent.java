// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.event;

public class SystemEvent {
	private final EventType type;
	private final EventSource source;
	private final String message;
	private final ScenarioContext context;

	public SystemEvent(EventType type, EventSource source, EventAction action, String message, ScenarioContext context, Object errorInfo) {
		this.type = type;
		this.source = source;
		this.message = message;
		this.context = context;
	}

	@Override
	public String toString() {
		return type + " " + source + " [" + context + "]: " + message;
	}
}
