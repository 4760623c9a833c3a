// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.exceptions;

public class ConfigurationException extends EpiBaseException {
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause, false);
	}
}
