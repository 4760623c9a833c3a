/*
 * Declares an identified connection that exposes an input stream, an output stream and close.
 */
package ch.dradetix.stream.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {
	
	String getId();
	
	InputStream getInputStream() throws IOException;
	
	OutputStream getOutputStream() throws IOException;
	
	void close() throws IOException;
	
}
