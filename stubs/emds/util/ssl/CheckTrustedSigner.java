// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

import emds.epi.decl.modell.NamedReference;
import emds.epi.decl.modell.security.Credential;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** The client certificate is signed by the trust store certificate that the signer names. */
public class CheckTrustedSigner implements CertificateCheck {
	private final Certificate signer;

	public CheckTrustedSigner(NamedReference<Credential> signer) throws Exception {
		this.signer = SSLHelper.trustStore().getCertificate(signer.getName());
		if (this.signer == null) {
			throw new CertificateException("No certificate " + signer.getName() + " in the trust store");
		}
	}

	@Override
	public void check(X509Certificate[] chain) throws CertificateException {
		try {
			chain[0].verify(signer.getPublicKey());
		} catch (GeneralSecurityException e) {
			throw new CertificateException("Client certificate is not signed by the trusted signer", e);
		}
	}
}
