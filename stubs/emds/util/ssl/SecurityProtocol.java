// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

public enum SecurityProtocol {
	TLS("TLS"), TLSv1_2("TLSv1.2"), TLSv1_3("TLSv1.3");

	private final String protocolName;

	SecurityProtocol(String protocolName) {
		this.protocolName = protocolName;
	}

	public String getProtocolName() {
		return protocolName;
	}
}
