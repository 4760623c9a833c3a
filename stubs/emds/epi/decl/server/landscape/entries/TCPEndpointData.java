// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;
import emds.epi.decl.server.landscape.data.LandscapeEntryValue;
import emds.util.ssl.SecurityProtocol;

import java.util.List;

/** A listening TCP endpoint, optionally secured with TLS. */
public class TCPEndpointData extends TCPData {
	private boolean secureConnection;
	private boolean authenticated;
	private boolean sendAcceptedIssuers;
	private SecurityProtocol protocol = SecurityProtocol.TLS;
	private NamedReference<Credential> trustedSigner;

	public TCPEndpointData(String processScenarioID, long id) {
		super(processScenarioID, id);
	}

	public boolean isSecureConnection() {
		return secureConnection;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public boolean isSendAcceptedIssuers() {
		return sendAcceptedIssuers;
	}

	public SecurityProtocol getProtocol() {
		return protocol;
	}

	public NamedReference<Credential> getTrustedSigner() {
		return trustedSigner;
	}

	@Override
	public void copyState(EnvironmentEntry target) throws EpiBaseException {
		super.copyState(target);
		TCPEndpointData typed = (TCPEndpointData) target;
		typed.secureConnection = secureConnection;
		typed.authenticated = authenticated;
		typed.sendAcceptedIssuers = sendAcceptedIssuers;
		typed.protocol = protocol;
		typed.trustedSigner = trustedSigner;
	}

	@Override
	public void intAddProperties(List<LandscapeEntryValue> props) throws EpiBaseException {
		super.intAddProperties(props);
		props.add(new LandscapeEntryValue("Secure", "" + secureConnection, "Use TLS", 0, false));
		props.add(new LandscapeEntryValue("Authenticated", "" + authenticated, "Require a client certificate", 0, false));
		props.add(new LandscapeEntryValue("Protocol", protocol.name(), "TLS protocol", 0, false));
		props.add(new LandscapeEntryValue("TrustedSigner", trustedSigner == null ? "" : trustedSigner.getName(),
				"Trust store alias of the certificate that signs the clients' certificates", 0, false));
		props.add(new LandscapeEntryValue("SendAcceptedIssuers", "" + sendAcceptedIssuers, "Offer the trust store's issuers", 0, false));
	}

	@Override
	public void intSetProperties(List<LandscapeEntryValue> props, int mode) throws EpiBaseException {
		super.intSetProperties(props, mode);
		for (LandscapeEntryValue prop : props) {
			String value = prop.getValue();
			switch (prop.getName()) {
			case "Secure": secureConnection = Boolean.parseBoolean(value); break;
			case "Authenticated": authenticated = Boolean.parseBoolean(value); break;
			case "Protocol": protocol = SecurityProtocol.valueOf(value); break;
			case "TrustedSigner": trustedSigner = value == null || value.isEmpty() ? null : new NamedReference<Credential>(value); break;
			case "SendAcceptedIssuers": sendAcceptedIssuers = Boolean.parseBoolean(value); break;
			default:
			}
		}
	}
}
