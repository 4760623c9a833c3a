// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

/** A span of time, written as milliseconds with "ms". */
public class Duration {
	private final long millis;

	private Duration(long millis) {
		this.millis = millis;
	}

	public static Duration fromMillis(long millis) {
		return new Duration(millis);
	}

	/** Reads what {@link #toString()} writes. */
	public static Duration parse(String text) {
		if (text == null) {
			return null;
		}
		String digits = text.trim();
		if (digits.endsWith("ms")) {
			digits = digits.substring(0, digits.length() - 2).trim();
		}
		return new Duration(Long.parseLong(digits));
	}

	public long getMillis() {
		return millis;
	}

	@Override
	public String toString() {
		return millis + "ms";
	}
}
