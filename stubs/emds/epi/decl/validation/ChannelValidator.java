// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.validation;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenarioReader;

public interface ChannelValidator {
	void validateChannel(ProcessScenarioReader scenario, Channel channel, ValidationResult result);

	boolean needNullReferenceValidation(Channel channel);
}
