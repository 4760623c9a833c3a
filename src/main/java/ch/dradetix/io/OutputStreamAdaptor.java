/*
 * Wraps an output stream, forwarding writes, flush and close to it while keeping a running byte
 * total that callers can read or overwrite.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every call on to the wrapped stream and counts the bytes written.
 */
public class OutputStreamAdaptor extends OutputStream {
	protected OutputStream out;
	protected long length;

	public OutputStreamAdaptor(OutputStream out) {
		this.out = out;
	}

	public long getLength() {
		return length;
	}

	/**
	 * Overwrites the count, so later writes add to the given value.
	 */
	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		// Counted only after the delegate returns, so a write that throws adds nothing.
		length++;
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
		length += b.length;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		length += len;
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
