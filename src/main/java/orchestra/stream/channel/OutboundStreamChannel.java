/*
 * Sends one message per call over a stream connection as the outbound side of a stream channel.
 * configure first runs the base setup, which creates the framing factory, then takes this
 * channel's output framing and builds the serialization chain from the OUTGOING settings.
 * serveMethod needs the channel started. It picks a session by recipient, wraps the session's
 * output stream in a frame, writes the serialized message into it and closes it. It counts each
 * request as a success or an error in the shared stateInfo record.
 */
package orchestra.stream.channel;

import ch.dradetix.stream.api.OutputStreamFraming;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.server.communicationengine.OutboundChannel;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.message.Message;
import emds.epi.impl.adapter.comon.OutboundStreamChain;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import orchestra.stream.connections.StreamConnectionFactory;
import orchestra.stream.connections.StreamSession;

public class OutboundStreamChannel extends StreamChannelBase implements OutboundChannel,LandscapeChangeListener {
	Logger logger = Logger.getLogger("ch.dradetix.orchestra.stream.channel.outbound");
	/**
	 * Built in configure from the framing factory; it wraps each raw session stream so that one
	 * call writes exactly one framed message.
	 */
	protected OutputStreamFraming framing;

	protected OutboundStreamChain outboundStreamHandler;

	@Override
	protected void configure() throws EpiBaseException {
		super.configure();
		try{
			// framingFactory is assigned by super.configure(), so the base call above must run
			// first.
			framing= framingFactory.getOutputFraming();
		} catch (IOException e) {
			throw new TechnicalException(e, false);
		}
		// Built from the OUTGOING serialization config and steps; it turns a Message into bytes on
		// the framed stream.
		outboundStreamHandler = createOutboundStreamChain();
	}

	@Override
	public void start() throws EpiBaseException {
		super.start();
	}

	@Override
	public void stop() throws EpiBaseException {
		super.stop();
	}

	@Override
	public Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException {
		// Rejects calls before start or after stop, since connectionFactory is only fetched in
		// start.
		if( !isRunning )
			throw new TechnicalException("Adapter is currently not running", true);
		// The message may be null; that case is handled below by sending an empty frame.
		Message message = (Message) props.get("MSG");
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> controlProps = new HashMap<String, Object>();
		String target = (String) props.get("RECIPIENT");
		// A missing or empty recipient falls back to the factory's default connection.
		if(target == null || target.length()==0)
			target = StreamConnectionFactory.DEFAULT_CONNECTION;
		StreamSession localConnection = null;
		try{
			// Counted once each attempt gets here; the attempt then ends by adding to either
			// successes or errors.
			stateInfo.requests++;
			OutputStream outputStream = null;
			try{
				localConnection = connectionFactory.getConnection(target);
				outputStream = localConnection.allocateOutputStream();
				// The framed stream replaces the raw one, and a null result is treated as no
				// usable connection.
				outputStream = framing.writeNextMessage(outputStream);
				if(outputStream==null){
					throw new TechnicalException("No connection available", true);
				}
				if(message!=null){
					outboundStreamHandler.writeMessageToStream(outputStream,message,props,controlProps );
				}else{
					logger.warning(stateInfo.lastError="Null message passed to channel "+getName()+" in scenario "+config.getProcessScenarioID());
					// With no message, an empty framed message is still sent, not skipped, and the
					// warning is kept as lastError.
					outputStream.write(new byte[0]);
				}
				// Returns the id of the session actually used, so a caller that gave no recipient
				// learns which connection received the data.
				result.put("RECIPIENT", localConnection.getId());
			}finally{
				// Closing the framed stream ends the frame; this also runs when writing failed.
				if( outputStream!=null)
					outputStream.close();
			}
			stateInfo.successes++;
			return result;
		}catch(Exception e){
			stateInfo.errors++;
			stateInfo.lastError=makeErrorMessage(localConnection,e,"send message");
			// The session is handed back to the factory on any failure during connect, write or
			// close.
			connectionFactory.releaseConnectionOnErrorFromSender(localConnection);
			// Framework exceptions pass through unchanged; anything else is wrapped with the
			// message just stored as lastError.
			if(e instanceof EpiBaseException)
				throw (EpiBaseException)e;
			throw new TechnicalException(stateInfo.lastError,e, true);
		}
	}

	public boolean supportsGlobalTransaction() {
		return false;
	}

}
