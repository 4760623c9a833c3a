/*
 * Returns the bytes of a stream up to a multi-byte delimiter, which is consumed but never
 * returned. After the delimiter or end of stream the source is dropped and reads give -1. The
 * source must support mark and reset.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.InputStream;

public class DelimitedInputStream extends InputStream {
	protected InputStream in;
	protected byte[] delim;
	private int lastReadByte;

	public DelimitedInputStream(InputStream in, byte[] delim) {
		this.in = in;
		this.delim = delim;
	}

	@Override
	public int read() throws IOException {
		if (in == null) {
			return -1;
		}
		lastReadByte = in.read();
		if (lastReadByte == -1) {
			close();
		}
		else if ((delim[0] & 0xff) == lastReadByte) {
			// The read limit covers the delimiter.length - 1 bytes that readDelim reads ahead;
			// reset undoes that look-ahead when the bytes do not complete the delimiter.
			in.mark(delim.length - 1);
			if (Streams.readDelim(in, delim)) {
				close();
				return -1;
			}
			else {
				in.reset();
			}
		}
		return lastReadByte;
	}

	@Override
	public void close() throws IOException {
		super.close();
		in = null;
	}
}
