/*
 * Session carrying one connection at a time: onConnectionEstablished stores it and wakes senders
 * in allocateOutputStream, then on the calling thread waits for an input handler, runs it until
 * the stream ends and closes the connection. The fresh flag decides whether a sender with no
 * connection waits or fails.
 */
package orchestra.stream.connections;

import ch.dradetix.io.OutputStreamLocker;
import ch.dradetix.stream.api.StreamConnection;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Implementation of {@link StreamSession} that serves as a base for implementing an application.
 */
public class StreamSessionImpl implements StreamSession {

	SessionInputHandler inHandler;
	OutputStreamLocker outHandler;
	private String id;
	private StreamConnection connection;
	/**
	 * True until a connection arrives and again after setFresh; false after giveUp.
	 */
	boolean fresh = true;

	public StreamSessionImpl(String id) {
		this.id = id;
	}

	@Override
	public void setInputHandler(SessionInputHandler inHandler) throws EpiBaseException {
		if (this.inHandler != null) {
			if (inHandler != this.inHandler) {
				throw new TechnicalException("Session input handler for " + id + " already set: " + this.inHandler, false);
			} else {
				Logger.getLogger("ch.dradetix.orchestra.stream.connections").warning(
						"Reattaching input handler " + inHandler + " to session " + id
						+ " - potential threading issue?");
			}
		}

		this.inHandler = inHandler;
		StreamConnection waiting;
		synchronized (this) {
			waiting = connection;
		}
		// The connection's monitor is the one onConnectionEstablished waits on when no handler was
		// set yet.
		if (waiting != null) {
			synchronized (waiting) {
				// CASE 1: We were connected
				waiting.notify(); // Wakes the thread waiting for an input handler.
			}
		}
	}

	@Override
	public void onConnectionEstablished(StreamConnection connection)
			throws InterruptedException, IOException, EpiBaseException {
		synchronized (this) {
			this.connection = connection;
			// Takes the connection's id, so a session created with a placeholder id is renamed.
			this.id = connection.getId();
			this.outHandler = new OutputStreamLocker(connection.getOutputStream());
			fresh = false;
			notifyAll(); // Wake threads waiting for the output stream
		}
		synchronized (connection) {
			if (this.inHandler == null) {
				// case 2 - no input handler registered
				connection.wait();
			}

			try {
				inHandler.handle(this, connection.getInputStream());
			} finally {
				close(); // the session has ended
			}

		}
	}

	@Override
	public synchronized OutputStream allocateOutputStream() throws InterruptedException, IOException {
		// Rechecks after each wake; with no connection and fresh false, as after giveUp or after
		// close of a used session, it throws instead of waiting.
		while (connection == null && fresh) {
			wait(); // Wait for a new connection to come in
		}
		if (connection != null) {
			return outHandler.allocateOutputStream();
		} else {
			throw new IOException(id + ": not connected");
		}

	}

	@Override
	public synchronized void close() throws IOException {
		if (connection != null) {
			try {
				connection.close();
			} finally {
				// Nulling in finally marks the session disconnected even if close throws.
				connection = null;
			}
		}
	}

	@Override
	public synchronized void setFresh() throws IOException {
		fresh = true;
	}

	synchronized void giveUp() {
		fresh = false;
		notifyAll();
	}

	public synchronized boolean isConnected() {
		return connection != null;
	}

	@Override
	public String getId() {
		return id;
	}
}
