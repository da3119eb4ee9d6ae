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

import static standin.StandIn.bytes;
import static standin.StandIn.readFrame;
import static standin.StandIn.reply;
import static standin.StandIn.rsaDecrypt;
import static standin.StandIn.sequence;
import static standin.StandIn.string;
import static standin.StandIn.writeFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.Arrays;

import standin.StandIn;
import standin.TcpStandIn;

public class SessionKeyServer extends TcpStandIn {

	static final String DIR = "stubs/sessionserver/";
	static final String DATA_FILE = DIR + "sessionserver.properties";

	private final byte[] cert;
	private final PrivateKey key;
	/** Registered session keys: vid -> key (16) | iv (16). */
	private final Map<String, byte[]> sessions = new ConcurrentHashMap<String, byte[]>();

	public SessionKeyServer() throws Exception {
		super(DATA_FILE, "sessionserver", "session-key server", "ectax.session");
		cert = Files.readAllBytes(Paths.get(DIR + "serverCert.der"));
		key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(DIR + "serverKey.der"))));
	}

	/** Points SessionManager.main's server address at this stand-in. */
	public SessionKeyServer useForMain() {
		use();
		return this;
	}

	protected void serve(DataInputStream in, DataOutputStream out) throws Exception {
		boolean certSent = false;
		while (true) {
			byte[] request;
			try {
				request = readFrame(in);
			} catch (EOFException e) {
				return;
			}
			byte[] response;
			if (isCertRequest(request)) {
				response = certAnswer();
				certSent = true;
			} else if (certSent) {
				response = keyAnswer(request);
			} else {
				response = textReply("badRequest");
			}
			writeFrame(out, response);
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
		return reply("0", body);
	}

	/** Opens the RSA-wrapped request, registers the nonces as the VID's session key and proves it with SEED(vid). */
	private byte[] keyAnswer(byte[] request) throws Exception {
		ASN1Sequence seq;
		try {
			seq = ASN1Sequence.getInstance(rsaDecrypt(key, request));
		} catch (Exception e) {
			return textReply("badKeyRequest");
		}
		if (seq.size() != 4 || !Arrays.areEqual(bytes(seq, 0), certLength()) || bytes(seq, 2).length != 16
				|| bytes(seq, 3).length != 16) {
			return textReply("badKeyRequest");
		}
		String vid = string(seq, 1);
		if (!List.of(data.getProperty("vids", "").split(",")).contains(vid)) {
			return textReply("unknownVid");
		}
		sessions.put(vid, Arrays.concatenate(bytes(seq, 2), bytes(seq, 3)));
		System.out.println("sessionserver: session key registered for " + vid);
		return reply("0", seed(Cipher.ENCRYPT_MODE, vid, vid.getBytes("UTF-8")));
	}

	/** SEED/CBC/PKCS5 under the session key registered for the VID. */
	public byte[] seed(int mode, String vid, byte[] input) throws Exception {
		return StandIn.seed(mode, sessions.get(vid), input);
	}

	private byte[] certLength() throws Exception {
		return Integer.toString(cert.length).getBytes("US-ASCII");
	}

	public static void main(String[] args) throws Exception {
		new SessionKeyServer().run(args);
	}
}
