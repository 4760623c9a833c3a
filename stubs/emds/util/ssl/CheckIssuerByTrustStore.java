// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;

/** The client certificate, or the certificate that signed it, is in the trust store. */
public class CheckIssuerByTrustStore implements CertificateCheck {
	private final KeyStore trustStore;

	public CheckIssuerByTrustStore() throws Exception {
		trustStore = SSLHelper.trustStore();
	}

	@Override
	public void check(X509Certificate[] chain) throws CertificateException {
		try {
			for (String alias : Collections.list(trustStore.aliases())) {
				Certificate trusted = trustStore.getCertificate(alias);
				if (trusted == null) {
					continue;
				}
				if (trusted.equals(chain[0])) {
					return;
				}
				try {
					chain[0].verify(trusted.getPublicKey());
					return;
				} catch (Exception notThisOne) {
				}
			}
		} catch (Exception e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("Client certificate " + chain[0].getSubjectX500Principal() + " is not trusted");
	}
}
