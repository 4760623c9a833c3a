// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** The client certificate is valid today. */
public class CertificateExpirationCheck implements CertificateCheck {
	@Override
	public void check(X509Certificate[] chain) throws CertificateException {
		chain[0].checkValidity();
	}
}
