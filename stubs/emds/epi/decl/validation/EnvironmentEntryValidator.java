// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.validation;

import emds.epi.decl.modell.EnvironmentEntry;

public interface EnvironmentEntryValidator {
	void validateEnvironmentEntry(EnvironmentEntry entry, ValidationResult result);
}
