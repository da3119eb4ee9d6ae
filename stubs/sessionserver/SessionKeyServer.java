/*
 * Replaces: the session-key server that SessionManager.main names as 192.168.0.16:9020.
 * Stand-in for runs and tests: a TCP server speaking the RegistMessage protocol (4-byte big-endian length, then the
 * message), one exchange of two messages per connection:
 *  1. SEQUENCE { "A", "REQ CERT" }  ->  SEQUENCE { "0", SEQUENCE { certLength, serverCert.der, HmacSHA1(certificate) } },
 *     the MAC keyed with the password it shares with RegistMessage;
 *  2. RSA(PKCS#1, the certificate's key) of SEQUENCE { certLength, vid, sessionNonce(16), registNonce(16) }
 *     ->  SEQUENCE { "0", SEED/CBC/PKCS5 of the vid under key sessionNonce and IV registNonce }, the pair then being
 *     that VID's session key.
 * Anything else gets a non-zero status and its text (sessionserver.properties). It keeps the registered session keys
 * in memory. Start: java ... sessionserver.SessionKeyServer [port]   (default: sessionserver.properties), or
 * in-process with new SessionKeyServer().start(0) and useForMain(), which points SessionManager.main's setting
 * (ectax.session.host, ectax.session.port) at it.
 */
package sessionserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SessionKeyServer {

	static final String DIR = "stubs/sessionserver/";
	static final String DATA_FILE = DIR + "sessionserver.properties";

	private final Properties data = new Properties();
	private final byte[] cert;
	private final PrivateKey key;
	/** Registered session keys: vid -> key (16) | iv (16). */
	private final Map<String, byte[]> sessions = new ConcurrentHashMap<String, byte[]>();
	private ServerSocket server;

	public SessionKeyServer() throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8")) {
			data.load(in);
		}
		cert = Files.readAllBytes(Paths.get(DIR + "serverCert.der"));
		key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(DIR + "serverKey.der"))));
	}

	/** Starts listening on the port (0 = any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						s.setSoTimeout(30000);
						serve(s);
					} catch (Exception e) {
						if (!server.isClosed()) {
							System.out.println("sessionserver: " + e);
						}
					}
				}
			}
		}, "session-key-server");
		t.setDaemon(true);
		t.start();
		System.out.println("sessionserver: session-key server listening on port " + server.getLocalPort());
		return server.getLocalPort();
	}

	/** Points SessionManager.main's server address at this stand-in. */
	public SessionKeyServer useForMain() {
		System.setProperty("ectax.session.host", "127.0.0.1");
		System.setProperty("ectax.session.port", Integer.toString(server.getLocalPort()));
		return this;
	}

	public void stop() throws IOException {
		System.clearProperty("ectax.session.host");
		System.clearProperty("ectax.session.port");
		server.close();
	}

	/** The session key (16) | IV (16) registered for a VID, or null. */
	public byte[] sessionKey(String vid) {
		return sessions.get(vid);
	}

	private void serve(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		boolean certSent = false;
		while (true) {
			byte[] request;
			try {
				request = new byte[in.readInt()];
			} catch (EOFException e) {
				return;
			}
			in.readFully(request);
			byte[] response;
			if (isCertRequest(request)) {
				response = certAnswer();
				certSent = true;
			} else if (certSent) {
				response = keyAnswer(request);
			} else {
				response = refusal("badRequest");
			}
			out.writeInt(response.length);
			out.write(response);
			out.flush();
		}
	}

	private static boolean isCertRequest(byte[] request) {
		try {
			ASN1Sequence seq = ASN1Sequence.getInstance(request);
			return seq.size() == 2 && "A".equals(string(seq, 0)) && "REQ CERT".equals(string(seq, 1));
		} catch (Exception e) {
			return false;
		}
	}

	private byte[] certAnswer() throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(data.getProperty("mac.password").getBytes("ISO-8859-1"), "HmacSHA1"));
		byte[] body = sequence(new DEROctetString(certLength()), new DEROctetString(cert),
				new DEROctetString(mac.doFinal(cert)));
		System.out.println("sessionserver: certificate sent");
		return sequence(new DEROctetString("0".getBytes("US-ASCII")), new DEROctetString(body));
	}

	/** Opens the RSA-wrapped request, registers the nonces as the VID's session key and proves it with SEED(vid). */
	private byte[] keyAnswer(byte[] request) throws Exception {
		ASN1Sequence seq;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, key);
			seq = ASN1Sequence.getInstance(rsa.doFinal(request));
		} catch (Exception e) {
			return refusal("badKeyRequest");
		}
		if (seq.size() != 4 || !Arrays.equals(bytes(seq, 0), certLength()) || bytes(seq, 2).length != 16
				|| bytes(seq, 3).length != 16) {
			return refusal("badKeyRequest");
		}
		String vid = string(seq, 1);
		if (!Arrays.asList(data.getProperty("vids", "").split(",")).contains(vid)) {
			return refusal("unknownVid");
		}
		byte[] keyIv = new byte[32];
		System.arraycopy(bytes(seq, 2), 0, keyIv, 0, 16);
		System.arraycopy(bytes(seq, 3), 0, keyIv, 16, 16);
		sessions.put(vid, keyIv);
		System.out.println("sessionserver: session key registered for " + vid);
		return sequence(new DEROctetString("0".getBytes("US-ASCII")), new DEROctetString(seed(Cipher.ENCRYPT_MODE, vid, vid.getBytes("UTF-8"))));
	}

	/** SEED/CBC/PKCS5 under the session key registered for the VID. */
	public byte[] seed(int mode, String vid, byte[] input) throws Exception {
		byte[] keyIv = sessions.get(vid);
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		c.init(mode, new SecretKeySpec(keyIv, 0, 16, "SEED"), new IvParameterSpec(keyIv, 16, 16));
		return c.doFinal(input);
	}

	private byte[] certLength() throws IOException {
		return Integer.toString(cert.length).getBytes("US-ASCII");
	}

	private byte[] refusal(String what) throws Exception {
		return sequence(new DEROctetString(data.getProperty("status." + what, "9").getBytes("US-ASCII")),
				new DEROctetString(data.getProperty("text." + what, what).getBytes("UTF-8")));
	}

	private static byte[] sequence(ASN1Encodable... items) throws IOException {
		return new DERSequence(items).getEncoded();
	}

	private static byte[] bytes(ASN1Sequence seq, int i) {
		return ASN1OctetString.getInstance(seq.getObjectAt(i)).getOctets();
	}

	private static String string(ASN1Sequence seq, int i) throws IOException {
		return new String(bytes(seq, i), "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		SessionKeyServer s = new SessionKeyServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(s.data.getProperty("port", "9020")));
		Thread.currentThread().join();
	}
}
