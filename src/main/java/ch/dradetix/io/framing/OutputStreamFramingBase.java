/*
 * Template for output framings: each message stream runs startFrame when it is created and
 * endFrame when it is closed, and subclasses write their headers, trailers or padding there. flush
 * does nothing, so the base stream is flushed only on close.
 */
package ch.dradetix.io.framing;

import ch.dradetix.io.OutputStreamAdaptor;
import ch.dradetix.stream.api.OutputStreamFraming;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.ClosedOutputStream;

public abstract class OutputStreamFramingBase implements OutputStreamFraming {

	protected abstract void startFrame(OutputStream base, FramedOutputStream framed) throws IOException;

	protected abstract void endFrame(OutputStream base, FramedOutputStream framed) throws IOException;

	@Override
	public OutputStream writeNextMessage(OutputStream base) throws IOException, InterruptedException {
		try {
			return new FramedOutputStream(base);
		}
		catch (IOException ioe) {
			return null;
		}
	}
	protected class FramedOutputStream extends OutputStreamAdaptor {
		public FramedOutputStream(OutputStream out) throws IOException {
			super(out);
			startFrame(out, this);
		}

		@Override
		public void close() throws IOException {
			endFrame(out, this);
			// After endFrame, the stream flushes, resets the length counter and closes the
			// adaptor. All three are skipped when the target is null or the closed-stream
			// placeholder, so a detached stream is not flushed or closed again.
			if (this.out != null && this.out != ClosedOutputStream.CLOSED_OUTPUT_STREAM) {
				out.flush();
				setLength(0);
				super.close();
			}
		}

		@Override
		public void flush() throws IOException {
		}
	}


}
