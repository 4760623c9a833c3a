/*
 * Stores the persistent settings of a stream channel: a reference to its connection config,
 * synchronous and server flags, and a reply wait duration. getReferenceElements reports the
 * connection reference as a dependency when one is set. copyState copies all four fields into
 * another config before the base class copies its own state. Concrete subclasses supply
 * onCreation, which sets up the channel's interface.
 */
package orchestra.stream.config;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.StreamChannel;
import emds.util.Duration;

import java.util.List;

import orchestra.stream.connections.StreamConnectionConfig;

public abstract  class StreamChannelConfig extends StreamChannel {
    private Reference<StreamConnectionConfig> connectionConfig;
    private boolean synchronous;
    private boolean server;
    /**
     * Defaults to 1 second; StreamChannelBase.init turns this into milliseconds and treats null as
     * 0.
     */
    protected Duration waitForResponse=Duration.fromMillis(1000);

    public StreamChannelConfig(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }
    
    @Override
    public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
    	super.getReferenceElements(scenario, referenceList);
    	// A channel with no connection selected reports no dependency on any connection config.
    	if(connectionConfig!=null)
    		referenceList.add(connectionConfig);
    }

    public abstract void onCreation(ProcessScenario scenario) throws EpiBaseException;
    
    public boolean supportsCopy() {
    	return true;
    }

    @Override
    public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
    	// The target must also be a StreamChannelConfig, or the cast fails.
    	StreamChannelConfig targetConfig = (StreamChannelConfig)target;
    	// The reference is cloned, not assigned, and null stays null.
    	targetConfig.connectionConfig = this.connectionConfig == null ? null : this.connectionConfig.clone();
    	targetConfig.synchronous = synchronous;
    	targetConfig.server = server;
    	targetConfig.waitForResponse = waitForResponse;
    	super.copyState(scenario, targetConfig);
    }

    public Reference<StreamConnectionConfig> getStreamConfig() {
        return connectionConfig;
    }

    public void setStreamConfig(Reference<StreamConnectionConfig> reference) {
        connectionConfig = reference;
    }
    
    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

	public boolean isServer() {
		return server;
	}

	public void setServer(boolean server) {
		this.server = server;
	}
	
	public Duration getWaitForResponse() {
		return waitForResponse;
	}

	public void setWaitForResponse(Duration waitDuration) {
		waitForResponse = waitDuration;
	}

}
