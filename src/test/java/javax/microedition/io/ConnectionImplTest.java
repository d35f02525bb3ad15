/*
 * Checks the MIDP-style connection classes against servers started on the loopback address.
 * HttpConnectionImpl and HttpsConnectionImpl talk to the JDK's built-in HTTP server, and
 * SocketConnectionImpl talks to a plain ServerSocket. The echo handler writes back the request's
 * method, query and body, so each reply shows what the connection sent. Every server binds port 0
 * and the tests read the port it was given.
 */
package javax.microedition.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class ConnectionImplTest {
	/**
	 * Every server binds here, so no traffic leaves the machine.
	 */
	static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	// answers "<method> <query> <body>"
	static void serveEcho(HttpServer server) {
		// A missing query appears as "null" in the reply and a missing body as nothing; the
		// expected strings below depend on both.
		server.createContext("/echo", ex -> {
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			// A custom header lets the client's header reading be checked.
			ex.getResponseHeaders().add("X-Server", "local");
			// The length is always above zero because the method name is in it, so the server
			// sends a fixed-length response rather than chunks.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			// Closing the exchange ends the response so the client's read can finish.
			ex.close();
		});
		server.start();
	}

	static String body(HttpConnection con) throws Exception {
		try (DataInputStream in = con.openDataInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void httpGetsAndPostsToALocalServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(LOCAL, 0), 0);
		serveEcho(server);
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// The second argument is the MIDP Connector mode: 1 is READ, and the POST below uses
			// 3, READ_WRITE, because it also writes a body.
			HttpConnection get = new HttpConnectionImpl(url + "/echo?id=7", 1);
			assertEquals(200, get.getResponseCode());
			assertEquals("local", get.getHeaderField("X-Server"));
			// A GET has no body, so the reply ends with the separating space.
			assertEquals("GET id=7 ", body(get));
			get.close();

			HttpConnection post = new HttpConnectionImpl(url + "/echo", 3);
			post.setRequestMethod("POST");
			// Closing the output stream ends the body before the response code is asked for.
			try (OutputStream out = post.openOutputStream()) {
				out.write("score=12".getBytes("UTF-8"));
			}
			assertEquals(200, post.getResponseCode());
			assertEquals("POST null score=12", body(post));
			post.close();

			// An unknown path comes back as the server's 404 code, not as an exception.
			assertEquals(404, new HttpConnectionImpl(url + "/none", 1).getResponseCode());
			// With no port in the URL, getPort reports 80.
			assertEquals(80, new HttpConnectionImpl("http://127.0.0.1/echo", 1).getPort());
		} finally {
			// stop(0) stops the server without waiting for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void httpsTalksToALocalServerOnlyWhenItsCertificateIsTrusted() throws Exception {
		// a self-signed certificate for 127.0.0.1, made by the JDK's keytool
		File store = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
		// keytool comes from the running JDK's java.home. The IP address in the SAN entry is what
		// the connection's host name check matches, since the URL uses 127.0.0.1. The validity is
		// two days.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
				.inheritIO().start();
		// A non-zero exit stops the test here, before any server starts.
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			ks.load(in, "secret".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext serverTls = SSLContext.getInstance("TLS");
		// The server is given only key managers: it presents its certificate and checks none from
		// the client.
		serverTls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(LOCAL, 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
		serveEcho(server);
		String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/echo?id=9";
		// The platform's default factory is kept so the finally block can restore it; otherwise
		// later connections in this JVM would use the replaced one.
		SSLSocketFactory platform = HttpsURLConnection.getDefaultSSLSocketFactory();
		try {
			try {
				new HttpsConnectionImpl(url, 1).getResponseCode();
				fail("a certificate nobody vouches for is accepted");
			} catch (SSLException expected) {
			}
			// the device trusts that certificate (as when its owner installs it)
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A trust manager loaded from the same keystore accepts exactly this certificate.
			tmf.init(ks);
			SSLContext deviceTls = SSLContext.getInstance("TLS");
			deviceTls.init(null, tmf.getTrustManagers(), null);
			// HttpsConnectionImpl uses the default factory, as this check relies on, so replacing
			// it changes what the next connection accepts.
			HttpsURLConnection.setDefaultSSLSocketFactory(deviceTls.getSocketFactory());
			HttpsConnection con = new HttpsConnectionImpl(url, 1);
			assertEquals(200, con.getResponseCode());
			assertEquals("GET id=9 ", body(con));
			con.close();
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(platform);
			server.stop(0);
		}
	}

	@Test
	public void socketTalksToALocalServerWithItsOptions() throws Exception {
		// A backlog of 1 on the loopback address; the server takes the one connection made below.
		try (ServerSocket server = new ServerSocket(0, 1, LOCAL)) {
			Thread echo = new Thread(() -> {
				// Reads one UTF string, sends it back upper-cased and closes; any error just ends
				// the thread.
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					new DataOutputStream(s.getOutputStream()).writeUTF(in.readUTF().toUpperCase());
				} catch (Exception e) {
				}
			});
			echo.start();
			// Mode 3, READ_WRITE, because the test both writes and reads.
			SocketConnection con = new SocketConnectionImpl("socket://127.0.0.1:" + server.getLocalPort(), 3);
			assertEquals("127.0.0.1", con.getAddress());
			assertEquals(server.getLocalPort(), con.getPort());
			// The local port is one the system picked, so only that it is positive is checked.
			assertTrue(con.getLocalPort() > 0);

			// 0 no delay, 1 linger (seconds, 0 = off), 2 keep-alive, 3 and 4 buffer sizes
			con.setSocketOption((byte) 0, 1);
			assertEquals(1, con.getSocketOption((byte) 0));
			con.setSocketOption((byte) 2, 1);
			assertEquals(1, con.getSocketOption((byte) 2));
			con.setSocketOption((byte) 1, 5);
			assertEquals(5, con.getSocketOption((byte) 1));
			con.setSocketOption((byte) 1, 0);
			// Setting linger to 0 turns it off, and reading it then gives -1.
			assertEquals(-1, con.getSocketOption((byte) 1));
			con.setSocketOption((byte) 3, 16384);
			// Buffer sizes are requests the system may round up, hence the at-least checks.
			assertTrue(con.getSocketOption((byte) 3) >= 16384);
			con.setSocketOption((byte) 4, 16384);
			assertTrue(con.getSocketOption((byte) 4) >= 16384);
			// Codes outside 0..4, above and below, throw IllegalArgumentException on get and on
			// set.
			for (int bad : new int[] { 5, -1 }) {
				try {
					con.getSocketOption((byte) bad);
					fail();
				} catch (IllegalArgumentException expected) {
				}
				try {
					con.setSocketOption((byte) bad, 1);
					fail();
				} catch (IllegalArgumentException expected) {
				}
			}

			con.openDataOutputStream().writeUTF("ping");
			// writeUTF and readUTF put the string's length before its bytes, matching the echo
			// thread's own calls.
			assertEquals("PING", con.openDataInputStream().readUTF());
			con.close();
			// Waits at most two seconds for the echo thread to end.
			echo.join(2000);
		}
	}
}
