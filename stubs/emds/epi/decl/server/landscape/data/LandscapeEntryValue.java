// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.landscape.data;

/** One setting of a landscape entry. */
public class LandscapeEntryValue {
	private final String name;
	private final String value;
	private final String description;

	public LandscapeEntryValue(String name, String value, String description, int mode, boolean hidden) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value + (description == null ? "" : "  (" + description + ")");
	}
}
