// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.context;

/** A transaction context; the stand-in only tracks whether it is closed. */
public class RuntimeContextHandle {
	private boolean closed;

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
	}

	public void commit() {
	}

	public void rollback() {
	}
}
