/*
 * Checks whether the bytes that follow an already-matched first byte complete an expected
 * delimiter.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Streams {
	public static boolean readDelim(InputStream in, byte[] expectedDelim) throws IOException {
		byte[] rdelim = new byte[expectedDelim.length];
		rdelim[0] = expectedDelim[0];
		// The first byte is copied rather than read. The loop keeps reading until the buffer is
		// full, so a 3-byte delimiter whose first read yields 1 byte needs one more read. End of
		// stream in the middle of the delimiter gives false.
		int readBytes = in.read(rdelim, 1, expectedDelim.length - 1);
		int max = readBytes + 1;
		while (readBytes > -1 && max < rdelim.length) {
			readBytes = in.read(rdelim, max, rdelim.length - max);
			if (readBytes == -1) {
				return false;
			}
			else if (readBytes > 0) {
				max += readBytes;
			}
		}
		return Arrays.equals(expectedDelim, rdelim);
	}
}
