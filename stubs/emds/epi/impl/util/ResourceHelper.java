// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.epi.impl.util;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import java.io.Closeable;
import java.io.IOException;

public class ResourceHelper {
	public static void close(Closeable resource) throws EpiBaseException {
		try {
			resource.close();
		} catch (IOException e) {
			throw new TechnicalException(e, false);
		}
	}
}
