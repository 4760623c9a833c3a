/*
 * Client-side factory holding at most one session, reused across reconnects: the connector thread
 * refills it with each new connection, and a final failure makes senders waiting on it fail.
 * testEntry checks the settings by registering a temporary handler, starting a connection and
 * waiting up to two seconds for either callback.
 */
package orchestra.stream.connections;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.impl.util.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

/**
 * Client connection factory with reconnect capabilities. Inbound and response calls on
 * {@link #getConnection(String)} pass the same single connection object.
 */
public abstract class StreamClientConnectionFactory extends StreamConnectionFactory {

	StreamSessionImpl session;
	StreamClientConnectionConfig config;

	public StreamClientConnectionFactory(EnvironmentEntry environmentEntry) throws EpiBaseException {
		super(environmentEntry);
		config = (StreamClientConnectionConfig) environmentEntry;
	}

	@Override
	public synchronized StreamSession getConnection(String codeRemoteEntryID) {
		ensureConnection();
		return session;
	}

	@Override
	protected Collection<? extends StreamSession> getConnections() {
		if (session != null) {
			return Collections.singleton(session);
		}
		return Collections.emptySet();
	}

	@Override
	protected StreamSessionImpl createSession(String connectionId) throws IOException {
		// Reusing one session object keeps senders that already hold it working; setFresh makes
		// allocateOutputStream wait for the next connection instead of failing.
		if (session.isConnected()) {
			throw new IOException("Will not re-create a connected session");
		}
		session.setFresh();
		return session;
	}

	@Override
	protected boolean establishNextConnection(boolean lastAttempt) throws IOException, InterruptedException {
		try {
			return super.establishNextConnection(lastAttempt);
		} catch (IOException e) {
			// Earlier failures leave the session fresh, so senders keep waiting through the
			// retries.
			if (lastAttempt) {
				session.giveUp(); // no connection will come: waiting sends fail
			}
			throw e;
		}
	}

	/**
	 * Test method to see if a connection can be established with the currently set
	 * parms.
	 *
	 * @throws EpiBaseException
	 */
	public void testEntry() throws EpiBaseException {

		if (task != null) {
			// Already running
			return;
		}

		// A one-element array lets the anonymous handler pass the error out, and doubles as the
		// monitor the test thread waits on.
		final Exception pendingError[] = new Exception[1];
		SessionInputHandler myHandler = new SessionInputHandler() {
			@Override
			public void onError(String connection, Exception e, boolean finalAttempt) {
				synchronized (pendingError) {
					pendingError[0] = e;
					// Clearing task signals an outcome: after the wait, a task still set means
					// neither callback ran.
					task.stop();
					task = null;
					pendingError.notify();
				}
			}

			@Override
			public void handle(StreamSession session, InputStream stream)
					throws IOException, EpiBaseException, InterruptedException {
				// IN case someone is listening...
				synchronized (pendingError) {
					task.stop();
					task = null;
					pendingError.notify();
				}
			}
		};
		try {
			// Registering Input Handler
			setHandler(myHandler);
			// Trying to establish connection
			getConnection(null);

			try {
				synchronized (pendingError) {
					// Returns on notify or after 2000 ms, whichever comes first.
					pendingError.wait(2000);
				}
			} catch (InterruptedException e) {
				throw new TechnicalException(e, false);
			}

			if (pendingError[0] != null) {
				// A ConnectException is reported as a failure naming the config, without the cause
				// attached.
				if (pendingError[0] instanceof ConnectException) {
					throw new TechnicalException("Connection to " + config + " failed", false);
				} else if (pendingError[0] instanceof EpiBaseException) {
					throw (EpiBaseException) pendingError[0];
				} else {
					throw new TechnicalException(pendingError[0], false);
				}
			}

			if (task != null) { // neither connected nor failed in time
				throw new TechnicalException("Failed to connect for unknown reasons", false);
			}
			if (session != null) {
				ResourceHelper.close(session);
				session = null; // the next use connects anew
			}
		} catch (NullPointerException npe) {
			logger.log(Level.WARNING, "NPE when testing entry", npe);
			throw new TechnicalException(npe, false);
		} finally {
			try {
				removeHandler(myHandler);
			} catch (Exception e) {
				logger.log(Level.WARNING, "failed to remove handler", e);
			}
		}
	}

	@Override
	protected synchronized void ensureConnection() {
		if (session == null) {
			// The session exists before the connector starts because createSession on that thread
			// uses it without a null check; a previous connector is stopped and interrupted out of
			// any sleep first.
			session = new StreamSessionImpl("undefined");
			if (task != null) {
				task.stop();
				connector.interrupt();
			}
			connect(config.getReconnectAttempts(), config.getReconnectAfter());
		}
	}
}
