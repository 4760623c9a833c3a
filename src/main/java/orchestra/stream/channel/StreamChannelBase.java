/*
 * Holds the lifecycle and configuration shared by stream channels. init stores the channel config,
 * looks up the landscape directory, sets the reply wait and calls configure, which loads the
 * referenced connection config and builds its framing factory by reflection. start fetches the
 * connection factory and registers this channel as a change listener for its scenario; stop
 * removes the listener. A change to the watched connection entry runs stop, configure and start in
 * turn. Request statistics collected in stateInfo are published through getState.
 */
package orchestra.stream.channel;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.baseservices.PersistenceService;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelInstance;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.communicationengine.data.AdapterDetailList;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.impl.adapter.comon.InboundStreamChain;
import emds.epi.impl.adapter.comon.MessageSerializerFactoryImpl;
import emds.epi.impl.adapter.comon.OutboundStreamChain;

import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import orchestra.stream.config.StreamChannelConfig;
import orchestra.stream.connections.StreamConnectionConfig;
import orchestra.stream.connections.StreamConnectionFactory;
import orchestra.stream.connections.StreamSession;
import orchestra.stream.framing.FramingConfig;
import orchestra.stream.framing.FramingConnectionFactory;

public class StreamChannelBase implements LandscapeChangeListener, ChannelInstance {

    protected QName name;
    protected StreamChannelConfig config;
    protected StreamConnectionFactory connectionFactory;
    protected FramingConnectionFactory framingFactory;
    /**
     * The 25000 default is replaced in init: 0 when the config has no wait duration, otherwise its
     * milliseconds.
     */
    protected long waitForResponse =25000;
    protected LandscapeDirectory landscapeDirectory;
    /**
     * Volatile so that sending threads see start and stop without locking.
     */
    protected volatile boolean isRunning;
    protected Date startTime;
	/**
	 * Pairs a deserializer for the scenario's INGOING serialization config with the INGOING stream
	 * steps; config must already be set by init.
	 */
	public InboundStreamChain createInboundStreamChain() throws EpiBaseException {
        MessageSerializationConfig serConfig = config.getSerializationConfig(SerializerMode.INGOING);
        List<StreamStepConfig> steps = config.getStreamSteps(SerializerMode.INGOING);

        MessageSerializerFactory serFactory = MessageSerializerFactoryImpl.getInstance();
        MessageDeSerializer deSerializer = serFactory.createMessageDeSerializer(config.getProcessScenarioID(), serConfig);
		return new InboundStreamChain(deSerializer,steps,config);
	}

    /**
     * Mirror of the inbound chain, using a serializer with the OUTGOING config and steps.
     */
    public OutboundStreamChain createOutboundStreamChain() throws EpiBaseException{

        MessageSerializationConfig serConfig = config.getSerializationConfig(SerializerMode.OUTGOING);
        List<StreamStepConfig> steps = config.getStreamSteps(SerializerMode.OUTGOING);
        MessageSerializerFactory serFactory = MessageSerializerFactoryImpl.getInstance();

        MessageSerializer serializer = serFactory.createMessageSerializer(config.getProcessScenarioID(), serConfig);

        return new OutboundStreamChain(serializer,steps,config);
    }

	@Override
	public void setName(QName channelName) {
		name = channelName;

	}

	@Override
	public QName getName() {
		return name;
	}

	@Override
	public boolean isInteresting(Reference<EnvironmentEntry> entry) {
		// The channel reacts only to changes of the connection config it references.
		return config.getStreamConfig().equals(entry);
	}

	@Override
	public void onEnvironmentEntryChanged(EnvironmentEntry environmentEntry) throws EpiBaseException {
		// stop throws when the channel isn't running; the listener is only registered between
		// start and stop, so this normally runs on a running channel.
		stop();
		configure();
		start();
	}

	public void init(Channel init) throws EpiBaseException {
		config = (StreamChannelConfig) init;
		landscapeDirectory = (LandscapeDirectory)ServiceRegistry.getServiceInstance("LandscapeDirectory",LandscapeDirectory.class);

		// Example: a 2-second duration gives 2000, and a null duration gives 0.
		waitForResponse = config.getWaitForResponse()==null?0L:config.getWaitForResponse().getMillis() ;
		// configure reads config, so it must follow the assignment above.
		configure();
	}
	protected void configure() throws  EpiBaseException {
        PersistenceService persistenceService = (PersistenceService)ServiceRegistry.getServiceInstance("PersistenceService", PersistenceService.class);
        ProcessScenarioReader scenarioReader = persistenceService.getProcessScenarioReader(config.getProcessScenarioID());
        // The connection config is resolved through the persistence service's reader for this
        // scenario.
        StreamConnectionConfig connectionConfig  = (StreamConnectionConfig) scenarioReader.load(config.getStreamConfig());
        FramingConfig framingConfig  = connectionConfig.getFramingConfig();
		Class<? extends FramingConnectionFactory>fcls=framingConfig.getFactoryClass();
        try {
			// The factory class needs a public no-argument constructor; a failure to create or
			// init it becomes a ConfigurationException.
			framingFactory = fcls.newInstance();
			framingFactory.init(framingConfig);
		} catch (Exception e) {
			throw new ConfigurationException("failed to create framing factory",e);
		}
		// rewrap runs only when configure is called on a channel that is still running.
		if(isRunning){
			rewrap ();
		}
	}

	protected void rewrap() {
	}

	public void start() throws EpiBaseException {
		if( isRunning )
			throw new TechnicalException(String.format("Channel %s is already running",getName()), false);
		startTime = new Date();

		// Fetched fresh on every start, so a restart after a configuration change uses the current
		// factory.
		connectionFactory = landscapeDirectory.getConnectionFactory(config.getStreamConfig(),StreamConnectionFactory.class);

		// Registration lets changes to this scenario's environment reach
		// onEnvironmentEntryChanged.
		landscapeDirectory.registerChangeListener(config.getProcessScenarioID(), this);
		isRunning = true;
	}

	public void stop() throws EpiBaseException {
		if(!isRunning )
			throw new TechnicalException(String.format("Channel %s is already stopped",getName()), false);
		landscapeDirectory.removeChangeListener(config.getProcessScenarioID(), this);
		isRunning = false;
	}

	/**
	 * Keeps the running state across reinitialization: it stops and restarts only if the channel
	 * was running, so start and stop never hit their already-running or already-stopped errors
	 * here.
	 */
	public void reConfigure(Channel init) throws EpiBaseException {
		boolean wasRunning= isRunning;
		if(wasRunning)
			stop();
		init(init);
		if(wasRunning)
			start();
	}
	public void resetAdapterState() {
		// A new record sets all counters to zero and lastError to null at once.
		stateInfo = new StateInfoRecord();
	}

    StateInfoRecord stateInfo = new StateInfoRecord();

	@Override
	public AdapterState getState() {
		AdapterState adapterState = new AdapterState();
		AdapterDetailList details = new AdapterDetailList();
		// 1 means running and 0 means stopped.
		adapterState.setAdapterState(isRunning?1:0);
		details.addAdapterDetail("Info", "Mode", isRunning?"started":"stopped");
		if(startTime!=null)
			details.addAdapterDetail("Info", "Starttime", startTime);
		fillState(stateInfo, adapterState, details);
		return adapterState;
	}

	protected void fillState(StateInfoRecord stateInfo,
			AdapterState adapterState, AdapterDetailList details) {
		adapterState.setLastError(stateInfo.lastError);
		details.addAdapterDetail("Info", "Requests", stateInfo.requests);
		details.addAdapterDetail("Info", "Successfull", stateInfo.successes);
		details.addAdapterDetail("Info", "Errors", stateInfo.errors);
		adapterState.setDetailInfo(details.getData());
	}
	
	/**
	 * Example: doWhat "send message", session id "c1" and exception text "refused" give "failed to
	 * send message to c1: refused"; the " to" part is left out without a session, and the ": "
	 * part without an exception message.
	 */
	protected String makeErrorMessage(StreamSession connection, Exception e, String doWhat) {
		StringBuilder builder = new StringBuilder();
		builder.append("failed to "+doWhat);
		if( connection!=null ){
			builder.append(" to ");
			builder.append(connection.getId());
		}
		String errMsg = e.getMessage();
		if ( errMsg != null ) {
			builder.append(": ");
			builder.append(errMsg);
		}
		return builder.toString();
	}

}
