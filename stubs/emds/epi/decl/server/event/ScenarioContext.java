// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.event;

public class ScenarioContext {
	private final String description;

	public ScenarioContext(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
