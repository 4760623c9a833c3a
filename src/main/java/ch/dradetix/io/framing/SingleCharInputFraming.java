/*
 * Reads messages marked by a start and an end character. Optional padding characters may sit
 * between messages, and any other bytes there are treated as out-of-band data. oobdata holds the
 * look-ahead byte: -2 means not yet read, -1 means end of stream, and any other value is the first
 * byte after padding. Callers must call hasOOBData before each readNextMessage. Both kinds of
 * stream update oobdata when they reach their terminator.
 */
package ch.dradetix.io.framing;

import ch.dradetix.io.TerminatorCharInputStream;
import ch.dradetix.util.EscapedString;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class SingleCharInputFraming extends InputFramingBase {
	private char startChar;
	private char endChar;
	private String padding;

	private int oobdata = -2;

	public SingleCharInputFraming(InputStream forStream, char start, char end, String padding) throws IOException {
		super(forStream);
		this.startChar = start;
		this.endChar = end;
		this.padding = (padding == null || padding.length() == 0) ? null : new EscapedString(padding, "latin1").toString();
	}

	@Override
	public InputStream readNextMessage() throws IOException, InterruptedException {
		if (base == null || oobdata == -1) {
			return null;
		}
		else if (oobdata == -2) {
			throw new IOException("Consumer did not check for out-of-bound data");
		}
		else if (oobdata != startChar) {
			throw new IOException("Unhandled out-of-bound data present. Expected: '"+startChar+"', got '"+(char) oobdata + "'");
		}
		else {
			return new TerminatorCharInputStream(base, endChar) {
				@Override
				public void close() throws IOException {
					oobdata = -2;
					super.close();
				}
			};
		}
	}

	@Override
	public boolean hasOOBData() throws InterruptedException, IOException {
		if (oobdata == -2) {
			do {
				// padding.indexOf takes the byte as a character code, and -1 ends the loop at end
				// of stream.
				oobdata = base.read();
			} while (padding != null && padding.indexOf(oobdata) >= 0 && oobdata != -1);
		}
		if (oobdata != startChar && oobdata != -1) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public InputStream readOOBData() throws IOException, InterruptedException {
		if (base == null) {
			return null;
		}
		if (hasOOBData()) {

			// Example with start '<', end '>', space padding and input "  <ab>xy<cd>": hasOOBData
			// reads '<' and returns false, and the message gives "ab" and resets oobdata to -2.
			// hasOOBData then reads 'x' and returns true, and readOOBData gives "xy" and stores
			// '<'. The next message, "cd", therefore needs no new look-ahead.
			PushbackInputStream result = new PushbackInputStream(
					new TerminatorCharInputStream(base, startChar) {
				@Override
				public void close() throws IOException {
					// Runs when the start character or end of stream ends the data, storing that
					// byte. At end of stream the source is closed as well.
					oobdata = lastReadByte;
					if (oobdata == -1 && base != null) {
						try {
							base.close();
						} finally {
							base = null;
						}
					}
					super.close();
				}
			}, 1);
			// The look-ahead byte was already consumed, so it is pushed back to become the first
			// byte of the out-of-band data.
			result.unread(oobdata);
			return result;
		}
		return null;
	}
}
