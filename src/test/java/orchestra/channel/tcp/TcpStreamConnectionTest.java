/*
 * Checks that closing TcpStreamConnection's output stream only half-closes the socket: the peer
 * reads the byte and then end of stream, while the connection can still read what the peer sends
 * back.
 */
package orchestra.channel.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class TcpStreamConnectionTest {

	@Test
	void closingTheOutputEndsOnlyTheOutput() throws Exception {
		try (ServerSocket server = new ServerSocket(0); Socket socket = new Socket("localhost", server.getLocalPort());
				Socket peer = server.accept()) {
			TcpStreamConnection connection = new TcpStreamConnection(socket);
			OutputStream out = connection.getOutputStream();
			out.write('x');
			out.close();
			assertEquals("x", new String(peer.getInputStream().readAllBytes()));
			peer.getOutputStream().write('y');
			assertEquals('y', connection.getInputStream().read());
		}
	}
}
