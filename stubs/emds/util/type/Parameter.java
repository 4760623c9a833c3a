// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.type;

/** A parameter of a service interface. */
public class Parameter {
	public enum UsagePattern {
		INPUT, IN_OUT
	}

	private final String name;
	private final PropertyTypes type;
	private final UsagePattern usage;
	private final String description;

	public Parameter(String name, PropertyTypes type, UsagePattern usage, boolean flag, String description) {
		this.name = name;
		this.type = type;
		this.usage = usage;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public UsagePattern getUsage() {
		return usage;
	}

	@Override
	public String toString() {
		return name + " " + type + " " + usage + ": " + description;
	}
}
