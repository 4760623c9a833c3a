package orchestra.stream.connections;

import ch.dradetix.stream.api.StreamConnection;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for an object handling the lifecycle of a session (= bidirectional connection)
 * with a specific remote host.
 */
public interface StreamSession extends Closeable {

	/**
	 * Register an object that will receive all inbound data from this session.
	 * @param inHandler
	 */
	void setInputHandler(SessionInputHandler inHandler) throws EpiBaseException;

	/**
	 * To be called by request handling threads. Returns the output stream of the
	 * underlying connection.
	 */
	OutputStream allocateOutputStream() throws IOException, InterruptedException ;

	/**
	 * Ends the underlying connection.
	 */
	void close() throws IOException;

	/**
	 * Marks the session as waiting for a new connection, so that callers of
	 * {@link #allocateOutputStream()} keep waiting instead of failing.
	 */
	void setFresh() throws IOException;

	String getId();

	/**
	 * Takes over a newly established connection; factories call it on the connector thread.
	 */
	void onConnectionEstablished(StreamConnection connection) throws InterruptedException, IOException, EpiBaseException;

}
