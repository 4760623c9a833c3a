/*
 * Checks that the two lockers let only one user at a time reach a shared resource.
 * OutputStreamLocker hands out one output stream at a time, and InputFramingLocker hands out one
 * message at a time. A second caller on another thread stays blocked until the first caller closes
 * its stream. A framing whose readOOBData throws then shows that a failed call still lets the next
 * caller in.
 */
package ch.dradetix.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.dradetix.io.framing.InputFramingLocker;
import ch.dradetix.io.framing.SingleCharInputFraming;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LockerTest {

	@Test
	void outputStreamLockerHandsOneStreamAtATime() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		OutputStreamLocker locker = new OutputStreamLocker(sink);
		OutputStream first = locker.allocateOutputStream();
		CompletableFuture<OutputStream> second = CompletableFuture.supplyAsync(() -> {
			try {
				return locker.allocateOutputStream();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, Executors.newSingleThreadExecutor());
		// The 200 ms pause gives the second thread time to reach the locker; the first stream is
		// still open, so that thread must still be waiting.
		Thread.sleep(200);
		assertFalse(second.isDone());
		first.write('a');
		// Closing the first stream releases the locker, so the second allocation returns, and its
		// 'b' lands after 'a' to give "ab".
		first.close();
		second.get(5, TimeUnit.SECONDS).write('b');
		assertEquals("ab", sink.toString());
	}

	@Test
	void inputFramingLockerHandsOneMessageAtATime() throws Exception {
		InputFramingLocker locker = new InputFramingLocker(
				new SingleCharInputFraming(new ByteArrayInputStream("<a><b>".getBytes()), '<', '>', ""));
		// Each reader asks hasOOBData before readNextMessage; "<a><b>" has nothing between its
		// frames, so no out-of-band data is pending.
		locker.hasOOBData();
		InputStream first = locker.readNextMessage();
		CompletableFuture<String> second = CompletableFuture.supplyAsync(() -> {
			try {
				locker.hasOOBData();
				return new String(locker.readNextMessage().readAllBytes());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, Executors.newSingleThreadExecutor());
		Thread.sleep(200);
		assertFalse(second.isDone());
		assertEquals("a", new String(first.readAllBytes()));
		first.close();
		assertEquals("b", second.get(5, TimeUnit.SECONDS));

		InputFramingLocker failing = new InputFramingLocker(
				new SingleCharInputFraming(new ByteArrayInputStream("junk<a>".getBytes()), '<', '>', "") {
					@Override
					public InputStream readOOBData() throws IOException {
						throw new IOException("broken");
					}
				});
		// The failing read must pass the IOException on; if the lock stayed held, hasOOBData below
		// would block and the preemptive 5 s timeout would fail.
		assertThrows(IOException.class, failing::readOOBData);
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), failing::hasOOBData)); // the lock was released
	}
}
