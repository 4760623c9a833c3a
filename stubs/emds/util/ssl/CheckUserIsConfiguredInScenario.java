// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

/** The client is known: its certificate, or the one that signed it, is in the trust store. */
public class CheckUserIsConfiguredInScenario extends CheckIssuerByTrustStore {
	public CheckUserIsConfiguredInScenario(String processScenarioID) throws Exception {
	}
}
