/*
 * Replaces: the AAPlus device/app token server that the aaplus messages (MakeMessage, RequestProcess) talk to.
 * Stand-in for runs and tests, in-process (the code leaves the transport to its caller): it issues the signed
 * ApplicationID that the app ships with, and answers MakeMessage requests at three endpoints:
 *   "device"  a DeviceRegist          -> the DeviceID, its ReqDeviceIDInfo signed with the server key;
 *   "token"   a TokenRequest          -> an AuthToken for a registered device, carrying the client's encrypted nonce;
 *   "verify"  the Base64 AuthToken    -> the client nonce, decrypted from the token, as proof of the server key.
 * Request: SEQUENCE { "SEED-CBC-128", RSA(server key, key16 | iv16), SEED/CBC/PKCS5 of SEQUENCE { nonce20, payload } };
 * answer: SEQUENCE { SEED/CBC/PKCS5 of SEQUENCE { nonce20, code, data } } under the same key. Signatures are
 * SHA1withRSA. It keeps the registered devices in memory and starts from aaplus.properties; its RSA key is made at start.
 */
package aaplus;

import static standin.StandIn.bytes;
import static standin.StandIn.rsaDecrypt;
import static standin.StandIn.seed;
import static standin.StandIn.sequence;
import static standin.StandIn.string;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

import com.minevo.app.security.aaplus.message.ApplicationID;
import com.minevo.app.security.aaplus.message.ApplicationInfo;
import com.minevo.app.security.aaplus.message.AuthToken;
import com.minevo.app.security.aaplus.message.AuthTokenInfo;
import com.minevo.app.security.aaplus.message.DeviceID;
import com.minevo.app.security.aaplus.message.DeviceRegist;
import com.minevo.app.security.aaplus.message.ReqDeviceIDInfo;
import com.minevo.app.security.aaplus.message.TokenRequest;

import standin.StandIn;

public class AAPlusServer {

	static final String DATA_FILE = "stubs/aaplus/aaplus.properties";
	static final String TIME = "yyyyMMddHHmmss";

	private final Properties data;
	private final KeyPair keys;
	private final SecureRandom random = new SecureRandom();
	/** Registered devices: deviceUniqueInfo -> its ReqDeviceIDInfo. */
	private final Map<String, ReqDeviceIDInfo> devices = new ConcurrentHashMap<String, ReqDeviceIDInfo>();

	/** A refusal: the code from the data file. */
	static class Refusal extends Exception {
		Refusal(String what) {
			super(what);
		}
	}

	public AAPlusServer() throws Exception {
		data = StandIn.load(DATA_FILE);
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		keys = g.generateKeyPair();
	}

	/** The ApplicationID (Base64) that the app is issued: its ApplicationInfo with the server key, signed. */
	public String applicationID() throws Exception {
		ApplicationInfo info = new ApplicationInfo();
		info.setServiceName(data.getProperty("serviceName"));
		info.setPackageName(data.getProperty("packageName"));
		info.setGenerationDate(new SimpleDateFormat(TIME).format(new Date()));
		info.setAaplusUrl(data.getProperty("aaplusUrl"));
		info.setAaplusPublickey(keys.getPublic().getEncoded());
		info.setDescription(data.getProperty("description"));
		ApplicationID id = new ApplicationID();
		id.setApplicationInfo(info);
		id.setSignature(sign(info.toASN1Object()));
		return Base64.getEncoder().encodeToString(id.toASN1Object());
	}

	/** Answers one MakeMessage request sent to an endpoint ("device", "token" or "verify"). */
	public byte[] answer(String endpoint, byte[] requestData) throws Exception {
		ASN1Sequence outer = ASN1Sequence.getInstance(requestData);
		if (outer.size() != 3 || !"SEED-CBC-128".equals(string(outer, 0))) {
			throw new IOException("not a SEED-CBC-128 request");
		}
		byte[] keyIv = rsaDecrypt(keys.getPrivate(), bytes(outer, 1));
		ASN1Sequence inner = ASN1Sequence.getInstance(seed(Cipher.DECRYPT_MODE, keyIv, bytes(outer, 2)));
		byte[] nonce = bytes(inner, 0);
		byte[] payload = bytes(inner, 1);
		String code = data.getProperty("code.ok");
		byte[] result;
		try {
			if ("device".equals(endpoint)) {
				result = device(payload);
			} else if ("token".equals(endpoint)) {
				result = token(payload);
			} else {
				result = verify(payload);
			}
		} catch (Refusal r) {
			code = data.getProperty("code." + r.getMessage());
			result = r.getMessage().getBytes("UTF-8");
		}
		byte[] reply = sequence(new DEROctetString(nonce), new DEROctetString(code.getBytes("US-ASCII")),
				new DEROctetString(result));
		return sequence(new DEROctetString(seed(Cipher.ENCRYPT_MODE, keyIv, reply)));
	}

	private byte[] device(byte[] payload) throws Exception {
		DeviceRegist regist = new DeviceRegist();
		if (regist.fromASN1Object(payload) != 0) {
			throw new Refusal("badRequest");
		}
		ReqDeviceIDInfo info = regist.getReqDeviceIDInfo();
		devices.put(info.getDeviceUniqueInfo(), info);
		DeviceID id = new DeviceID();
		id.setReqDeviceIDInfo(info);
		id.setSignature(sign(info.toASN1Object()));
		return id.toASN1Object();
	}

	private byte[] token(byte[] payload) throws Exception {
		TokenRequest request = new TokenRequest();
		if (request.fromASN1Object(payload) != 0) {
			throw new Refusal("badRequest");
		}
		ApplicationInfo app = request.getApplicationID().getApplicationInfo();
		ReqDeviceIDInfo device = request.getDeviceID().getReqDeviceIDInfo();
		if (!verify(app.toASN1Object(), request.getApplicationID().getSignature())
				|| !verify(device.toASN1Object(), request.getDeviceID().getSignature())) {
			throw new Refusal("badSignature");
		}
		if (!devices.containsKey(device.getDeviceUniqueInfo())) {
			throw new Refusal("unknownDevice");
		}
		byte[] serverNonce = new byte[20];
		random.nextBytes(serverNonce);
		AuthTokenInfo info = new AuthTokenInfo();
		info.setServiceName(app.getServiceName());
		info.setPackageName(app.getPackageName());
		info.setDeviceType(request.getDeviceType());
		info.setAPPHash(data.getProperty("appHash"));
		info.setAPPLen(data.getProperty("appLen"));
		info.setDeviceUniqueInfo(device.getDeviceUniqueInfo());
		info.setDeviceUserInfo(device.getDeviceUserInfo());
		info.setServerNonce(Base64.getEncoder().encodeToString(serverNonce));
		info.setEncClientNonce(request.getEncClientNonce());
		long days = Long.parseLong(data.getProperty("tokenDays"));
		info.setNotAfter(new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + days * 86400000L)));
		AuthToken token = new AuthToken();
		token.setAuthTokenInfo(info);
		token.setSignature(sign(info.toASN1Object()));
		return token.toASN1Object();
	}

	private byte[] verify(byte[] payload) throws Exception {
		AuthToken token = new AuthToken();
		if (token.fromASN1Object(Base64.getMimeDecoder().decode(payload)) != 0) {
			throw new Refusal("badRequest");
		}
		AuthTokenInfo info = token.getAuthTokenInfo();
		if (!verify(info.toASN1Object(), token.getSignature())) {
			throw new Refusal("badSignature");
		}
		if (info.getNotAfter().compareTo(new SimpleDateFormat(TIME).format(new Date())) < 0) {
			throw new Refusal("expired");
		}
		return rsaDecrypt(keys.getPrivate(), info.getEncClientNonce());
	}

	private byte[] sign(byte[] tbs) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keys.getPrivate());
		s.update(tbs);
		return s.sign();
	}

	private boolean verify(byte[] tbs, byte[] signature) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(keys.getPublic());
		s.update(tbs);
		return signature != null && s.verify(signature);
	}
}
