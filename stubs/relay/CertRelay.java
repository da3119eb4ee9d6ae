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

import static standin.StandIn.bytes;
import static standin.StandIn.readFrame;
import static standin.StandIn.reply;
import static standin.StandIn.seed;
import static standin.StandIn.sequence;
import static standin.StandIn.string;
import static standin.StandIn.writeFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.Arrays;

import standin.TcpStandIn;

public class CertRelay extends TcpStandIn {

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

	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();

	public CertRelay() throws IOException {
		super(DATA_FILE, "relay", "certificate relay", "ectax.relay");
	}

	/** Points the app's relay address (AHFWDCE002) at this stand-in. */
	public CertRelay useForApp() {
		use();
		return this;
	}

	protected void serve(DataInputStream in, DataOutputStream out) throws Exception {
		writeFrame(out, answer(readFrame(in)));
	}

	/** Computes the answer to one framed message: an upload from CertUploader or a phone's download request. */
	byte[] answer(byte[] request) throws Exception {
		ASN1Sequence seq;
		try {
			seq = ASN1Sequence.getInstance(request);
		} catch (Exception e) {
			return textReply("badRequest");
		}
		if (seq.size() == 5 && "UPLOAD".equals(string(seq, 0))) {
			uploads.put(string(seq, 1), new Upload(string(seq, 2), bytes(seq, 3), bytes(seq, 4)));
			System.out.println("relay: upload stored for " + string(seq, 1));
			return textReply("uploaded");
		}
		if (seq.size() != 2) {
			return textReply("badRequest");
		}
		String hashedIdn = string(seq, 0);
		byte[] seed = bytes(seq, 1);
		Upload up = uploads.get(hashedIdn);
		if (up == null) {
			System.out.println("relay: nothing uploaded for " + hashedIdn);
			return textReply("notUploaded");
		}
		byte[] code = up.code.getBytes("US-ASCII");
		byte[] keyCert = sequence(new DEROctetString(up.key), new DEROctetString(up.cert));
		System.out.println("relay: certificate sent for " + hashedIdn);
		return reply("0", seed(Cipher.ENCRYPT_MODE, Arrays.concatenate(sha1(code, seed, 16), sha1(seed, code, 16)), keyCert));
	}

	/** The first n bytes of SHA1(a | b). */
	private static byte[] sha1(byte[] a, byte[] b, int n) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(a);
		md.update(b);
		return Arrays.copyOf(md.digest(), n);
	}

	public static void main(String[] args) throws Exception {
		new CertRelay().run(args);
	}
}
