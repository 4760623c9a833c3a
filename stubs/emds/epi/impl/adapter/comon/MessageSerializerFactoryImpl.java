// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;

public class MessageSerializerFactoryImpl implements MessageSerializerFactory {
	public static MessageSerializerFactory getInstance() {
		return new MessageSerializerFactoryImpl();
	}

	@Override
	public MessageDeSerializer createMessageDeSerializer(String processScenarioID, MessageSerializationConfig config) {
		return new MessageDeSerializer();
	}

	@Override
	public MessageSerializer createMessageSerializer(String processScenarioID, MessageSerializationConfig config) {
		return new MessageSerializer();
	}
}
