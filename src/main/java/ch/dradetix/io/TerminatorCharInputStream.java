/*
 * Returns bytes up to a single terminator, which is consumed. On the terminator or at end of
 * stream the stream closes itself, and reads then give -1. close only drops the reference, because
 * InputStream.close does nothing, so the source stays open. lastReadByte records the byte that
 * ended the stream.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.InputStream;

public class TerminatorCharInputStream extends InputStream {
	protected InputStream in;
	protected char delim;
	protected int lastReadByte;

	public TerminatorCharInputStream(InputStream in, char delim) {
		this.in = in;
		this.delim = delim;
	}

	@Override
	public int read() throws IOException {
		if (in == null) {
			return -1;
		}
		this.lastReadByte = in.read();
		if (this.lastReadByte == -1 || this.lastReadByte == delim) {
			close();
			return -1;
		}
		else {
			return lastReadByte;
		}
	}

	@Override
	public void close() throws IOException {
		super.close();
		in = null;
	}
}
