// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;

public interface ProcessScenarioReader {
	Object load(Reference<?> ref) throws EpiBaseException;
}
