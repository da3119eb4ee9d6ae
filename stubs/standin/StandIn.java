/*
 * Part of the stand-ins for the outside servers (AAPlusServer, CertRelay with CertUploader, SessionKeyServer): what
 * they share. Each starts from a properties file of its own; they speak DER sequences of octet strings, open what is
 * RSA-encrypted for them (PKCS#1) and use SEED/CBC/PKCS5 under the keys they are sent; the TCP ones frame each message
 * with its 4-byte big-endian length.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class StandIn {

	private StandIn() {
	}

	/** A stand-in's data file (UTF-8). */
	public static Properties load(String file) throws IOException {
		Properties data = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		return data;
	}

	public static byte[] sequence(ASN1Encodable... items) throws IOException {
		return new DERSequence(items).getEncoded();
	}

	/** SEQUENCE { status, data }, the answer of the relay and the session-key server. */
	public static byte[] reply(String status, byte[] data) throws IOException {
		return sequence(new DEROctetString(status.getBytes(StandardCharsets.US_ASCII)), new DEROctetString(data));
	}

	/** The octets of item i. */
	public static byte[] bytes(ASN1Sequence seq, int i) {
		return ASN1OctetString.getInstance(seq.getObjectAt(i)).getOctets();
	}

	public static String string(ASN1Sequence seq, int i) {
		return new String(bytes(seq, i), StandardCharsets.UTF_8);
	}

	/** SEED/CBC/PKCS5 with key = keyIv[0..16], IV = keyIv[16..32]. */
	public static byte[] seed(int mode, byte[] keyIv, byte[] input) throws Exception {
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		c.init(mode, new SecretKeySpec(keyIv, 0, 16, "SEED"), new IvParameterSpec(keyIv, 16, 16));
		return c.doFinal(input);
	}

	/** Opens what was RSA-encrypted (PKCS#1) for the stand-in's key. */
	public static byte[] rsaDecrypt(PrivateKey key, byte[] input) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, key);
		return rsa.doFinal(input);
	}

	/** One message: its 4-byte big-endian length, then its bytes. */
	public static byte[] readFrame(DataInputStream in) throws IOException {
		byte[] message = new byte[in.readInt()];
		in.readFully(message);
		return message;
	}

	public static void writeFrame(DataOutputStream out, byte[] message) throws IOException {
		out.writeInt(message.length);
		out.write(message);
		out.flush();
	}
}
