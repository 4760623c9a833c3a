// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;

import java.util.List;

/** A landscape entry of a process scenario. */
public abstract class EnvironmentEntry {
	protected String processSenarioID;
	protected long ID;
	private String name;
	private String entryTypeName;

	public EnvironmentEntry(String processScenarioID, long id) {
		this.processSenarioID = processScenarioID;
		this.ID = id;
	}

	public String getProcessScenarioID() {
		return processSenarioID;
	}

	public Reference<EnvironmentEntry> getReference() {
		return new Reference<EnvironmentEntry>(processSenarioID, ID);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEntryTypeName() {
		return entryTypeName;
	}

	public void setEntryTypeName(String entryTypeName) {
		this.entryTypeName = entryTypeName;
	}

	@Override
	public String toString() {
		return name != null ? name : getClass().getSimpleName();
	}

	public void copyState(EnvironmentEntry target) throws EpiBaseException {
		target.name = name;
		target.entryTypeName = entryTypeName;
	}

	/** Writes the entry's settings as properties. */
	public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
	}

	/** Reads the entry's settings from properties. */
	public void intSetProperties(List<LandscapeEntryValue> props, int mode) throws EpiBaseException {
	}
}
