// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/** Writes a message to a framed stream; the stand-in writes the bytes as they are and leaves the stream open. */
public class OutboundStreamChain {
	public OutboundStreamChain(MessageSerializer serializer, List<StreamStepConfig> steps, Channel channel) {
	}

	public void writeMessageToStream(OutputStream out, Message msg, Map<String, Object> props,
			Map<String, Object> controlProps) throws IOException, EpiBaseException {
		out.write(msg.getBytes());
	}
}
