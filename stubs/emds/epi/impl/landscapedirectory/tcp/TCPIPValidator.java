// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.landscapedirectory.tcp;

import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;

/** Checks host and port of a TCP entry. */
public class TCPIPValidator {
	public void validateEnvironmentEntry(TCPData entry, ValidationResult result) {
		if (entry.getHost() == null || entry.getHost().trim().isEmpty()) {
			ValidationHelper.addResult(entry, "Host must not be empty", result);
		}
		if (entry.getPort() < 1 || entry.getPort() > 65535) {
			ValidationHelper.addResult(entry, "Port must be between 1 and 65535", result);
		}
	}
}
