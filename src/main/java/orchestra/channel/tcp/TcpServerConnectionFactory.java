/*
 * Accepts TCP connections, plain or TLS, on the port of a TcpServerSocketConfig and turns each
 * accepted Socket into a TcpStreamConnection for the stream server base class. createServerSocket
 * builds the listen socket. The constructor calls it first, and if that fails with a
 * SocketException, createConnection calls it lazily on the first accept. handOver runs each
 * established session on a thread from a cached pool and reports any failure to the global handler
 * or to the log. releaseAll stops the base class task and closes the listen socket, testEntry
 * checks that the port can be bound, and onEnvironmentEntryChanged releases everything.
 */
package orchestra.channel.tcp;

import ch.dradetix.stream.api.StreamConnection;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.util.ssl.CertificateCheck;
import emds.util.ssl.CertificateExpirationCheck;
import emds.util.ssl.CheckIssuerByTrustStore;
import emds.util.ssl.CheckTrustedSigner;
import emds.util.ssl.CheckUserIsConfiguredInScenario;
import emds.util.ssl.SSLHelper;
import emds.util.ssl.SecurityProtocol;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import orchestra.stream.connections.StreamServerConnectionFactory;
import orchestra.stream.connections.StreamSession;

public class TcpServerConnectionFactory extends StreamServerConnectionFactory {
    /**
     * Same object as the environment entry passed to the constructor, cast to its TCP type; the
     * constructor throws ClassCastException for any other entry type.
     */
    TcpServerSocketConfig tcpConfig;

    /**
     * Stays null until a bind succeeds; createConnection only rebuilds it while it is null.
     */
    private ServerSocket listenSocket;
    /**
     * Cached pool, so each concurrently running session gets a thread and idle threads are reused.
     */
    Executor connectionExecutor;

    public TcpServerConnectionFactory(EnvironmentEntry e) throws Exception {
        super(e);
        tcpConfig = (TcpServerSocketConfig) e;
        connectionExecutor = Executors.newCachedThreadPool();

        // create the listen socket, if possible
        try {
            // Binding here lets testEntry find a bound socket. A SocketException leaves the field
            // null so that createConnection retries; any other exception escapes the constructor.
            this.listenSocket = createServerSocket(this.tcpConfig);
        } catch (SocketException e1) {
            // ignore this here. a socket exception means that possibly the port
            // has been bound anywhere (including the current orchestra instance).
            // the socket is created again when the first connection is accepted.
        }
    }

    @Override
    public void releaseAll() {
        try {
            // The task and the base class are released first; the finally block still closes the
            // listen socket if either of them throws.
            if (task != null) {
                task.stop();
            }
            super.releaseAll();
        } finally {
            if ((listenSocket != null) && (!listenSocket.isClosed())) {
                try {
                    listenSocket.close();
                } catch (IOException e) {
                    logger.log(Level.WARNING, "Closing a listening socket caused an IO exception.", e);
                }
            }

        }
    }

    @Override
    protected StreamConnection createConnection() throws IOException,
            InterruptedException, EpiBaseException {

        try {
            // Binds lazily when the constructor could not bind the port.
            if(listenSocket==null){
                listenSocket=createServerSocket(this.tcpConfig);
            }

            // Blocks until a client connects.
            Socket socket = listenSocket.accept();
            return new TcpStreamConnection(socket);

        } catch (IOException ioe) {
            // IOException, EpiBaseException and InterruptedException pass through unchanged; any
            // other exception from createServerSocket is wrapped so callers only see the declared
            // types.
            throw ioe;
        } catch (EpiBaseException ebe) {
            throw ebe;
        } catch (InterruptedException ie) {
            throw ie;
        } catch (Exception e) {
            throw new IOException(e);
        }

    }

    @Override
    protected void handOver(final StreamSession session, final StreamConnection connection) {
        // The caller returns as soon as the task is queued; the session's whole exchange runs on
        // the pool thread.
        connectionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    session.onConnectionEstablished(connection);
                } catch (Exception e) {
                    // The exception is reported with finalAttempt set to true.
                    if (globalHandler != null) {
                        globalHandler.onError(session.getId(), e, true);
                    } else {
                        logger.log(Level.SEVERE, "Unhandled exception occured in session " + session.getId() + ".", e);
                    }
                } finally {
                    releaseConnectionOnErrorFromSender(session); // the session has ended: it leaves the map
                }
            }
        });
    }

    /**
     * Builds a socket bound to the endpoint port without accepting on it; synchronized so that two
     * calls on this factory cannot build sockets at the same time. For an authenticated secure
     * endpoint the checks are added in order: expiry, the trusted signer if one is configured,
     * then either the trust store issuer check (when accepted issuers are sent) or the scenario
     * user check. An unauthenticated endpoint passes a null check list.
     */
    @SuppressWarnings("resource")
    private synchronized ServerSocket createServerSocket(
            TcpServerSocketConfig newConfig) throws EpiBaseException, IOException, Exception {
        TCPEndpointData endpoint = newConfig.getTcpConfig();
        ServerSocket sock;
        if (endpoint.isSecureConnection()) {
            SSLHelper contextFactory = new SSLHelper();
            SecurityProtocol secProtocol = endpoint.getProtocol();
            contextFactory.setProtocol(secProtocol.getProtocolName());


            List<CertificateCheck> certChecks = null;
            if (endpoint.isAuthenticated()) {
                NamedReference<Credential> signer = endpoint.getTrustedSigner();

                certChecks = new ArrayList<>();
                certChecks.add(new CertificateExpirationCheck());

                if (signer != null) {
                    certChecks.add(new CheckTrustedSigner(signer));
                }

                if (endpoint.isSendAcceptedIssuers()) {
                    certChecks.add(new CheckIssuerByTrustStore());
                } else {
                    certChecks.add(new CheckUserIsConfiguredInScenario(endpoint.getProcessScenarioID()));
                }
            }

            // The flag that picks the issuer check also tells the context whether to send accepted
            // issuers.
            SSLContext sslContext = contextFactory.createServerContext(certChecks, endpoint.isSendAcceptedIssuers());
            SSLServerSocketFactory socketFactory = sslContext.getServerSocketFactory();

            // The port is bound here, as the socket is created.
            SSLServerSocket sslServerSocket = (SSLServerSocket)socketFactory.createServerSocket(endpoint.getPort());

            if (endpoint.isAuthenticated()) {
                // require a client certificate when authentication is enabled
                sslServerSocket.setNeedClientAuth(true);
            }

            sock = sslServerSocket;
        } else {
            // create a socket
            sock = new ServerSocket(endpoint.getPort());
            sock.setReuseAddress(newConfig.isReuseAddress());
        }

        return sock;
    }

    /**
     * Reports whether the configured port can be bound. Without a bound listen socket, a live
     * connector makes the port count as unavailable; otherwise a throwaway socket is bound and
     * closed at once. Failures that are not EpiBaseExceptions become repeatable
     * TechnicalExceptions.
     */
    public void testEntry() throws EpiBaseException {
        try {
            if ((listenSocket == null) || (!listenSocket.isBound())) {
                if ((connector != null) && (connector.isAlive())) {
                    throw new TechnicalException("Could not bind to port " + tcpConfig.getTcpConfig().getPort(), true);
                }

                // try to create the socket
                try {
                    ServerSocket socket = createServerSocket(tcpConfig);
                    if (!socket.isBound()) {
                        throw new TechnicalException("Could not bind to port " + tcpConfig.getTcpConfig().getPort(), true);
                    }
                    socket.close();
                } catch (EpiBaseException ebi) {
                    throw ebi;
                } catch (Exception e) {
                    throw new TechnicalException(e, true);
                }
            }
        } finally {
            // For an entry with no process scenario ID, or with the one literal value tested here,
            // the test also releases this factory's resources, whether or not the check passed.
            if (tcpConfig.getProcessScenarioID() == null ||
                    "x".equals(tcpConfig.getProcessScenarioID())) {
                releaseAll();
            }
        }
    }

    /**
     * Compare the handed in reference with the local connection reference to
     * check if the connection factory relates to that connection.
     *
     * @param entry
     *            the reference to a connection that was changed
     * @return true when the change effects this connection, { @see
     *         LandscapeChangeListener#isInteresting(Reference)}
     */
    public boolean isInteresting(Reference<EnvironmentEntry> entry) {
        return tcpConfig.getReference().equals(entry);
    }

    public void onEnvironmentEntryChanged(EnvironmentEntry environmentEntry) throws EpiBaseException {
        // Stops the task and closes the listen socket held by this factory.
        this.releaseAll();
    }


}
