/*
 * Retries connections for one factory on its own thread, counting consecutive I/O failures and
 * ending on stop, factory release, interruption or too many failures.
 */
package orchestra.stream.connections;

import java.io.IOException;
import java.util.logging.Logger;

public class ConnectorTask implements Runnable {

	private StreamConnectionFactory connectionFactory;
	private int attempts;
	private long waitBetweenAttempts;
	volatile boolean isRunning;

	public ConnectorTask(StreamConnectionFactory factory, int attempts, long waitBetweenAttempts) {
		this.connectionFactory = factory;
		this.attempts = attempts;
		this.waitBetweenAttempts = waitBetweenAttempts;
	}

	@Override
	public void run() {
		isRunning = true;
		int failed = 0;
		while (isRunning && connectionFactory.isFactoryActive()) {
			try {
				// With attempts 2, calls pass lastAttempt false, false, true; a third failure
				// makes failed 3 and the loop gives up. Success resets the count.
				connectionFactory.establishNextConnection(attempts >= 0 && failed >= attempts);
				failed = 0;
			} catch (IOException e) {
				// a negative number of attempts means: never give up
				if (isRunning && attempts >= 0 && ++failed > attempts) {
					Logger.getLogger("ch.dradetix.orchestra.stream.connections").warning(
							"Giving up after " + failed + " failed connection attempts: " + e.getMessage());
					isRunning = false;
				}
				try {
					Thread.sleep(waitBetweenAttempts);
				} catch (InterruptedException e1) {
					return; // interrupted: stop connecting
				}
			} catch (Exception e) {
				connectionFactory.onConnectionFailed(e);
				if (isRunning) {
					try {
						Thread.sleep(waitBetweenAttempts);
					} catch (InterruptedException e1) {
						return; // interrupted: stop connecting
					}
				}
			}
		}
	}

	/**
	 * Only clears the flag, which the loop reads at its next check; a sleeping or blocked thread
	 * is not woken by it.
	 */
	public void stop() {
		isRunning = false;
	}
}
