/*
 * Lets one caller at a time read from a wrapped framing, guarded by a one-permit semaphore.
 * readNextMessage and readOOBData take the permit and keep it until the returned LockedInputStream
 * is closed. That close returns the permit even if closing the inner stream fails. A null result
 * or an IOException returns the permit at once. hasOOBData holds the permit only for its own call,
 * so it blocks while a message stream is outstanding.
 */
package ch.dradetix.io.framing;

import ch.dradetix.io.InputStreamAdaptor;
import ch.dradetix.stream.api.InputStreamFraming;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.input.ClosedInputStream;

public class InputFramingLocker implements InputStreamFraming {
	protected InputStreamFraming in;
	protected LockedInputStream locked;
	protected Semaphore inLock = new Semaphore(1);

	protected class LockedInputStream extends InputStreamAdaptor {

		public LockedInputStream(InputStream is) {
			super(is);
		}

		@Override
		public void close() throws IOException {
			try {
				super.close();
			}
			finally {
				release(this);
			}
		}
		public void invalidate() {
			in = ClosedInputStream.CLOSED_INPUT_STREAM;
		}
	}

	public InputFramingLocker(InputStreamFraming toLock) {
		in = toLock;
	}

	@Override
	public InputStream readNextMessage() throws IOException, InterruptedException {
		if (in == null) {
			return null;
		}
		inLock.acquire();
		try {
			InputStream next = in.readNextMessage();
			if (next == null) {
				inLock.release();
				return null;
			}
			// Kept in locked so that release and close can tell the current holder from stale
			// streams.
			return locked = new LockedInputStream(next);
		}
		catch (IOException ioe) {
			inLock.release();
			throw ioe;
		}
	}

	@Override
	public boolean hasOOBData() throws InterruptedException, IOException {
		inLock.acquire();
		try {
			return in.hasOOBData();
		}
		finally {
			inLock.release();
		}
	}

	@Override
	public InputStream readOOBData() throws IOException, InterruptedException {
		if (in == null) {
			return null;
		}
		// hasOOBData takes and returns the permit itself, so it must run before the acquire here;
		// otherwise the single, non-reentrant permit would block forever.
		if (this.hasOOBData()) {
			inLock.acquire();
			try {
				return locked = new LockedInputStream(in.readOOBData());
			}
			catch (IOException ioe) {
				inLock.release();
				throw ioe;
			}
		}
		return null;
	}

	protected synchronized void release(LockedInputStream resource) throws IOException {
		// A stale stream is ignored when nothing is held, but it raises an error when another
		// stream holds the lock.
		if (locked == resource) {
			try {
				locked.invalidate();
				locked = null;
			}
			finally {
				inLock.release();
			}
		}
		else if (locked != null) {
			throw new IOException("Attempted to release a stream you don't hold.");
		}
	}

	@Override
	public synchronized void close() throws IOException, InterruptedException {
		if (in != null) {
			try {
				// Any outstanding stream is released first, so its permit is returned before the
				// wrapped framing closes.
				if (locked != null) {
					release(locked);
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
