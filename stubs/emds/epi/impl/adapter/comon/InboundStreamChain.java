// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.message.Message;
import emds.util.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/** Turns a framed message stream into a message; the stand-in keeps the bytes as they are. */
public class InboundStreamChain {
	public InboundStreamChain(MessageDeSerializer deSerializer, List<StreamStepConfig> steps, Channel channel) {
	}

	public Message readMessageFromStream(InputStream in, Map<String, String> props, boolean optimizeForMassData,
			Map<String, Object> controlProps) throws IOException {
		return new Message(StreamHelper.readContent(in));
	}
}
