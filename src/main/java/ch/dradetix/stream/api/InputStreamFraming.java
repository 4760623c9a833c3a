/*
 * Declares the read side of message framing: each message and any out-of-band data are handed back
 * as separate InputStreams.
 */
package ch.dradetix.stream.api;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamFraming {
	
	boolean hasOOBData() throws InterruptedException, IOException;
	
	InputStream readOOBData () throws IOException, InterruptedException;
	
	InputStream readNextMessage () throws IOException, InterruptedException;
	
	void close() throws IOException, InterruptedException;
	
	boolean isOpen();
	
}
