/*
 * Wraps an accepted Socket as a StreamConnection. Its input and output streams close only their
 * own half of the connection, so a request can be read to its end while a response is still being
 * written, and close() ends the whole socket.
 */
package orchestra.channel.tcp;

import ch.dradetix.io.InputStreamAdaptor;
import ch.dradetix.stream.api.StreamConnection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpStreamConnection implements StreamConnection {
    private static final String UNUSED = "UnusedTcpStream";

	Socket socket;

    TcpStreamConnection(Socket fromSocket) {
        socket = fromSocket;
    }

    public String getId() {
        return (socket==null)?UNUSED:socket.getInetAddress()+":"+socket.getPort();
    }

    public InputStream getInputStream() throws IOException {
        return new InputStreamAdaptor(socket.getInputStream()) {
            public void close() throws IOException {
                socket.shutdownInput();
            }
        };
    }

    /*
     * (non-Javadoc)
     *
     * @see ch.dradetix.stream.api.StreamConnection#getOutputStream()
     */
    public OutputStream getOutputStream() throws IOException {
        OutputStream socketStream = socket.getOutputStream();
        // Writes are buffered in 1024-byte blocks, and close flushes them before it shuts down the
        // output half.
        return new BufferedOutputStream(socketStream, 1024) {
            public void close() throws IOException {
                flush();
                socket.shutdownOutput();
            }
        };
    }

    /*
     * (non-Javadoc)
     *
     * @see ch.dradetix.stream.api.StreamConnection#close()
     */
    public void close() throws IOException {
        socket.close();
    }
}
