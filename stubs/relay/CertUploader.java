/*
 * Replaces: the PC-side uploader that puts a certificate and its private key on the certificate relay, under the
 * user's IDN and the 8-digit code that the phone shows (RoamingKeyCert), for the phone to fetch.
 * Stand-in for runs and tests: it sends CertRelay one framed message
 * SEQUENCE { "UPLOAD", base64(SHA1(IDN)), code, signPri.key, signCert.der } and prints the relay's answer.
 * Run: java ... relay.CertUploader <IDN> <code> [signCert.der signPri.key]   (default: the test certificate in
 * stubs/cert/); the relay is at -Dectax.relay.host (default 127.0.0.1) and -Dectax.relay.port (default 9010).
 */
package relay;

import static standin.StandIn.readFrame;
import static standin.StandIn.sequence;
import static standin.StandIn.string;
import static standin.StandIn.writeFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

public class CertUploader {

	public static final String TEST_CERT = "stubs/cert/signCert.der";
	public static final String TEST_KEY = "stubs/cert/signPri.key";

	/** Uploads the certificate and key files for the IDN and code; returns the relay's text. */
	public static String upload(String host, int port, String idn, String code, String certFile, String keyFile)
			throws Exception {
		String hashedIdn = Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-1").digest(idn.getBytes("US-ASCII")));
		byte[] message = sequence(
				new DEROctetString("UPLOAD".getBytes("US-ASCII")),
				new DEROctetString(hashedIdn.getBytes("US-ASCII")),
				new DEROctetString(code.getBytes("US-ASCII")),
				new DEROctetString(Files.readAllBytes(Paths.get(keyFile))),
				new DEROctetString(Files.readAllBytes(Paths.get(certFile))));
		try (Socket s = new Socket(host, port)) {
			writeFrame(new DataOutputStream(s.getOutputStream()), message);
			ASN1Sequence seq = ASN1Sequence.getInstance(readFrame(new DataInputStream(s.getInputStream())));
			String status = string(seq, 0);
			String text = string(seq, 1);
			if (!"0".equals(status)) {
				throw new Exception("relay refused the upload (" + status + "): " + text);
			}
			return text;
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: CertUploader <IDN> <code> [signCert.der signPri.key]");
			System.exit(2);
		}
		String host = System.getProperty("ectax.relay.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("ectax.relay.port", "9010"));
		System.out.println(upload(host, port, args[0], args[1], args.length == 4 ? args[2] : TEST_CERT,
				args.length == 4 ? args[3] : TEST_KEY));
	}
}
