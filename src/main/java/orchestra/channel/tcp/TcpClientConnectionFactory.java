/*
 * Opens client TCP connections for the stream layer: each createConnection call builds a socket
 * factory from the configured TCP data, asks it for a socket and wraps that socket in a
 * TcpStreamConnection.
 */
package orchestra.channel.tcp;

import ch.dradetix.stream.api.StreamConnection;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.impl.landscapedirectory.tcp.TCPIPConnectionFactoryImpl;

import java.io.IOException;
import java.net.Socket;

import orchestra.stream.connections.StreamClientConnectionFactory;

public class  TcpClientConnectionFactory  extends StreamClientConnectionFactory {

    TcpClientSocketConfig tcpConfig;
    /**
     * The entry must be a TcpClientSocketConfig; any other type fails the cast.
     */
    public TcpClientConnectionFactory(EnvironmentEntry e) throws EpiBaseException {
        super(e);
        tcpConfig = (TcpClientSocketConfig)e;
    }
    
    @Override
    protected StreamConnection createConnection() throws IOException, InterruptedException, EpiBaseException {
        TCPIPConnectionFactoryImpl tcpFactory = new TCPIPConnectionFactoryImpl (tcpConfig.getTcpConfig());
        try {
            Socket socket = tcpFactory.getConnection();
            return new TcpStreamConnection(socket);
        } catch (IOException e){
            throw e;
        } catch (Exception e) {
            throw new IOException (e);
        } 
    }
    
}
