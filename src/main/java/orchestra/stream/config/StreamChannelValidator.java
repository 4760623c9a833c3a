/*
 * Validates stream channels by casting to StreamChannelConfig, which fails for other channel
 * types, and adds no findings. It declares null-reference validation unnecessary.
 */
package orchestra.stream.config;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;

public class StreamChannelValidator implements ChannelValidator {

	@Override
	public void validateChannel(ProcessScenarioReader scenario,
			Channel channel, ValidationResult result) {
        StreamChannelConfig config = (StreamChannelConfig)channel;
	}

	@Override
	public boolean needNullReferenceValidation(Channel element) {
		return false;
	}

}
