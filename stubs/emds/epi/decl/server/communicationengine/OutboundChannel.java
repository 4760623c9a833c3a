// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;

import java.util.Map;

public interface OutboundChannel {
	Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException;
}
