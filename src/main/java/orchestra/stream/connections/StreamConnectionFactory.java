/*
 * Base for stream connection factories: a ConnectorTask thread calls establishNextConnection again
 * and again, which creates a connection, gets a session from the subclass, attaches the one
 * registered input handler and hands the connection over. Connection failures are reported to that
 * handler's onError when one is set. Building a new factory for an entry releases the previous
 * one, and releaseAll stops the connector and closes every session.
 */
package orchestra.stream.connections;

import ch.dradetix.stream.api.StreamConnection;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.LandscapeCleanup;
import emds.epi.impl.landscapedirectory.BaseConnectionFactory;
import emds.util.Duration;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;

public abstract class StreamConnectionFactory extends BaseConnectionFactory implements LandscapeCleanup {

	public static final String DEFAULT_CONNECTION = "DEFAULT";
	/**
	 * Cleared by releaseAll; ConnectorTask checks it every loop, so a released factory stops
	 * reconnecting.
	 */
	private transient boolean isActiveAndInstalled = true;
	// Remembers the factory per entry so that a stale one is released when a new one replaces it.
	static HashMap<EnvironmentEntry, StreamConnectionFactory> factoriesByEntry = new HashMap<EnvironmentEntry, StreamConnectionFactory>();
	protected SessionInputHandler globalHandler;
	protected ConnectorTask task;
	protected Thread connector;

	public StreamConnectionFactory(EnvironmentEntry environmentEntry) throws EpiBaseException {
		super(environmentEntry);
		// put returns the factory registered for an equal entry, which is released so only the
		// newest keeps connecting.
		StreamConnectionFactory old = factoriesByEntry.put(environmentEntry, this);
		if (old != null) {
			destroyStaleFactory(old);
		}
	}

	public boolean isFactoryActive() {
		return isActiveAndInstalled;
	}

	protected void destroyStaleFactory(StreamConnectionFactory old) {
		old.releaseAll();
	}

	protected abstract StreamConnection createConnection() throws IOException, InterruptedException, EpiBaseException;

	public abstract StreamSession getConnection(String codeRemoteEntryID) throws IOException, EpiBaseException;

	protected abstract Collection<? extends StreamSession> getConnections();

	protected abstract StreamSessionImpl createSession(String connectionId) throws IOException;

	protected boolean establishNextConnection(boolean lastAttempt) throws IOException, InterruptedException {
		StreamConnection connection = null;
		try {
			connection = createConnection();
		} catch (IOException ioe) {
			if (globalHandler != null) {
				globalHandler.onError(null, ioe, lastAttempt);
			}
			throw ioe;
		} catch (EpiBaseException ebe) {
			if (globalHandler != null) {
				globalHandler.onError(null, ebe, lastAttempt);
			}
			// Wrapped so ConnectorTask counts it as an I/O failure toward its retry limit.
			throw new IOException(ebe);
		}

		StreamSessionImpl session = createSession(connection.getId());

		try {
			onConnectionEstablished(session, connection);
		} catch (EpiBaseException ebe) {
			// A repeatable failure becomes an IOException so the connector counts and retries it;
			// any other is logged and returns false, which ConnectorTask treats like success,
			// resetting its failure count.
			if (ebe.canRepeatAction()) {
				throw new IOException("Re-tryable logic failure, will try again", ebe);
			} else {
				logger.log(Level.SEVERE, "Unrecoverable error occured trying to attach a handler to an inbound connection "
						+ session.getId(), ebe);
				return false;
			}
		}

		return isActiveAndInstalled;
	}

	/**
	 * One handler per factory: the same handler again only warns, a different one throws until
	 * removeHandler clears it.
	 */
	public void setHandler(SessionInputHandler handler) throws EpiBaseException {
		if (globalHandler!=null){
			if (globalHandler!=handler){
				throw new TechnicalException("A handler is already registered for this stream connection factory.", false);
			} else {
				logger.warning("Re-Registering input handler: " + handler + " in " + this);
			}
		}
		globalHandler = handler;
		ensureConnection();
	}

	protected void connect(int reconnectAttempts, Duration atIntervals) {
		// A null interval means retrying with no pause.
		task = new ConnectorTask(this, reconnectAttempts, atIntervals == null ? 0 : atIntervals.getMillis());
		connector = new Thread(task);
		connector.start();
	}

	public void removeHandler(SessionInputHandler handler) throws EpiBaseException {
		// Matches by identity; any other handler, or a call when none is set, throws.
		if (globalHandler == handler) {
			globalHandler = null;
		} else {
			throw new TechnicalException("Attempted to remove handler on a connection factory that has never been set.", false);
		}
	}

	protected void onConnectionEstablished(StreamSession session, StreamConnection connection)
			throws EpiBaseException, InterruptedException, IOException {
		// Without a handler here, StreamSessionImpl waits until setInputHandler supplies one.
		if (globalHandler != null) session.setInputHandler(globalHandler);
		handOver(session, connection);
	}

	/**
	 * Hand over a connection to the session object.
	 * @param connection
	 */
	protected void handOver(final StreamSession client, final StreamConnection connection) {
		// Runs on the connector thread; with StreamSessionImpl it returns only after the session
		// ends, and errors are reported as final.
		try {
			client.onConnectionEstablished(connection);
		} catch (Exception e) {
			if (globalHandler != null) {
				globalHandler.onError(client.getId(), e, true);
			} else {
				logger.log(Level.SEVERE, "Unhandled exception occured in session " + client.getId() + ".", e);
			}
		}
	}

	public void releaseConnectionOnErrorFromSender(StreamSession session) {
		// Noop.
	}

	public void releaseAll() {
		isActiveAndInstalled = false;
		if (task != null) {
			task.stop();
		}
		intReleaseAll();
	}

	public synchronized void intReleaseAll() {
		for (StreamSession session : getConnections()) {
			try {
				session.close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to release stream session '" + session.getId() + "'", e);
			}
		}
	}

	/**
	 * Receives the non-IOException failures from ConnectorTask and reports them to the handler as
	 * final.
	 */
	public void onConnectionFailed(Exception e) {
		if (globalHandler != null) {
			globalHandler.onError(null, e, true);
		}
	}

	protected synchronized void ensureConnection() {
		// Default start: 20 retries with no pause, so 21 consecutive failures end the loop.
		if (task == null) {
			connect(20, null);
		}
	}

}
