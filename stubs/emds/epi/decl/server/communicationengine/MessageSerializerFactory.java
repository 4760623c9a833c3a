// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.MessageSerializationConfig;

public interface MessageSerializerFactory {
	MessageDeSerializer createMessageDeSerializer(String processScenarioID, MessageSerializationConfig config) throws EpiBaseException;

	MessageSerializer createMessageSerializer(String processScenarioID, MessageSerializationConfig config) throws EpiBaseException;
}
