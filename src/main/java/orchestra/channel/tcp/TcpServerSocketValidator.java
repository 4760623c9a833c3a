/*
 * Validates a TcpServerSocketConfig in two steps that add to one ValidationResult: first the
 * nested TCP endpoint, through TCPEndpointValidator, then the framing configuration.
 */
package orchestra.channel.tcp;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.validation.EnvironmentEntryValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.landscapedirectory.tcp.TCPEndpointValidator;

/**
 * Validator for a server socket.
 */
public class TcpServerSocketValidator implements EnvironmentEntryValidator {

    public void validateEnvironmentEntry(EnvironmentEntry entry, ValidationResult result) {
        // The cast throws ClassCastException if the entry is not a TcpServerSocketConfig.
        TcpServerSocketConfig envConfig = (TcpServerSocketConfig)entry;

        new TCPEndpointValidator().validateEnvironmentEntry(envConfig.getTcpConfig(), result);

        // validate the framing codecs
        envConfig.getFramingConfig().validate(envConfig, result);
    }
}
