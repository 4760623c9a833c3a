package ch.dradetix.io.framing;

import ch.dradetix.io.DelimitedInputStream;
import ch.dradetix.io.Streams;
import ch.dradetix.util.ByteArrayUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Callers must call hasOOBData before each readNextMessage, or readNextMessage throws.
 */
public class DelimiterInputFraming extends InputFramingBase {
	private byte[] paddingBytes;
	private byte[] startDelim;
	private byte[] endDelim;
	boolean checkedForOOB = false;
	boolean hasOOB = false;

	public DelimiterInputFraming(InputStream forStream, byte[] startDelim, byte[] endDelim, byte[] paddingBytes) throws IOException {
		super(wrap(forStream));
		this.startDelim = startDelim;
		this.endDelim = endDelim;
		// With one delimiter, it only ends messages, and no start marker or out-of-bound data is
		// looked for.
		if (endDelim == null || endDelim.length == 0) {
			//Use startDelimiter as end. There is no out of bound data.
			this.endDelim = startDelim;
			this.startDelim = null;
		}
		if (this.startDelim != null && this.startDelim.length == 0) {
			this.startDelim = null;
		}
		this.paddingBytes = paddingBytes;
	}

	private static InputStream wrap(InputStream forStream) {
		if (!forStream.markSupported()) {
			return new BufferedInputStream(forStream);
		} else {
			return forStream;
		}
	}

	@Override
	public InputStream readNextMessage() throws IOException, InterruptedException {
		if (base == null) {
			return null;
		}
		if (!checkedForOOB) {
			throw new IOException("User didn't check for out of bound data (Programming error).");
		}
		// The out-of-bound stream consumed the start delimiter, so the message follows directly
		// unless input has ended.
		if (hasOOB && closeAtEndOfStream()) {
			return null; // the out of bound data ran up to the end of the stream
		}
		// The next message needs a fresh hasOOBData call.
		checkedForOOB = false;
		hasOOB = false;
		return new DelimitedInputStream(base, endDelim);
	}

	@Override
	public boolean hasOOBData() throws InterruptedException, IOException {
		if (checkedForOOB) {
			return hasOOB;
		}
		checkedForOOB = true;
		if (startDelim == null) {
			// No start delimiter: only look whether the stream has ended.
			closeAtEndOfStream();
			hasOOB = false;
			return hasOOB;
		} else {
			// Skip padding bytes; anything other than the start delimiter is out-of-bound data.
			int oobdata;
			do {
				// Marking before each byte lets reset return to the first non-padding byte. The
				// limit covers the readDelim lookahead.
				this.base.mark(startDelim.length);
				oobdata = base.read();
			} while (oobdata >= 0 && ByteArrayUtil.contains(this.paddingBytes, (byte) oobdata));
			if (oobdata < 0) {
				close();
				hasOOB = false;
				return hasOOB;
			} else if (oobdata == (startDelim[0] & 0xff)) {
				if (Streams.readDelim(base, startDelim)) {
					hasOOB = false;
					return hasOOB;
				}
				// A partial match is rewound, so its bytes are delivered as out-of-bound data.
				base.reset();
			}
			else {
				base.reset();
			}
			hasOOB = true;
			return hasOOB;
		}
	}

	/** Closes the framing if the stream has ended; otherwise leaves the stream where it was. */
	private boolean closeAtEndOfStream() throws IOException, InterruptedException {
		base.mark(1);
		if (base.read() < 0) {
			close();
			return true;
		}
		base.reset();
		return false;
	}

	@Override
	public InputStream readOOBData() throws IOException, InterruptedException {
		if (base == null) {
			return null;
		}
		if (hasOOBData()) {
			// Out-of-bound data runs up to the next start delimiter, which that stream consumes.
			return new DelimitedInputStream(base, startDelim);
		}
		return null; // no oob data present
	}
}
