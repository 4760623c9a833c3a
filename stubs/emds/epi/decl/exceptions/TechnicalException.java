// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.exceptions;

public class TechnicalException extends EpiBaseException {
	public TechnicalException(String message, boolean canRepeat) {
		super(message, null, canRepeat);
	}

	public TechnicalException(Throwable cause, boolean canRepeat) {
		super(null, cause, canRepeat);
	}

	public TechnicalException(String message, Throwable cause, boolean canRepeat) {
		super(message, cause, canRepeat);
	}
}
