// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.landscapedirectory;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;

import java.util.logging.Logger;

/** Base of the connection factories that the landscape directory makes per entry. */
public class BaseConnectionFactory {
	protected Logger logger = Logger.getLogger(getClass().getName());

	public BaseConnectionFactory(EnvironmentEntry entry) throws EpiBaseException {
	}
}
