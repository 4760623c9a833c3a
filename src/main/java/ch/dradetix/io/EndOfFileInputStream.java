/*
 * A stream that is always empty: every read reports end of stream.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.InputStream;

public class EndOfFileInputStream extends InputStream {

	@Override
	public int read() throws IOException {
		return -1;
	}

}
