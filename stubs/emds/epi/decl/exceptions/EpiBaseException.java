// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.decl.exceptions;

public class EpiBaseException extends Exception {
	private final boolean canRepeat;

	public EpiBaseException(String message, Throwable cause, boolean canRepeat) {
		super(message != null ? message : cause == null ? null : cause.toString(), cause);
		this.canRepeat = canRepeat;
	}

	public boolean canRepeatAction() {
		return canRepeat;
	}
}
