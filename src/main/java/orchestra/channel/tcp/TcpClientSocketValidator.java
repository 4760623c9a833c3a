/*
 * Validates a TcpClientSocketConfig in two parts, the TCP address data through TCPIPValidator and
 * then the framing config, both reporting into the same result.
 */
package orchestra.channel.tcp;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.landscapedirectory.tcp.TCPIPValidator;

public class TcpClientSocketValidator implements EnvironmentEntryValidator {

    public void validateEnvironmentEntry(EnvironmentEntry entry,
        ValidationResult result) {
        // Any other entry type fails this cast.
        TcpClientSocketConfig envConfig = (TcpClientSocketConfig)entry;
        new TCPIPValidator().validateEnvironmentEntry(envConfig.getTcpConfig(), result);
        envConfig.getFramingConfig().validate(envConfig, result);
    }

}
