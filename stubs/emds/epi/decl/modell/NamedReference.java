// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

/** Points at a named element, such as a credential by its alias. */
public class NamedReference<T> {
	private final String name;

	public NamedReference(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
