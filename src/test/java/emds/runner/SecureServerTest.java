/*
 * Runs the server with TLS and client authentication against key stores that the JDK's keytool
 * makes in a temporary directory. The stores hold a server key, a CA, a trust store containing the
 * CA, and two client keys signed by the CA, one valid and one whose validity ended weeks ago.
 * Before any test the stores are set as the standard javax.net.ssl system properties, and after
 * all tests those properties are cleared. exchange connects as a given client and returns either
 * the reply or the exception text, so one helper serves both the accepted and the refused case.
 */
package emds.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The secure server endpoint, with key stores that keytool makes: a CA that signs a good and an expired client certificate. */
class SecureServerTest {
	/**
	 * One password serves every store and key; it goes to keytool as -storepass and to
	 * KeyStore.load and KeyManagerFactory.init.
	 */
	static final String PASSWORD = "changeit";
	@TempDir
	static Path dir;

	static void keytool(String... args) throws Exception {
		// keytool comes from the running JDK so its store format matches what this JVM reads;
		// -noprompt stops importcert from asking for confirmation.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool", "-storepass", PASSWORD, "-noprompt"));
		command.addAll(List.of(args));
		// Running in the temp directory puts the relative store and file names there; merged
		// stderr makes the assertion message show all output on a non-zero exit.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the process from blocking on a full pipe.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
	}

	/**
	 * Makes alias.p12 with a key pair whose certificate the CA signs: request, sign, then import
	 * the CA certificate first so the signed reply can chain to it.
	 */
	static void clientCertificate(String alias, String... validity) throws Exception {
		keytool("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-keystore", alias + ".p12");
		keytool("-certreq", "-alias", alias, "-keystore", alias + ".p12", "-file", alias + ".csr");
		List<String> gencert = new ArrayList<>(List.of("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", alias + ".csr", "-outfile", alias + ".crt"));
		// Extra options such as start date and validity go to -gencert; with none, keytool's
		// default validity applies.
		gencert.addAll(List.of(validity));
		keytool(gencert.toArray(new String[0]));
		keytool("-importcert", "-alias", "ca", "-file", "ca.crt", "-keystore", alias + ".p12");
		keytool("-importcert", "-alias", alias, "-file", alias + ".crt", "-keystore", alias + ".p12");
	}

	@BeforeAll
	static void keyStores() throws Exception {
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", "server.p12");
		// bc:c marks the certificate as a CA in its basic constraints, so certificates it signs
		// form a valid chain.
		keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=TestCA", "-ext", "bc:c", "-keystore", "ca.p12");
		keytool("-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.crt");
		keytool("-importcert", "-alias", "ca", "-file", "ca.crt", "-keystore", "trust.p12");
		clientCertificate("good");
		// The certificate starts 30 days back and lasts 2 days, so it expired about 28 days before
		// the test runs.
		clientCertificate("expired", "-startdate", "-30d", "-validity", "2");
		// These are the standard JSSE properties that name the default key store and trust store
		// and their passwords.
		System.setProperty("javax.net.ssl.keyStore", dir.resolve("server.p12").toString());
		System.setProperty("javax.net.ssl.keyStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
	}

	@AfterAll
	static void clearProperties() {
		for (String name : List.of("keyStore", "keyStorePassword", "trustStore", "trustStorePassword")) {
			System.clearProperty("javax.net.ssl." + name);
		}
	}

	/** Sends "&lt;hi&gt;" over TLS with the client's certificate and returns the answer, or the error. */
	static String exchange(int port, String client) throws Exception {
		// The client's own store holds its key and certificate chain, which the key manager
		// presents when the server asks for a client certificate.
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir.toFile(), client + ".p12"))) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("localhost", port)) {
			socket.setSoTimeout(5000);
			socket.getOutputStream().write("<hi>".getBytes());
			socket.getOutputStream().flush();
			// Ten bytes is the length of "<ACK hi>\r\n"; a refused handshake surfaces as an
			// IOException at write or read.
			return new String(socket.getInputStream().readNBytes(10), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			// The exception text is returned, not thrown, so the refused case can compare it like
			// a reply.
			return e.toString();
		}
	}

	@Test
	void authenticatedClientIsServedOverTls() throws Exception {
		Runner runner = new Runner(new PrintStream(new ByteArrayOutputStream()));
		int port = ChannelsTest.freePort();
		// --auth makes the server demand a client certificate; the good client's chain leads to
		// the CA in the trust store.
		runner.start(Runner.serverEntry("" + port, List.of("--secure", "--auth", "--signer", "ca")), true, true);
		try {
			assertEquals("<ACK hi>\r\n", exchange(port, "good"));
		} finally {
			runner.stop();
		}
	}

	@Test
	void clientWithExpiredCertificateIsRefused() throws Exception {
		Runner runner = new Runner(new PrintStream(new ByteArrayOutputStream()));
		int port = ChannelsTest.freePort();
		runner.start(Runner.serverEntry("" + port, List.of("--secure", "--auth")), true, true);
		try {
			assertNotEquals("<ACK hi>\r\n", exchange(port, "expired"));
			// The server records the handshake error on its own thread, so the test waits for the
			// last error to mention NotAfter, the X.509 field that the expired validity violates.
			ChannelsTest.await(() -> String.valueOf(runner.in.getState().getLastError()).contains("NotAfter"), runner.in.getState().getLastError());
		} finally {
			runner.stop();
		}
	}
}
