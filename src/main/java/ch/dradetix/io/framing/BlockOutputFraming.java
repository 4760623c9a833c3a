/*
 * Writes each message as block-framed output with no header. With cut, bytes past blockSize are
 * dropped. With fill, endFrame pads the message with repeats of the padding pattern up to a block
 * boundary. An empty padding array counts as none, and the constructor rejects fill without
 * padding.
 */
package ch.dradetix.io.framing;

import java.io.IOException;
import java.io.OutputStream;

public class BlockOutputFraming extends OutputStreamFramingBase {
	private byte[] padding;
	private long blockSize;
	private boolean cut;
	private boolean fill;

	public BlockOutputFraming(int blockSize, byte[] padding, boolean cut, boolean fill) throws IOException {
		this.blockSize = blockSize;
		this.cut = cut;
		this.fill = fill;
		this.padding = (padding != null && padding.length != 0) ? padding : null;
		if (fill && this.padding == null) {
			throw new NullPointerException("Padding is null but filling requested.");
		}
	}

	@Override
	public OutputStream writeNextMessage(OutputStream base) throws IOException, InterruptedException {
		try {
			return new FramedOutputStream(base) {
				@Override
				public void write(byte[] b) throws IOException {
					// Only the first blockSize - length bytes of b are written; the rest are
					// discarded without an error.
					if (cut && (length + b.length) > blockSize) {
						long len = blockSize - length;
						if (len > 0) {
							super.write(b, 0, (int) len);
						}
					}
					else {
						super.write(b);
					}
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (cut) {
						long remaining = blockSize - length;
						// len is capped at the room left in the block, and nothing is written once
						// the block is full.
						if (len < remaining) {
							remaining = len;
						}
						if (remaining > 0) {
							super.write(b, off, (int) remaining);
						}
					}
					else {
						super.write(b, off, len);
					}
				}

				@Override
				public void write(int b) throws IOException {
					if (!cut || length < blockSize) {
						super.write(b);
					}
				}

			};
		}
		catch (IOException ioe) {
			// A failure while starting the frame gives null instead of an exception.
			return null;
		}
	}

	@Override
	protected void startFrame(OutputStream base, FramedOutputStream framed) throws IOException {
	}

	@Override
	protected void endFrame(OutputStream base, FramedOutputStream framed) throws IOException {
		if (fill) {
			long len = framed.getLength();
			// Example: blockSize 512 and length 700 give mod 188 and target 1024. Length 0 gets a
			// full block of padding. An exact multiple such as 1024 gets none, because target
			// stays 512.
			long mod = len % blockSize;
			long target = blockSize;
			if (mod != 0) {
				long fillUp = blockSize - mod;
				target = len + fillUp;
			}
			while (framed.getLength() < target) {
				// Each write is at most one pattern, and the last may be partial: a 3-byte pattern
				// filling 5 bytes writes 3 bytes, then 2. The loop ends once getLength reaches
				// target.
				framed.write(padding, 0, (int) Math.min(padding.length, target - framed.getLength()));
			}
		}
	}
}
