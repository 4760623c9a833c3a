/*
 * Checks StreamSessionImpl before and after a connection exists. Two senders that ask for an
 * output stream while the session has no connection must wait, and both must write once
 * onConnectionEstablished supplies one. An input handler set only after the connection exists must
 * still be called. The connection is a stub whose output goes to an in-memory sink and whose input
 * is empty.
 */
package orchestra.stream.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dradetix.stream.api.StreamConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StreamSessionImplTest {

	@Test
	void aConnectionWakesEveryWaitingSenderAndALateHandler() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		StreamConnection connection = new StreamConnection() {
			public String getId() {
				return "peer";
			}

			public InputStream getInputStream() {
				return InputStream.nullInputStream();
			}

			public OutputStream getOutputStream() {
				return sink;
			}

			public void close() {
			}
		};
		StreamSessionImpl session = new StreamSessionImpl("undefined");
		ExecutorService threads = Executors.newCachedThreadPool();
		CompletableFuture<?>[] senders = new CompletableFuture<?>[2];
		for (int i = 0; i < senders.length; i++) {
			senders[i] = CompletableFuture.runAsync(() -> {
				try (OutputStream out = session.allocateOutputStream()) {
					out.write('x');
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}, threads);
		}
		Thread.sleep(200); // both senders wait for a connection
		// The connection is established on a pool thread, which leaves this thread free to wait on
		// the senders with a timeout.
		CompletableFuture.runAsync(() -> {
			try {
				session.onConnectionEstablished(connection);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, threads);
		CompletableFuture.allOf(senders).get(5, TimeUnit.SECONDS);
		// Each sender writes one byte, so two bytes in the sink show that both waiting senders
		// were woken and written through.
		assertEquals("xx", sink.toString());

		CountDownLatch handled = new CountDownLatch(1);
		// This handler is set after the connection was established, and it must still be called
		// for that connection's input within 5 s.
		session.setInputHandler(new SessionInputHandler() {
			public void handle(StreamSession session, InputStream stream) {
				handled.countDown();
			}

			public void onError(String connectionId, Exception e, boolean finalAttempt) {
			}
		});
		assertTrue(handled.await(5, TimeUnit.SECONDS));
	}
}
