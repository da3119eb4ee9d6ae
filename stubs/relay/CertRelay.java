/*
 * Replaces: the certificate relay ("roaming") server that AHFWDCE002 names as www.certserver.example:9010.
 * Stand-in for runs and tests: a TCP server speaking the DownloadMessage protocol (4-byte big-endian length, then DER).
 * It keeps the uploads in memory (see CertUploader), answers a download request
 * SEQUENCE { OCTET STRING base64(SHA1(IDN)), OCTET STRING seed(20) } with SEQUENCE { "0", SEED/CBC/PKCS5 of
 * SEQUENCE { signPri.key, signCert.der } } under key SHA1(code8 | seed)[0..16] and IV SHA1(seed | code8)[0..16], where
 * code8 is the 8-digit code given with the upload; otherwise with a non-zero status and its text (relay.properties).
 * The request does not carry the phone's code: a wrong code shows only in the phone's failing decryption.
 * Start: java ... relay.CertRelay [port]   (default: relay.properties), or in-process with
 * new CertRelay().start(0) and useForApp(), which points the app's setting (ectax.relay.host, ectax.relay.port) at it.
 */
package relay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertRelay {

	/** What was uploaded for one hashed IDN. */
	static class Upload {
		final String code;
		final byte[] key;
		final byte[] cert;

		Upload(String code, byte[] key, byte[] cert) {
			this.code = code;
			this.key = key;
			this.cert = cert;
		}
	}

	/** Its data file: port, and the status and text of the answers that carry no certificate. */
	static final String DATA_FILE = "stubs/relay/relay.properties";

	private final Properties data = new Properties();
	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	private ServerSocket server;

	public CertRelay() throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8")) {
			data.load(in);
		}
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
							System.out.println("relay: " + e);
						}
					}
				}
			}
		}, "cert-relay");
		t.setDaemon(true);
		t.start();
		System.out.println("relay: certificate relay listening on port " + server.getLocalPort());
		return server.getLocalPort();
	}

	/** Points the app's relay address (AHFWDCE002) at this stand-in. */
	public CertRelay useForApp() {
		System.setProperty("ectax.relay.host", "127.0.0.1");
		System.setProperty("ectax.relay.port", Integer.toString(server.getLocalPort()));
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		System.clearProperty("ectax.relay.host");
		System.clearProperty("ectax.relay.port");
		server.close();
	}

	private void serve(Socket s) throws Exception {
		DataInputStream in = new DataInputStream(s.getInputStream());
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		int len = in.readInt();
		byte[] request = new byte[len];
		in.readFully(request);
		byte[] response = answer(request);
		out.writeInt(response.length);
		out.write(response);
		out.flush();
	}

	/** Computes the answer to one framed message: an upload from CertUploader or a phone's download request. */
	byte[] answer(byte[] request) throws Exception {
		ASN1Sequence seq;
		try {
			seq = ASN1Sequence.getInstance(request);
		} catch (Exception e) {
			return reply("9", text("text.badRequest", "Bad request"));
		}
		if (seq.size() == 5 && "UPLOAD".equals(string(seq, 0))) {
			uploads.put(string(seq, 1), new Upload(string(seq, 2), bytes(seq, 3), bytes(seq, 4)));
			System.out.println("relay: upload stored for " + string(seq, 1));
			return reply("0", text("text.uploaded", "Uploaded"));
		}
		if (seq.size() != 2) {
			return reply("9", text("text.badRequest", "Bad request"));
		}
		String hashedIdn = string(seq, 0);
		byte[] seed = bytes(seq, 1);
		Upload up = uploads.get(hashedIdn);
		if (up == null) {
			System.out.println("relay: nothing uploaded for " + hashedIdn);
			return reply(text("status.notUploaded", "1"), text("text.notUploaded", "Nothing uploaded"));
		}
		byte[] code = up.code.getBytes("US-ASCII");
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha1(code, seed, 16), "SEED"),
				new IvParameterSpec(sha1(seed, code, 16)));
		byte[] keyCert = sequence(new DEROctetString(up.key), new DEROctetString(up.cert));
		System.out.println("relay: certificate sent for " + hashedIdn);
		return sequence(new DEROctetString("0".getBytes("US-ASCII")), new DEROctetString(c.doFinal(keyCert)));
	}

	private String text(String key, String dflt) {
		return data.getProperty(key, dflt);
	}

	private static byte[] reply(String status, String text) throws Exception {
		return sequence(new DEROctetString(status.getBytes("US-ASCII")), new DEROctetString(text.getBytes("UTF-8")));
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

	/** The first n bytes of SHA1(a | b). */
	private static byte[] sha1(byte[] a, byte[] b, int n) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(a);
		md.update(b);
		byte[] r = new byte[n];
		System.arraycopy(md.digest(), 0, r, 0, n);
		return r;
	}

	public static void main(String[] args) throws Exception {
		CertRelay relay = new CertRelay();
		relay.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(relay.text("port", "9010")));
		Thread.currentThread().join();
	}
}
