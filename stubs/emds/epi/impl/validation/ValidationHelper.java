// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.validation;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.ValidationResult;

public class ValidationHelper {
	public static void addResult(EnvironmentEntry entry, String message, ValidationResult result) {
		result.addMessage(entry.getName() + ": " + message);
	}
}
