// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.landscapedirectory.tcp;

import emds.epi.decl.server.landscape.entries.TCPData;

import java.io.IOException;
import java.net.Socket;

/** Opens sockets to the host and port of a TCP entry. */
public class TCPIPConnectionFactoryImpl {
	private final TCPData data;

	public TCPIPConnectionFactoryImpl(TCPData data) {
		this.data = data;
	}

	public Socket getConnection() throws IOException {
		return new Socket(data.getHost(), data.getPort());
	}
}
