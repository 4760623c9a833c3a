/*
 * Wraps an input stream, forwarding reads, available and close to it while adding each byte a read
 * actually returns to a running total.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes every call on to the wrapped stream and counts the bytes read.
 */
public class InputStreamAdaptor extends InputStream {
	protected InputStream in;
	/**
	 * Total bytes delivered so far; end-of-stream results add nothing.
	 */
	protected long length;

	public InputStreamAdaptor(InputStream in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0) {
			length++;
		}
		return b;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return count(in.read(b));
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return count(in.read(b, off, len));
	}

	private int count(int read) {
		// Skips -1 at end of stream and zero-byte reads, so reading 5 bytes and then -1 leaves 5.
		if (read > 0) {
			length += read;
		}
		return read;
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
