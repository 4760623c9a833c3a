/*
 * Hands out one writer at a time over a shared output stream, guarded by a one-permit semaphore.
 * allocateOutputStream blocks until the previous writer is closed. Closing a writer returns the
 * permit without closing the shared stream, and invalidates the writer so later writes to it fail.
 */
package ch.dradetix.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.output.ClosedOutputStream;

public class OutputStreamLocker {
	protected OutputStream out;
	protected LockedOutputStream locked;
	protected Semaphore outLock = new Semaphore(1);

	public OutputStreamLocker(OutputStream base) {
		this.out = base;
	}

	private class LockedOutputStream extends OutputStreamAdaptor {
		public LockedOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void close() throws IOException {
			release(this);
		}

		public void invalidate() {
			this.out = ClosedOutputStream.CLOSED_OUTPUT_STREAM;
		}
	}

	public OutputStream allocateOutputStream() throws IOException, InterruptedException {
		outLock.acquire();
		return locked = new LockedOutputStream(out);
	}

	/**
	 * A stale writer is ignored when no writer is held, but it raises an error when another writer
	 * holds the lock.
	 */
	protected synchronized void release(LockedOutputStream resource) throws IOException {
		if (locked == resource) {
			try {
				locked.invalidate();
				locked = null;
			}
			finally {
				outLock.release();
			}
		}
		else if (locked != null) {
			throw new IOException("Attempted to release a stream you don't hold.");
		}
	}

	/**
	 * Releases any outstanding writer before closing the shared stream.
	 */
	public synchronized void close() throws IOException {
		if (locked != null) {
			release(locked);
		}
		out.close();
	}

}
