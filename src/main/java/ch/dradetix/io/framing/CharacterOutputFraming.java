/*
 * Frames each message by writing a start sequence before it, then an end sequence and an optional
 * padding sequence after it. All three are built through EscapedString with the latin1 charset
 * name. They are written straight to the base stream, bypassing the framed stream. Null or empty
 * padding writes nothing.
 */
package ch.dradetix.io.framing;

import ch.dradetix.util.EscapedString;

import java.io.IOException;
import java.io.OutputStream;

public class CharacterOutputFraming extends OutputStreamFramingBase {
	private byte[] start;
	private byte[] end;
	private byte[] padding;

	public CharacterOutputFraming(String start, String end, String padding) throws IOException {
		this.start = new EscapedString(start, "latin1").getBytes();
		this.end = new EscapedString(end, "latin1").getBytes();
		this.padding = (padding == null || padding.length() == 0) ? null : new EscapedString(padding, "latin1").getBytes();
	}

	@Override
	protected void startFrame(OutputStream base, FramedOutputStream framed) throws IOException {
		if (start != null) {
			base.write(start);
		}
	}

	@Override
	protected void endFrame(OutputStream base, FramedOutputStream framed) throws IOException {
		if (end != null) {
			base.write(end);
		}
		if (padding != null) {
			base.write(padding);
		}

	}

}
