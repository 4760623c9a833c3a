/*
 * Receives framed messages from stream sessions and passes each one, wrapped in a FiredEvent, to
 * the process engine through a ProcessStandardhandler. init sets up the KPI manager, the handler
 * and the event context, configure builds the inbound chain, and start registers the channel with
 * the connection factory, which then calls handle once per session. handle loops over the messages
 * of one session. In synchronous mode the engine's reply is written back through the output
 * framing and the outbound chain, and each read and each write runs in its own runtime context.
 * stateInfo counters, the KPI manager and error events track successes and failures.
 */
package orchestra.stream.channel;

import ch.dradetix.stream.api.InputStreamFraming;
import ch.dradetix.stream.api.OutputStreamFraming;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.InboundChannel;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventClient;
import emds.epi.decl.server.event.EventService;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;
import emds.epi.decl.server.event.ScenarioContext;
import emds.epi.decl.server.event.SystemEvent;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.adapter.comon.InboundStreamChain;
import emds.epi.impl.adapter.comon.KpiChannelFactory;
import emds.epi.impl.adapter.comon.KpiChannelManager;
import emds.epi.impl.adapter.comon.OutboundStreamChain;
import emds.epi.impl.adapter.comon.ProcessStandardhandler;
import emds.epi.impl.adapter.comon.SignalContainer;
import emds.epi.impl.context.RuntimeContext;
import emds.epi.impl.context.RuntimeContextHandle;
import emds.util.EventHelper;
import emds.util.LogHelper;
import emds.util.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import orchestra.stream.connections.SessionInputHandler;
import orchestra.stream.connections.StreamSession;

public class InboundStreamChannel extends StreamChannelBase implements
		InboundChannel, LandscapeChangeListener, SessionInputHandler {

	private static final String SENDER = "SENDER";
	private static final String ACTION_RECEIVE = "Receiving message from stream";

	Logger logger = Logger
			.getLogger("ch.dradetix.orchestra.stream.channel.inbound");



	/**
	 * object for dealing with multithreaded access to the orchestraSignal
	 * function.
	 */
	private ProcessStandardhandler standardHandler;

	/**
	 * Set in init; resetAdapterState and the handle loop both use it, so init must have run before
	 * either.
	 */
	private KpiChannelManager kpiManager = null;

	protected ChannelQOSLevel qosLevel = new ChannelQOSLevel();

	private InboundStreamChain inboundStreamHandler;

	/**
	 * Built once in init and used for the connect and disconnect events.
	 */
	private ScenarioContext scenarioContext;
	/**
	 * Connect and disconnect events are only published while this is true.
	 */
	private boolean showDisconnect;
	
	
	private void debug(String text) {
		logger.finer(text);
	}

	@Override
	public void init(Channel init) throws EpiBaseException {
		super.init(init);
		kpiManager = KpiChannelFactory.getOrInit(config);
		standardHandler = new ProcessStandardhandler(config.getQualifiedName()
				.toString(), true);
		scenarioContext = EventHelper.createScenarioContext(getClass()
				.getSimpleName(), config.getProcessScenarioID(),
				EventHelper.createElementContext(config.getReference()), null);
	}

	@Override
	protected void configure() throws EpiBaseException {
		super.configure();

		// create the inbound stream handler
		inboundStreamHandler = createInboundStreamChain();
	}

	@Override
	public void resetAdapterState() {
		super.resetAdapterState();
		kpiManager.onResetChannel();
	}

	public void start() throws EpiBaseException {
		super.start();
		// Registers this channel as the input handler for the factory's sessions.
		connectionFactory.setHandler(this);
	}
	
	public void stop() throws EpiBaseException {
		// Skipped unless the channel is running and has a factory; the handler is detached before
		// the process is signalled and the base class stops.
		if(isRunning && connectionFactory!=null) {
			connectionFactory.removeHandler(this);
			// signal to the process that something has changed.
			standardHandler.signalStopOfInboundChannels();
			super.stop();
		}
	}
	
	public void assignEventPublisher(EventPublisher publisher) {
		standardHandler.assignEventPublisher(publisher);
	}

	/**
	 * This function is called by orchestra when a response for a message that
	 * has been handled asynchronously has been received.
	 */
	public void onResponseMessage(ProcessSignal processSignal,
			VariableContainer data, Serializable contextObject) {
		// The context object must be a String here, or the cast throws ClassCastException.
		standardHandler.signalReceivedData(processSignal,
				(String) contextObject, data);
	}

	public void setRequiredQOS(ChannelQOSLevel qos) {
		qosLevel.combine(qos);
	}

	/**
	 * The entry point for the function that handles the incoming requests.
	 */
	public void handle(StreamSession connection, InputStream inputStream)
			throws IOException, EpiBaseException, InterruptedException {
		// Output framing and the outbound chain exist only for synchronous channels. Only
		// synchronous channels get a reply from handleRequest, so outFraming is non-null whenever
		// a response is written.
		InputStreamFraming framing = framingFactory.getInputFraming(inputStream);
		OutputStreamFraming outFraming = null;

		OutboundStreamChain outChain = null;

		// Shared by the read and write chains across all messages of this session.
		Map<String, Object> controlProps = new HashMap<>();
		if (config.isSynchronous()) {
			outFraming = framingFactory.getOutputFraming();
			outChain = createOutboundStreamChain();
		}

		showConnect(connection);

		while (framing.isOpen()) {
			debug("-- reception loop start --");
			try {
				Message response = handleRequest(framing, connection.getId(),
						controlProps);
				// When handleRequest gets a null message it closes the framing, so this ends the
				// loop before the success counters change.
				if (!framing.isOpen()) {
					break; // the peer has closed the session
				}

				// if there is a response message to deal with
				if (response != null) {
					OutputStream messageSink = 
							outFraming.writeNextMessage(connection.allocateOutputStream());
					// One retry: the session is closed and a new connection is fetched under the
					// same id. A second null sink ends the session with a repeatable
					// TechnicalException.
					if(messageSink==null) {
						// out stream was closed. reopen the connection, allocate 
						// an outputstream and try again.
						connection.close();
						connection = connectionFactory.getConnection(connection.getId());
						messageSink = 
								outFraming.writeNextMessage(connection.allocateOutputStream());
						
						// next time, an exception is fine.
						if(messageSink==null) {
							throw new TechnicalException("Connection has been closed, please retry.", true);
						}
					}

					// write response back to the stream
					handleResponse(messageSink, outChain, response, controlProps);
				}

				// Counted for every message handled without an exception, including async messages
				// and synchronous ones without a reply.
				kpiManager.onInvocationOk();
				stateInfo.successes++;
			} catch (TechnicalException te) {
				// A repeatable failure, such as a failed response write, only shows a disconnect;
				// any other is also published as an error. Either way the exception leaves handle
				// and ends the session.
				if(te.canRepeatAction()) {
					showDisconnect(connection);
				}else {
					signalError(te);
				}
				throw te;
			} catch (Exception e) {
				signalError(e);
				// Other errors keep the session open for the next message, unless the framing is
				// closed or the error was an IOException.
				if (!framing.isOpen() || e instanceof IOException) {
					// close connection
					connection.close();
					break;
				}
			}
			
			debug("-- reception loop end --");
		}
		showDisconnect(connection);
	}

	private void showConnect(StreamSession connection) {
		debug("-- CONNECT --");
		if(showDisconnect) {
			EventHelper.notifyEvent(EventType.INFO,
					EventSource.COMMUNICATION_ENGINE,
					EventAction.UNDEFINED,
					"Stream Channel: Client [%s] connected.",
					scenarioContext, null, new Object[]{connection.getId()});
		}
	}

	/**
	 * Publishes an enforced error event for the channel, raises the error count, stores the last
	 * error, records a KPI failure and logs a warning.
	 */
	private void signalError(Exception e) {
		EventService eventService = ( EventService ) ServiceRegistry.getServiceInstance( "EventEngine", EventService.class );
		EventClient client = eventService.getEventClient();
		final SystemEvent token = new SystemEvent(
				EventType.ERROR, 
				EventSource.CHANNEL_INSTANCE,
				EventAction.UNDEFINED,
				e.getMessage(),
				EventHelper.createScenarioContext( ACTION_RECEIVE, config.getReference().getProcessScenarioID(), 
							EventHelper.createElementContext( config.getReference() ), null ),
				EventHelper.createFromThrowable( ACTION_RECEIVE, e ));
		client.publishEventEnforced( token );
		stateInfo.errors++;
		stateInfo.lastError = e.getMessage();
		kpiManager.onInvocationErr();
		LogHelper.logWarning( "Orchestra stream channel failed to handle incoming message", e );
	}

	private void showDisconnect(StreamSession connection) {
		if(showDisconnect) {
			EventHelper.notifyEvent(EventType.WARNING,
					EventSource.COMMUNICATION_ENGINE,
					EventAction.UNDEFINED,
					"Stream Channel: Connection to client [%s] closed.",
					scenarioContext, null, new Object[]{connection.getId()});
		}
		debug("-- DISCONNECT --");
	}

	private Message handleRequest(InputStreamFraming framing, String clientInfo,
			Map<String, Object> controlProps) throws InterruptedException,
			IOException, EpiBaseException {

		// Each request gets its own runtime context. The synchronous branch hands it to the
		// standard handler and nulls it; in every other case the finally block closes it if it is
		// still open.
		RuntimeContextHandle handle = RuntimeContext.createContext(false,
				qosLevel.getQos());
		try {
			// prepare the meta data for handling this request
			Map<String, String> props = new HashMap<>();
			props.put("ORIGINATOR", config.getQualifiedName().toString());
			props.put(SENDER, clientInfo); // e.g. the address of the sender.

			String preceding = null;
			debug("Checking for oob data");
			// Out-of-band data is read in full, decoded with the platform default charset and
			// attached to the event as PRECEDING.
			if (framing.hasOOBData()) {
				debug("oob data detected, seeking to the next message boundary");
				// -- Read the oob data completely as a string
				byte[] oob = StreamHelper.readContent(framing.readOOBData());
				preceding = new String(oob);
			}

			debug("Waiting for next message");
			// wait until the data has arrived
			InputStream input = framing.readNextMessage();
			// A null stream means the peer ended the session, so the framing is closed and the
			// caller's loop stops.
			if(input==null) {
				debug("Session terminated");
				framing.close();
				return null;
			}
			// Counted before parsing, so a message that fails to parse still counts as a request.
			stateInfo.requests++;

			Message requestMessage = inboundStreamHandler.readMessageFromStream(
					input, props, qosLevel.isOptimizeForMassdata(), controlProps);

			debug("Request message received");
			// wrap message in an event
			FiredEvent receivedMsg = new FiredEvent(name, qosLevel.getQos(),
					config.getReference());
			receivedMsg.getEventProperties().setVariable("MSG", requestMessage);
			if (preceding != null) {
				receivedMsg.getEventProperties()
						.setVariable("PRECEDING", preceding);
			}
			receivedMsg.getEventProperties().setVariable(SENDER, clientInfo);

			// synch/asynch delegation
			if (config.isSynchronous()) {
				debug("Sending synch msg to orchestra");
				// -- handle the synchronous response of the incoming
				// message
				SignalContainer lastSignal = standardHandler
						.signalSynchronousMessage(handle, receivedMsg,
								waitForResponse, qosLevel);
				debug("Sending synch msg to orchestra complete");
				// we're done with the handle.
				handle = null;

				// Only a SUCCESS signal yields a reply, taken from the MSG variable of the
				// returned data. Any other signal returns null, and nothing is written back.
				if (lastSignal.getProcessSignal() == ProcessSignal.SUCCESS) {
					debug("Returning a reply");
					return (Message) lastSignal.getData().getVariable("MSG");
				}
				debug("Returning null");
				return null;
			} else {
				debug("Sending async message to orchestra");
				// -- handle the message asynchronously
				standardHandler.signalAsynchronousMessage(handle, receivedMsg,
						qosLevel);
			}
			return null;
		} finally {
			if (handle != null && !handle.isClosed()) {
				// close the handle if it is still open.
				handle.close();
			}
		}

	}

	private void handleResponse(OutputStream out, OutboundStreamChain outChain,
			Message response, Map<String, Object> controlProps)
			throws EpiBaseException {

		// another transaction for the writing
		RuntimeContextHandle runtimeContext = RuntimeContext.createContext(
				false, qosLevel.getQos());

		// Writing runs in its own runtime context, which is committed only after the message has
		// been written, flushed and closed.
		try {
			// The only caller in this class passes a non-null sink; with a null sink the context
			// is just committed.
			if (out != null) {
				// -- write the response
				debug("Writing a response");
				outChain.writeMessageToStream(out, response, null, controlProps);
				debug("Flushing the response");
				out.flush();
				out.close();
			} else {
				// we are disconnected.
				debug("Disconnected.");
			}
			debug("Committing context");
			runtimeContext.commit();
		} catch (IOException e) {
			// A write IOException is rolled back, counted and rethrown as a repeatable
			// TechnicalException, which handle treats as a disconnect instead of publishing an
			// error event.
			runtimeContext.rollback();
			stateInfo.errors++;
			stateInfo.lastError = e.getMessage();
			LogHelper.logWarning(
					"Stream Channel: failed to write response", e);
			throw new TechnicalException(e, true);
		} catch (EpiBaseException e) {
			// EpiBaseExceptions are rolled back, counted and rethrown unchanged.
			runtimeContext.rollback();
			stateInfo.errors++;
			stateInfo.lastError = e.getMessage();
			LogHelper.logWarning(
					"Stream Channel: failed to write response", e);
			throw e;
		} finally {
			// Runs on every path, after the commit or the rollback.
			runtimeContext.close();
		}
		debug("Response sending complete");
	}

	@Override
	public void onError( String id, Exception error, boolean finalAttempt) {
		EventService eventService = ( EventService ) ServiceRegistry.getServiceInstance( "EventEngine", EventService.class );
		EventClient eventClient = eventService.getEventClient();
		SystemEvent tokenEvent = new SystemEvent(
				EventType.ERROR, 
				EventSource.CHANNEL_INSTANCE,
				EventAction.UNDEFINED,
				error.getMessage(),
				EventHelper.createScenarioContext( ACTION_RECEIVE, config.getReference().getProcessScenarioID(), 
							EventHelper.createElementContext( config.getReference() ), null ),
				EventHelper.createFromThrowable( ACTION_RECEIVE, error ));
		eventClient.publishEventEnforced( tokenEvent );
	}
}
