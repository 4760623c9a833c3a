package orchestra.channel.tcp;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;

import java.util.List;

import orchestra.stream.connections.StreamServerConnectionConfig;

/**
 * Server socket config that holds a nested TCPEndpointData plus the SO_REUSEADDR flag.
 */
public class TcpServerSocketConfig extends StreamServerConnectionConfig {

    private static final String PROPERTY_REUSE_ADDRESS = "ReuseAddress";
    /**
     * Attribute determines if the ServerSocket is configured to use
     * "SO_REUSEADDR".
     *
     * Reusing a port of a socket, that was previously bound a short time ago
     * possible rejected by the operating system.
     */
    private boolean reuseAddress;

    /**
     * Configuration for the TCP part of this Server Socket.
     */
    private TCPEndpointData tcpConfig;

    public TcpServerSocketConfig(String processSenarioID, long ID) {
        super(processSenarioID, ID);
        // The nested endpoint shares this entry's scenario ID and ID.
        this.tcpConfig = new TCPEndpointData(processSenarioID, ID);
        this.tcpConfig.setName(getName());
    }

    public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
        tcpConfig.intAddProperties(props);
        // The flag is stored as the string "true" or "false" and is read back by intSetProperties.
        props.add(new LandscapeEntryValue(PROPERTY_REUSE_ADDRESS, "" + reuseAddress,
                "Allow reusing a port that was previously bound a short time ago.", 0, false));

    }

    public void intSetProperties(List<LandscapeEntryValue> properties, int runningServer) throws EpiBaseException {
        tcpConfig.intSetProperties(properties, runningServer);
        for (LandscapeEntryValue prop : properties) {
            if (PROPERTY_REUSE_ADDRESS.equals(prop.getName())) {
                // A null value gives false. parseBoolean is true only for "true" in any case, so
                // "yes" or "1" also give false.
                reuseAddress = (prop.getValue() != null) ? Boolean.parseBoolean(prop.getValue()) : false;
            }
        }
    }

    /**
     * @return the reuseAddress
     */
    public boolean isReuseAddress() {
        return reuseAddress;
    }

    /**
     * @param reuseAddress the reuseAddress to set
     */
    public void setReuseAddress(boolean reuseAddress) {
        this.reuseAddress = reuseAddress;
    }

    /**
     * @return the tcpConfig
     */
    public TCPEndpointData getTcpConfig() {
        // The name is filled in lazily because getName() may still be null when the constructor
        // copies it.
        if (tcpConfig.getName() == null) {
            tcpConfig.setName(getName());
        }

        return tcpConfig;
    }

    /**
     * @param tcpConfig the tcpConfig to set
     */
    public void setTcpConfig(TCPEndpointData tcpConfig) {
        this.tcpConfig = tcpConfig;

        if (tcpConfig.getName() == null) {
            tcpConfig.setName(getName());
        }

    }

    public boolean isAuthenticated() {
        return tcpConfig.isAuthenticated();
    }

    public String getAddressInfo() {
        return tcpConfig.getAddressInfo();
    }

    @Override
    public void copyState(EnvironmentEntry target) throws EpiBaseException {
        super.copyState(target);

        // The target must be a TcpServerSocketConfig.
        TcpServerSocketConfig typed = (TcpServerSocketConfig)target;

        // copy the nested TCP endpoint configuration as well
        if (getTcpConfig() != null) {
            if (typed.getTcpConfig() == null) {
                typed.setTcpConfig(new TCPEndpointData(processSenarioID, ID));
            }
            // The endpoint state is copied into the target's own TCPEndpointData, so the two
            // configs do not share one object.
            getTcpConfig().copyState(typed.getTcpConfig());
        }

        typed.reuseAddress = this.reuseAddress;
    }
}
