/*
 * Shared base for input framings: it holds the source stream, closes it and forgets it, and
 * reports itself open until then.
 */
package ch.dradetix.io.framing;

import ch.dradetix.stream.api.InputStreamFraming;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputFramingBase implements InputStreamFraming {
	protected InputStream base;

	public InputFramingBase(InputStream base) {
		this.base = base;
	}

	@Override
	public void close() throws IOException, InterruptedException {
		if (base != null) {
			base.close();
			base = null;
		}
	}

	@Override
	public boolean isOpen() {
		return base != null;
	}
}
