/*
 * Configuration of the outbound stream channel. On creation it registers a request-only default
 * interface with one IN_OUT string parameter that names the recipient.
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

public class OutboundStreamChannelConfig extends StreamChannelConfig {

    /**
     * The value "RECIPIENT" is the key OutboundStreamChannel.serveMethod reads as the target and
     * writes back with the session id actually used, which matches the IN_OUT usage.
     */
    public final static String PROP_CLIENT="RECIPIENT";

    public OutboundStreamChannelConfig(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }

    @Override
    public void onCreation(ProcessScenario scenario) throws EpiBaseException {
        ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
        List<Parameter>myParameters = new ArrayList<Parameter>();
        Parameter recipient = new Parameter(PROP_CLIENT, PropertyTypes.STRING, Parameter.UsagePattern.IN_OUT, false,
                "ID of the client we are sending the data to. Only useful if we are sending to a connected incoming socket.");
       myParameters.add(recipient);
        interfaceUtil.createDefaultServiceInterface(this,ServiceExchangePattern.REQUEST,"DEFAULT_INTERFACE",true,myParameters);
    }

}
