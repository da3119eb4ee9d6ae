/*
 * Walks RequestProcess through its three exchanges with an in-process AAPlusServer: device ID,
 * token, then verification. Each message is wrapped by MakeMessage under the server public key.
 * Each answer goes to the matching verify method. The token request needs the Base64 device ID and
 * the verify request needs the Base64 token, which fixes the order. The second test checks the
 * nonzero codes for a bad application ID, an altered answer, out-of-order calls and a mismatched
 * MakeMessage.
 */
package com.minevo.app.security.aaplus.message;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import aaplus.AAPlusServer;

/** The AAPlus messages, built by RequestProcess, carried by MakeMessage and answered by the stand-in. */
public class RequestProcessTest {

	private static AAPlusServer server;
	private static String appId;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AAPlusServer();
		// The application ID the server accepts; every make*Msg call below uses it.
		appId = server.applicationID();
	}

	/** One MakeMessage exchange; returns the answer's data, after checking its code is 0. */
	private static byte[] exchange(String endpoint, byte[] serverKey, byte[] payload) throws Exception {
		// The order is init, makeRequestData, then parseResponseData, each returning 0 on success;
		// the answer's text becomes the failure message for a nonzero response code.
		MakeMessage mm = new MakeMessage();
		assertEquals(0, mm.init(serverKey));
		assertEquals(0, mm.makeRequestData(payload));
		assertEquals(0, mm.parseResponseData(server.answer(endpoint, mm.getRequestData())));
		assertEquals(new String(mm.getResData()), 0, mm.getResCode());
		return mm.getResData();
	}

	@Test
	public void deviceRegistrationTokenAndVerification() throws Exception {
		RequestProcess rp = new RequestProcess("Android", "15", "device-0001", "user-0001");
		assertEquals(0, rp.makeDeviceIDMsg(appId));
		byte[] deviceId = exchange("device", rp.getServerPublicKey(), rp.getRequestMessage());
		assertEquals(0, rp.verifyDeviceID(deviceId));

		assertEquals(0, rp.makeTokenMsg(appId, Base64.getEncoder().encodeToString(deviceId)));
		byte[] token = exchange("token", rp.getServerPublicKey(), rp.getRequestMessage());
		assertEquals(0, rp.verifyToken(token));

		assertEquals(0, rp.makeVerifyMsg(appId, Base64.getEncoder().encodeToString(token)));
		byte[] nonce = exchange("verify", rp.getServerPublicKey(), rp.getRequestMessage());
		assertEquals(0, rp.verifyServer(nonce));
	}

	@Test
	public void badInputGivesItsErrorCode() throws Exception {
		RequestProcess rp = new RequestProcess("Android", "15", "device-0002", "user-0002");
		// An ID the server does not know gives 66, and the same RequestProcess can still build a
		// valid message afterwards.
		assertEquals(66, rp.makeDeviceIDMsg(Base64.getEncoder().encodeToString("garbage".getBytes())));
		assertEquals(0, rp.makeDeviceIDMsg(appId));
		byte[] deviceId = exchange("device", rp.getServerPublicKey(), rp.getRequestMessage());
		// Flipping the last bit of the answer makes its signature check fail with 63.
		deviceId[deviceId.length - 1] ^= 1;
		assertEquals(63, rp.verifyDeviceID(deviceId)); // signature no longer matches
		assertEquals(69, rp.verifyServer(new byte[20])); // no token requested yet

		// A MessageBase with no items is refused by fromASN1Object with 2.
		assertEquals(2, new TokenRequest().fromASN1Object(new MessageBase().toASN1Object())); // no items

		MakeMessage mm = new MakeMessage();
		assertEquals(0, mm.init(rp.getServerPublicKey()));
		assertEquals(0, mm.makeRequestData(rp.getRequestMessage()));
		byte[] answer = server.answer("device", mm.getRequestData());
		// A second MakeMessage set up with the same server key still cannot parse mm's answer
		// (61), so each instance must parse the answer to its own request.
		MakeMessage other = new MakeMessage();
		assertEquals(0, other.init(rp.getServerPublicKey()));
		assertEquals(61, other.parseResponseData(answer)); // another key: nothing to parse
		assertEquals(59, mm.parseResponseData(new MessageBase().toASN1Object())); // no encrypted item
	}
}
