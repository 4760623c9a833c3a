/*
 * Server-side factory keeping one session per connection id in insertion order; callers select a
 * session by id or take the oldest for DEFAULT. It registers as a change listener for its process
 * scenario on construction and unregisters on release.
 */
package orchestra.stream.connections;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.LandscapeChangeListener;
import emds.epi.decl.server.landscape.LandscapeDirectory;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A connection factory supporting inbound (=server) stream connections to potentially several remote systems.
 */
public abstract class StreamServerConnectionFactory extends StreamConnectionFactory implements LandscapeChangeListener {

	StreamConnectionConfig config;
	HashMap<String, StreamSessionImpl> connections;

	public StreamServerConnectionFactory(EnvironmentEntry environmentEntry) throws EpiBaseException {
		super(environmentEntry);
		this.config = (StreamConnectionConfig) environmentEntry;
		connections = new LinkedHashMap<String, StreamSessionImpl>();
		LandscapeDirectory ld = (LandscapeDirectory) ServiceRegistry.getServiceInstance(
				"LandscapeDirectory", LandscapeDirectory.class);
		ld.registerChangeListener(config.getProcessScenarioID(), this);
	}

	@Override
	public synchronized StreamSession getConnection(String codeRemoteEntryID) throws EpiBaseException {
		ensureConnection();
		StreamSessionImpl client = null;
		// An unknown id, or DEFAULT while the map is empty, throws a TechnicalException.
		if (!DEFAULT_CONNECTION.equals(codeRemoteEntryID)) {
			client = connections.get(codeRemoteEntryID);
		} else {
			if (connections.size() > 0) {
				client = connections.values().iterator().next();
			}
		}
		if (client == null) {
			throw new TechnicalException("Client " + codeRemoteEntryID + " is not connected.", true);
		}
		return client;
	}

	@Override
	protected Collection<? extends StreamSession> getConnections() {
		// Returns the live view of the map, which intReleaseAll walks while holding this factory's
		// lock.
		return connections.values();
	}

	@Override
	public void releaseAll() {
		LandscapeDirectory ld = (LandscapeDirectory) ServiceRegistry.getServiceInstance(
				"LandscapeDirectory", LandscapeDirectory.class);
		ld.removeChangeListener(config.getProcessScenarioID(), this);
		super.releaseAll();
	}

	@Override
	public synchronized void releaseConnectionOnErrorFromSender(StreamSession session) {
		// Removes the entry only for this exact session and only once its connection is gone; a
		// connected session stays.
		connections.values().removeIf(client -> client == session && !client.isConnected()); // a session that has ended
	}

	@Override
	protected synchronized StreamSessionImpl createSession(String connectionId) throws IOException {
		StreamSessionImpl client = connections.get(connectionId);
		if (client != null) {
			// A reused id closes the old session first; re-putting the key keeps its original
			// LinkedHashMap position, so DEFAULT still picks the same slot.
			client.close();
		}
		client = new StreamSessionImpl(connectionId);
		connections.put(connectionId, client);
		return client;
	}

}
