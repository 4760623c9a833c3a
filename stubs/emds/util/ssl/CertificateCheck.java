// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** One check on the certificate chain that a client presents. */
public interface CertificateCheck {
	void check(X509Certificate[] chain) throws CertificateException;
}
