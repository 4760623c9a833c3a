/*
 * Declares write-side framing: one OutputStream per message, written into out.
 */
package ch.dradetix.stream.api;

import java.io.IOException;
import java.io.OutputStream;

public interface OutputStreamFraming {
	    OutputStream writeNextMessage (OutputStream out) throws IOException, InterruptedException;
	
}
