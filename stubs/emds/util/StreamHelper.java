// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util;

import java.io.IOException;
import java.io.InputStream;

public class StreamHelper {
	/** Reads a stream to its end and closes it. */
	public static byte[] readContent(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
