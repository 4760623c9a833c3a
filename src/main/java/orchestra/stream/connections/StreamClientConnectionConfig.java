/*
 * Client stream connection settings: a retry count and a retry interval on top of the inherited
 * framing config, moved to and from a list of named property values.
 */
package orchestra.stream.connections;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.util.Duration;

import java.util.List;

public class StreamClientConnectionConfig extends StreamConnectionConfig {

	private int reconnectAttempts;
	private Duration reconnectAfter;
	private static final String PROPERTY_RECONNECT_ATTEMPTS = "ReconnectAttempts";
	private static final String PROPERTY_RECONNECT_AFTER = "ReconnectAfter";

	public StreamClientConnectionConfig(String processSenarioID, long id) {
		super(processSenarioID, id);
	}

	public int getReconnectAttempts() {
		return reconnectAttempts;
	}

	public void setReconnectAttempts(int reconnectAttempts) {
		this.reconnectAttempts = reconnectAttempts;
	}

	public Duration getReconnectAfter() {
		return reconnectAfter;
	}

	public void setReconnectAfter(Duration reconnectAfter) {
		this.reconnectAfter = reconnectAfter;
	}

	public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
		props.add(new LandscapeEntryValue(PROPERTY_RECONNECT_ATTEMPTS, getReconnectAttempts() + "",
				"Try to reconnect this many times before giving up. Negative value means \"unlimited\"",
				1, false));
		// A null Duration stays null rather than becoming the text "null".
		props.add(new LandscapeEntryValue(PROPERTY_RECONNECT_AFTER, getReconnectAfter() == null ? null : getReconnectAfter().toString(),
				"Retry to reconnect this often.",
				0, false));
	}

	/**
	 * Unknown names are ignored and a repeated name keeps its last value; mode is not read.
	 */
	public void intSetProperties(List<LandscapeEntryValue> properties, int mode) throws EpiBaseException {
		for (LandscapeEntryValue prop : properties) {
			if (PROPERTY_RECONNECT_AFTER.equals(prop.getName())) {
				setReconnectAfter(prop.getValue() != null ? Duration.parse(prop.getValue())
						: null);
			} else if (PROPERTY_RECONNECT_ATTEMPTS.equals(prop.getName())) {
				// A missing value gives 0 attempts, which in ConnectorTask means one try and no
				// retry; non-numeric text makes parseInt throw NumberFormatException.
				setReconnectAttempts(prop.getValue() != null ? Integer.parseInt(prop.getValue())
						: 0);
			}
		}
	}

	@Override
	public void copyState(EnvironmentEntry target) throws EpiBaseException {
		super.copyState(target);
		// The target must be a StreamClientConnectionConfig; any other type throws
		// ClassCastException after the inherited state is already copied.
		StreamClientConnectionConfig typed = (StreamClientConnectionConfig) target;
		typed.reconnectAfter = reconnectAfter;
		typed.reconnectAttempts = reconnectAttempts;
	}

}
