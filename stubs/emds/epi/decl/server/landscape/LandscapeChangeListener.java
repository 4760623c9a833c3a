// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;

public interface LandscapeChangeListener {
	boolean isInteresting(Reference<EnvironmentEntry> entry);

	void onEnvironmentEntryChanged(EnvironmentEntry entry) throws EpiBaseException;
}
