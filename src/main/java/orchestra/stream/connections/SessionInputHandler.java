/*
 * Callback through which sessions hand inbound streams to the application and report connection
 * errors.
 */
package orchestra.stream.connections;

import emds.epi.decl.exceptions.EpiBaseException;

import java.io.IOException;
import java.io.InputStream;

public interface SessionInputHandler {

	public void handle(StreamSession session, InputStream stream) throws IOException, EpiBaseException, InterruptedException;
	
	void onError(String connectionId, Exception e, boolean finalAttempt);
	
}
