/*
 * Configuration of the inbound stream channel. When the channel is created in a scenario, it
 * defines two string INPUT parameters, PRECEDING and SENDER, and registers a default interface
 * named DEFAULT_INTERFACE with them. The interface uses the request-response pattern.
 */
package orchestra.stream.config;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.util.ServiceInterfaceUtil;
import emds.util.type.Parameter;
import emds.util.type.PropertyTypes;

import java.util.ArrayList;
import java.util.List;

public class InboundStreamChannelConfig extends StreamChannelConfig {
	/**
	 * Parameter name for the text received ahead of the framed message.
	 */
	public final static String PROP_PRECEDING="PRECEDING";
	/**
	 * Parameter name for the connected sender's identity.
	 */
	public final static String PROP_SENDER="SENDER";

    public InboundStreamChannelConfig(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }

    @Override
    public void onCreation(ProcessScenario scenario) throws EpiBaseException {
        ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
        List<Parameter>myParameters = new ArrayList<Parameter>();
        Parameter prop = new Parameter(PROP_PRECEDING,PropertyTypes.STRING, Parameter.UsagePattern.INPUT, true, "Characters preceding the actual message (outside the frame)");
        myParameters.add(prop);
        prop = new Parameter(PROP_SENDER,PropertyTypes.STRING, Parameter.UsagePattern.INPUT, true,
        		"The sender of this message. Can be used with the outbound channel to send messages asynchroneously"
        		+ " to the same sender if he is still connected.");
        myParameters.add(prop);

        // Request-response here, unlike the request-only interface of the outbound channel config.
        interfaceUtil.createDefaultServiceInterface(this, ServiceExchangePattern.REQUEST_RESPONSE, "DEFAULT_INTERFACE", true, myParameters);
    }

}
