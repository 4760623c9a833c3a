// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Reference;

public interface LandscapeDirectory {
	<T> T getConnectionFactory(Reference<?> entry, Class<T> type) throws EpiBaseException;

	void registerChangeListener(String processScenarioID, LandscapeChangeListener listener);

	void removeChangeListener(String processScenarioID, LandscapeChangeListener listener);
}
