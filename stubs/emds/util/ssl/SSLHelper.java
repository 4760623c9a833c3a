// Stand-in for the Orchestra host API (not the real product): only what the plug-in calls.
package emds.util.ssl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Builds TLS contexts from the JVM's key and trust stores (javax.net.ssl.* properties). */
public class SSLHelper {
	private String protocol = "TLS";

	public void setProtocol(String protocolName) {
		this.protocol = protocolName;
	}

	public SSLContext createServerContext(final List<CertificateCheck> checks, final boolean sendAcceptedIssuers) throws Exception {
		String password = System.getProperty("javax.net.ssl.keyStorePassword", "");
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(load("javax.net.ssl.keyStore", password), password.toCharArray());
		TrustManager[] trust = null;
		if (checks != null) {
			final X509Certificate[] issuers = sendAcceptedIssuers ? trustedCertificates() : new X509Certificate[0];
			trust = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					for (CertificateCheck check : checks) {
						check.check(chain);
					}
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					throw new CertificateException("Server certificates are not checked here");
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return issuers;
				}
			} };
		}
		SSLContext context = SSLContext.getInstance(protocol);
		context.init(keys.getKeyManagers(), trust, null);
		return context;
	}

	static KeyStore trustStore() throws Exception {
		return load("javax.net.ssl.trustStore", System.getProperty("javax.net.ssl.trustStorePassword", ""));
	}

	private static X509Certificate[] trustedCertificates() throws Exception {
		KeyStore store = trustStore();
		List<X509Certificate> result = new ArrayList<>();
		for (String alias : Collections.list(store.aliases())) {
			if (store.getCertificate(alias) instanceof X509Certificate) {
				result.add((X509Certificate) store.getCertificate(alias));
			}
		}
		return result.toArray(new X509Certificate[0]);
	}

	private static KeyStore load(String property, String password) throws Exception {
		String file = System.getProperty(property);
		if (file == null) {
			throw new IllegalStateException("System property " + property + " is not set");
		}
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, password.toCharArray());
		}
		return store;
	}
}
