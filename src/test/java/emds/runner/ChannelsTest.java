/*
 * Drives the Runner's TCP channels end to end against real sockets on free local ports. It covers
 * a synchronous server that answers each framed request with an ACK, an asynchronous server that
 * replies through the outbound channel to a chosen or default client, and a client that reconnects
 * and then gives up. It also covers session ends under every framing, the test entry of both
 * connection factories, and live changes of state, configuration and address. Each test starts a
 * runner and stops it in a finally block so its port is freed. The runner's log goes to printed,
 * and await polls for effects that happen on the runner's threads.
 */
package emds.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import emds.epi.decl.server.landscape.data.LandscapeEntryValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import orchestra.channel.tcp.TcpClientConnectionFactory;
import orchestra.channel.tcp.TcpServerConnectionFactory;
import orchestra.channel.tcp.TcpServerSocketConfig;

/** The channels over TCP, started the way the runner starts them. */
class ChannelsTest {
	/**
	 * Everything the runner prints lands here; autoflush makes println output reach the buffer at
	 * once for the assertions.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	final Runner runner = new Runner(new PrintStream(printed, true));

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed again so the runner
	 * can bind that number.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static Socket connect(int port) throws IOException {
		Socket socket = new Socket("localhost", port);
		// The 5 s read timeout turns a missing reply into a SocketTimeoutException instead of a
		// hung test.
		socket.setSoTimeout(5000);
		return socket;
	}

	static void send(Socket socket, String bytes) throws IOException {
		// ISO-8859-1 maps each char below 256 to exactly one byte, so these strings stand for raw
		// bytes; receive decodes the same way.
		socket.getOutputStream().write(bytes.getBytes(StandardCharsets.ISO_8859_1));
		socket.getOutputStream().flush();
	}

	static String receive(Socket socket, int length) throws IOException {
		// readNBytes blocks until exactly length bytes arrive or the stream ends, so callers pass
		// the exact reply length, e.g. 11 for "<ACK one>\r\n".
		return new String(socket.getInputStream().readNBytes(length), StandardCharsets.ISO_8859_1);
	}

	static String id(Socket socket) {
		// This is the id the runner uses for a client connection: the remote address as the server
		// sees it, whose port is this socket's local port.
		return "/127.0.0.1:" + socket.getLocalPort();
	}

	void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, printed);
	}

	/** Waits up to 5 s for the condition; context describes a failure. */
	static void await(BooleanSupplier condition, Object context) throws InterruptedException {
		// 100 polls 50 ms apart give the 5 s limit; the condition is checked once more after the
		// loop so the assertion reflects the final state.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), String.valueOf(context));
	}

	String detail(String key) {
		// Concatenating with "" turns an absent key into "null" and numbers into text, so callers
		// compare plain strings.
		return "" + runner.in.getState().getDetailInfo().get(key);
	}

	@Test
	void synchronousServerServesSeveralClients() throws Exception {
		int port = freePort();
		// In these tests the second flag is true for server entries, and the third is true where
		// the inbound side answers synchronously.
		runner.start(Runner.serverEntry("" + port, List.of()), true, true);
		try (Socket first = connect(port); Socket second = connect(port)) {
			send(first, "<one>");
			assertEquals("<ACK one>\r\n", receive(first, 11));
			send(second, "<one>");
			assertEquals("<ACK one>\r\n", receive(second, 11));
			// Bytes before the start delimiter are out-of-band; the log shows them in brackets
			// before the message, and the ACK answers only the framed part.
			send(first, "junk<two>");
			assertEquals("<ACK two>\r\n", receive(first, 11));
			assertTrue(printed.toString().contains("received from " + id(first) + " after [junk]: two"));
		} finally {
			runner.stop();
		}
	}

	@Test
	void asynchronousServerAnswersThroughTheOutboundChannel() throws Exception {
		int port = freePort();
		// With the third flag false, a reply is still sent as an ACK, and runner.send can write to
		// a chosen client through the outbound channel.
		runner.start(Runner.serverEntry("" + port, List.of()), true, false);
		try (Socket first = connect(port); Socket second = connect(port)) {
			send(first, "<one>");
			assertEquals("<ACK one>\r\n", receive(first, 11));
			// A null target means the default client, here the only one connected so far; send
			// returns the id it used.
			assertEquals(id(first), runner.send(null, "hello"));
			assertEquals("<hello>\r\n", receive(first, 9));
			send(second, "<x>");
			assertEquals("<ACK x>\r\n", receive(second, 9));
			assertEquals(id(second), runner.send(id(second), "hi"));
			assertEquals("<hi>\r\n", receive(second, 6));
			// An unknown id gives null, a logged error and one error counted on the outbound
			// channel's state.
			assertNull(runner.send("nobody", "x"));
			assertTrue(printed.toString().contains("error: Client nobody is not connected."));
			assertEquals(1, runner.out.getState().getDetailInfo().get("Info.Errors"));
			String gone = id(first);
			first.close(); // the first client leaves: DEFAULT is now the second
			// Gives the server time to notice the closed socket and drop that session before the
			// next default send.
			Thread.sleep(300);
			assertEquals(id(second), runner.send(null, "bye"));
			assertEquals("<bye>\r\n", receive(second, 7));
			assertNull(runner.send(gone, "x"));
			assertTrue(printed.toString().contains("error: Client " + gone + " is not connected."));
		} finally {
			runner.stop();
		}
	}

	@Test
	void clientReconnectsThenGivesUp() throws Exception {
		int port = freePort();
		Runner never = new Runner(new PrintStream(new ByteArrayOutputStream()));
		// Nothing listens on the port, so after one attempt with a 300 ms delay the client gives
		// up and the pending send returns null.
		never.start(Runner.clientEntry("localhost", "" + port, List.of("--attempts", "1", "--delay", "300")), false, false);
		try { // a send waits while the client tries, and fails once it gives up
			assertNull(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> never.send(null, "hi")));
			assertEquals(1, never.out.getState().getDetailInfo().get("Info.Errors"));
		} finally {
			never.stop();
		}
		// A listener on the same port now lets a second client connect; "<hi>\r\n" shows the
		// outbound framing, and "<back>" from the peer must be logged as received.
		try (ServerSocket peer = new ServerSocket(port)) {
			peer.setSoTimeout(5000);
			runner.start(Runner.clientEntry("localhost", "" + port, List.of("--attempts", "1", "--delay", "200")), false, false);
			try (Socket connection = peer.accept()) {
				runner.send(null, "hi");
				assertEquals("<hi>\r\n", new String(connection.getInputStream().readNBytes(6)));
				connection.getOutputStream().write("<back>".getBytes());
				await(() -> printed.toString().contains(": back"));
			}
			// Closing the accepted connection ends the session, the client reconnects, and that
			// reconnect is accepted and closed too; the listener then closes, so later attempts
			// are refused.
			peer.accept().close();
		} finally {
			Thread.sleep(1000); // two refused attempts 200 ms apart: the client gives up
		}
		try (ServerSocket peer = new ServerSocket(port)) {
			peer.setSoTimeout(1000);
			// No connection arrives within 1 s, which shows the client stopped reconnecting.
			assertThrows(SocketTimeoutException.class, peer::accept);
		} finally {
			runner.stop();
		}
	}

	@Test
	void peerClosingEndsTheSessionWithEveryFraming() throws Exception {
		// Each framing in option form is paired by index with an input holding exactly two
		// messages: the default framing, end-only \r\n, start-only "<<", and 4-byte blocks.
		String[][] framings = { {}, { "--start", "", "--end", "\\r\\n" }, { "--start", "<<", "--end", "" }, { "--block", "4" } };
		String[] inputs = { "<a><b>", "a\r\nb\r\n", "a<<b<<", "abcdefgh" };
		for (int i = 0; i < framings.length; i++) {
			Runner runner = new Runner(new PrintStream(new ByteArrayOutputStream()));
			int port = freePort();
			runner.start(Runner.serverEntry("" + port, List.of(framings[i])), true, false);
			try (Socket peer = connect(port)) {
				// Closing the peer right after sending ends the stream; each framing must still
				// deliver both messages and end the session without an error.
				send(peer, inputs[i]);
			}
			try {
				await(() -> runner.in.getState().getDetailInfo().get("Info.Successfull").equals(2), inputs[i]);
				// The short extra wait lets a stray third request or error be counted before the
				// totals are checked.
				Thread.sleep(100);
				assertEquals(List.of(2, 2, 0), List.of(runner.in.getState().getDetailInfo().get("Info.Requests"),
						runner.in.getState().getDetailInfo().get("Info.Successfull"), runner.in.getState().getDetailInfo().get("Info.Errors")),
						inputs[i]);
			} finally {
				runner.stop();
			}
		}
	}

	@Test
	void testEntrySaysWhetherTheEntryWorks() throws Exception {
		int port = freePort();
		// test returns "OK" when the server can bind the port, and the bind error text once
		// another socket holds it.
		assertEquals("OK", Runner.test(new TcpServerConnectionFactory(Runner.serverEntry("" + port, List.of()))));
		try (ServerSocket busy = new ServerSocket(port)) {
			assertTrue(Runner.test(new TcpServerConnectionFactory(Runner.serverEntry("" + port, List.of()))).contains("Address already in use"));
		}
		// With nothing listening, the client test reports that the connection failed.
		assertEquals("error: Connection to client localhost:" + port + " failed",
				Runner.test(new TcpClientConnectionFactory(Runner.clientEntry("localhost", "" + port, List.of()))));

		try (ServerSocket peer = new ServerSocket(port)) { // a test that connected, then the factory in use
			peer.setSoTimeout(5000);
			TcpClientConnectionFactory factory = new TcpClientConnectionFactory(Runner.clientEntry("localhost", "" + port, List.of()));
			// testEntry connects once, and the peer accepts and closes that connection; the
			// connection used for sending is a separate, second accept.
			factory.testEntry();
			peer.accept().close();
			try (OutputStream out = factory.getConnection(null).allocateOutputStream(); Socket used = peer.accept()) {
				out.write('x');
				out.flush();
				assertEquals('x', used.getInputStream().read());
			} finally {
				factory.releaseAll();
			}
		}
		List<Socket> queued = new ArrayList<>();
		// With a backlog of 1 and no accept, connects queue until one gets no answer within 300
		// ms; the factory's test then cannot connect either. Every socket is kept in queued so the
		// finally block closes it.
		try (ServerSocket full = new ServerSocket(0, 1)) { // a peer that takes no more connections: no answer in time
			try {
				while (true) {
					Socket socket = new Socket();
					queued.add(socket);
					socket.connect(new InetSocketAddress("localhost", full.getLocalPort()), 300);
				}
			} catch (SocketTimeoutException queueFull) {
				assertEquals("error: Failed to connect for unknown reasons",
						Runner.test(new TcpClientConnectionFactory(Runner.clientEntry("localhost", "" + full.getLocalPort(), List.of()))));
			}
		} finally {
			for (Socket socket : queued) {
				socket.close();
			}
		}
	}

	@Test
	void stateResetReConfigureAndChangedEntry() throws Exception {
		int port = freePort();
		TcpServerSocketConfig entry = Runner.serverEntry("" + port, List.of());
		runner.start(entry, true, true);
		try {
			try (Socket peer = connect(port)) {
				send(peer, "<one>");
				assertEquals("<ACK one>\r\n", receive(peer, 11));
			}
			await(() -> "1 1".equals(detail("Info.Requests") + " " + detail("Info.Successfull")));
			// resetAdapterState sets the inbound request and success counters back to zero on the
			// running channel.
			runner.in.resetAdapterState();
			assertEquals("0 0", detail("Info.Requests") + " " + detail("Info.Successfull"));

			runner.inConfig.setSynchronous(false);
			// After the switch to asynchronous on the running channel, the client still gets an
			// ACK, and the log shows it as sent to that client.
			runner.in.reConfigure(runner.inConfig);
			try (Socket peer = connect(port)) {
				send(peer, "<two>");
				assertEquals("<ACK two>\r\n", receive(peer, 11));
				await(() -> printed.toString().contains("sent to " + id(peer) + ": ACK two"));
			}

			int newPort = freePort();
			// Changing the Port property on the same entry object and passing it to changeEntry
			// makes the server listen on the new port.
			entry.intSetProperties(List.of(new LandscapeEntryValue("Port", "" + newPort, null, 0, false)), 0);
			runner.host.changeEntry(entry);
			try (Socket peer = connect(newPort)) {
				send(peer, "<three>");
				assertEquals("<ACK three>\r\n", receive(peer, 13));
			}
		} finally {
			runner.stop();
		}
	}
}
