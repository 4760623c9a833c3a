/*
 * Limits reads from a shared stream to one block of blockSize bytes by comparing each request with
 * the inherited length counter, shrinking it or refusing it at the end of the block. Closing a
 * block leaves the underlying stream open, while invalidate detaches it so that later reads see
 * end of stream.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.ClosedInputStream;

public class BlockInputStream extends InputStreamAdaptor {
	private long blockSize;

	public BlockInputStream(InputStream is, long blockSize) {
		super(is);
		this.blockSize = blockSize;
	}

	@Override
	public int read(byte[] b) throws IOException {
		// Example: with blockSize 512, length 500 and a 64-byte buffer, at most 12 bytes are read;
		// once length reaches 512 the result is -1.
		if ((b.length + length) > blockSize) {
			long len = blockSize - length;
			if (len > 0) {
				return super.read(b, 0, (int) len);
			}
			else {
				return -1;
			}
		}
		else {
			return super.read(b);
		}
	}

	@Override
	public int read(byte[] b, int offs, int len) throws IOException {
		if ((len + length) > blockSize) {
			long remaining = blockSize - length;
			if (remaining > 0) {
				return super.read(b, offs, (int)remaining);
			}
			return -1;
		}
		else {
			return super.read(b, offs, len);
		}
	}

	@Override
	public int read() throws IOException {
		if (length >= blockSize) {
			return -1;
		}
		else {
			return super.read();
		}
	}

	/**
	 * Swaps the source for the commons-io closed stream, whose reads return end of stream, so a
	 * released block cannot read any further.
	 */
	public void invalidate() {
		in = ClosedInputStream.CLOSED_INPUT_STREAM;
	}

	/**
	 * Empty so that closing one block leaves the shared source open for the next.
	 */
	@Override
	public void close() throws IOException {
	}
}
