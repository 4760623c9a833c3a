// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;

import java.util.List;

/** Host and port of a TCP peer. */
public class TCPData extends EnvironmentEntry {
	private String host;
	private int port;
	private boolean authenticateUser;

	public TCPData(String processScenarioID, long id) {
		super(processScenarioID, id);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAuthenticateUser() {
		return authenticateUser;
	}

	public String getAddressInfo() {
		return host + ":" + port;
	}

	@Override
	public void copyState(EnvironmentEntry target) throws EpiBaseException {
		super.copyState(target);
		TCPData typed = (TCPData) target;
		typed.host = host;
		typed.port = port;
		typed.authenticateUser = authenticateUser;
	}

	@Override
	public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
		props.add(new LandscapeEntryValue("Host", host, "Host name or address", 1, false));
		props.add(new LandscapeEntryValue("Port", "" + port, "TCP port", 1, false));
		props.add(new LandscapeEntryValue("AuthenticateUser", "" + authenticateUser, "Authenticate the user", 0, false));
	}

	@Override
	public void intSetProperties(List<LandscapeEntryValue> props, int mode) throws EpiBaseException {
		for (LandscapeEntryValue prop : props) {
			String value = prop.getValue();
			switch (prop.getName()) {
			case "Host": host = value; break;
			case "Port": port = Integer.parseInt(value); break;
			case "AuthenticateUser": authenticateUser = Boolean.parseBoolean(value); break;
			default:
			}
		}
	}
}
