package orchestra.stream.connections;

import java.io.IOException;

public class ConnectorTask implements Runnable {

	private StreamConnectionFactory connectionFactory;
	private long waitBetweenAttempts;
	boolean isRunning;

	public ConnectorTask(StreamConnectionFactory factory, int attempts, long waitBetweenAttempts) {
		this.connectionFactory = factory;
		this.waitBetweenAttempts = waitBetweenAttempts;
	}

	@Override
	public void run() {
		isRunning = true;
		while (isRunning && connectionFactory.isFactoryActive()) {
			try {
				connectionFactory.establishNextConnection(false);
			} catch (IOException e) {
				try {
					Thread.sleep(waitBetweenAttempts);
				} catch (InterruptedException e1) {
				}
			} catch (Exception e) {
				connectionFactory.onConnectionFailed(e);
				if (isRunning) {
					try {
						Thread.sleep(waitBetweenAttempts);
					} catch (InterruptedException e1) {
					}
				}
			}
			connectionFactory.intReleaseAll();
		}
	}

	public void stop() {
		isRunning = false;
	}
}
