// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.baseservices;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ProcessScenarioReader;

public interface PersistenceService {
	ProcessScenarioReader getProcessScenarioReader(String processScenarioID) throws EpiBaseException;
}
