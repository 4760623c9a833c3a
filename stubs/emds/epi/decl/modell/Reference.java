// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

import java.util.Objects;

/** Points at an element of a process scenario by scenario and element id. */
public class Reference<T> implements Cloneable {
	private final String processScenarioID;
	private final long id;

	public Reference(String processScenarioID, long id) {
		this.processScenarioID = processScenarioID;
		this.id = id;
	}

	public String getProcessScenarioID() {
		return processScenarioID;
	}

	@Override
	public Reference<T> clone() {
		return new Reference<T>(processScenarioID, id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Reference && ((Reference<?>) o).id == id
				&& Objects.equals(((Reference<?>) o).processScenarioID, processScenarioID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(processScenarioID, id);
	}

	@Override
	public String toString() {
		return processScenarioID + "#" + id;
	}
}
