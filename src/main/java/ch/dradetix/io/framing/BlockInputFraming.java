/*
 * Splits an input stream into fixed-size blocks and gives each block as a message stream. A source
 * without mark support is wrapped in a BufferedInputStream, because padding detection and the
 * end-of-stream peek both mark and reset. readNextMessage skips whole padding patterns, peeks for
 * data and hands out a BlockInputStream. Closing that stream drains the rest of its block and then
 * releases it. Only the stream handed out most recently is tracked, in base. There is never
 * out-of-band data.
 */
package ch.dradetix.io.framing;

import ch.dradetix.io.BlockInputStream;
import ch.dradetix.io.EndOfFileInputStream;
import ch.dradetix.stream.api.InputStreamFraming;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BlockInputFraming implements InputStreamFraming {
	protected InputStream in;
	protected BlockInputStream base;
	private byte[] padding;
	private int blockSize;

	public BlockInputFraming(InputStream base, int blockSize, byte[] padding) {
		if (base.markSupported()) {
			this.in = base;
		} else {
			this.in = new BufferedInputStream(base);
		}
		this.blockSize = blockSize;
		this.padding = padding;
	}

	@Override
	public InputStream readNextMessage() throws IOException, InterruptedException {
		if (in == null) {
			return null;
		}
		skipPadding(); //skip any excess empty blocks
		// One byte is peeked so that end of stream closes the framing and yields null instead of
		// an empty block.
		in.mark(1);
		if (in.read() < 0) {
			close();
			return null;
		}
		in.reset();
		return base = new BlockInputStream(in, blockSize) {
			@Override
			public void close() throws IOException {
				skip(Long.MAX_VALUE); // the rest of the block
				// Release comes after the skip because invalidate replaces the source, and a later
				// skip could not reach it.
				release(this);
			}
		};
	}

	private void skipPadding() throws IOException {
		if (padding == null || padding.length == 0) {
			return;
		}
		byte[] buf = new byte[padding.length];
		boolean hasPadding = false;
		do {
			in.mark(padding.length);
			// A short read, including end of stream, ends skipping and restores the bytes.
			// Example: with a 4-byte pattern, two copies followed by data are both skipped and the
			// data is left unread.
			if (in.read(buf) < buf.length) {
				in.reset();
				return;
			}
			hasPadding = Arrays.equals(padding, buf);
			if (!hasPadding) {
				in.reset();
			}
		}
		while (hasPadding);
	}

	@Override
	public boolean hasOOBData() throws InterruptedException, IOException {
		return false;
	}

	@Override
	public InputStream readOOBData() throws IOException, InterruptedException {
		return new EndOfFileInputStream();
	}

	protected synchronized void release(BlockInputStream resource) throws IOException {
		// Releasing when nothing is held is ignored; releasing any stream other than the current
		// one raises an error.
		if (base == resource) {
			base.invalidate();
			base = null;
		}
		if (base != null) {
			throw new IOException("Attempted to release a stream you don't hold.");
		}
	}

	@Override
	public synchronized void close() throws IOException, InterruptedException {
		// in is cleared in finally, so isOpen turns false even if closing fails.
		if (in != null) {
			try {
				if (base != null) {
					release(base);
				}
				in.close();
			}
			finally {
				in = null;
			}
		}
	}

	@Override
	public boolean isOpen() {
		return in != null;
	}
}
