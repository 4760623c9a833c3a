// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

public class LogHelper {
	public static void logWarning(String message, Throwable t) {
		System.err.println("WARNING " + message + ": " + t);
	}
}
