/*
 * Client stream config that adds a TCPData block for address settings to the inherited stream
 * settings. Property reads and writes go to both the parent and the TCPData through the same list,
 * and copyState copies the TCPData into the target's own instance. The TCPData takes this entry's
 * name whenever its own name is null.
 */
package orchestra.channel.tcp;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.epi.decl.server.landscape.entries.TCPData;

import java.util.List;

import orchestra.stream.connections.StreamClientConnectionConfig;

public class TcpClientSocketConfig extends StreamClientConnectionConfig {

    private TCPData tcpConfig;


    /**
     * Creates the TCPData with the same scenario and ID, then sets its name to this entry's name.
     */
    public TcpClientSocketConfig (String processSenarioID, long ID) {
        super(processSenarioID, ID);
        setTcpConfig(new TCPData(processSenarioID, ID));
        this.tcpConfig.setName(getName());
    }
    
    

    @Override
    public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
        super.intAddProperties(props);
        // Parent and TCPData properties go into the same list, parent first.
        getTcpConfig().intAddProperties(props);
        
    }

    @Override
    public void intSetProperties(List<LandscapeEntryValue> properties, int mode)
        throws EpiBaseException {
        super.intSetProperties(properties, mode);
        getTcpConfig().intSetProperties(properties, mode);
    }

    
    
    public boolean isAuthenticateUser() {
        return getTcpConfig().isAuthenticateUser();
    }


    @Override
    public void copyState(EnvironmentEntry target) throws EpiBaseException {
        super.copyState(target);
        TcpClientSocketConfig typed  = (TcpClientSocketConfig)target;

        if (getTcpConfig() != null) {
            if (typed.getTcpConfig() == null ) {
                // A target without TCPData gets a new one built from this entry's scenario and ID
                // before the copy.
                typed.setTcpConfig(new TCPData(processSenarioID, ID));
            }
            getTcpConfig().copyState(typed.getTcpConfig());
        }
        
    }

    public TCPData getTcpConfig() {
        // The missing name is filled in on each read, so a name set on this entry later still
        // reaches a TCPData that had none.
        if (tcpConfig.getName() == null)
            tcpConfig.setName(getName());
        return tcpConfig;
    }



    public void setTcpConfig(TCPData wrapped) {
        this.tcpConfig = wrapped;
        if (wrapped.getName() == null) {
            wrapped.setName(this.getName());
        }
            
    }
    
    
    public String getAddressInfo() {
        // Reads the field directly, without the name fill-in that getTcpConfig does.
        return tcpConfig.getAddressInfo();
    }



}
