// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.event;

public enum EventType {
	INFO, WARNING, ERROR
}
