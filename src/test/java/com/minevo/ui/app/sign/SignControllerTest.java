/*
 * Drives one signing request through three routes (the certificate list started by
 * SignController.sign, the CertInfo screen, and SignController.signDirect) and checks that each
 * route returns the same kind of result. The machinePaths rule holds the lock and empties
 * /sdcard/NPKI, and then placeCertificate installs the test certificate, so every route finds
 * exactly one certificate under CN. Robolectric only records started activities, so the test
 * builds each captured intent's activity itself and feeds the keypad's result back with
 * receiveResult. assertSignedDataAndRvalue decodes each result and verifies its RSA signature by
 * hand against stubs/cert/signCert.der.
 */
package com.minevo.ui.app.sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minevo.cert.one.CertItem;
import com.minevo.cert.one.CertStatics;
import com.minevo.ui.app.CertInfo;
import com.minevo.ui.app.CertListForSign;
import com.minevo.util.TestNpki;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.crypto.Cipher;

/** Signing through SignController.sign and CertListForSign, CertInfo, and SignController.signDirect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignControllerTest {

	/**
	 * Matches the directory name that TestNpki.install creates, so the certificate lookups in
	 * sign, getCertInfoList and signDirect all find the installed certificate.
	 */
	static final String CN = "TestUser()0012345678";
	/**
	 * The content that is signed; assertSignedDataAndRvalue requires these exact bytes to come
	 * back as the SignedData's encapsulated content.
	 */
	static final byte[] DATA = "tax invoice 2026-0001".getBytes();
	@Rule
	public TestRule npki = TestNpki.machinePaths();

	/**
	 * Installs the certificate for each test so that each test starts with a freshly copied
	 * signCert.der and signPri.key.
	 */
	@Before
	public void placeCertificate() throws Exception {
		TestNpki.install();
	}

	@Test
	public void signThroughTheListTheInfoScreenAndDirectly() throws Exception {
		// A plain activity that hosts sign and signDirect; it only needs a context and a place to
		// record the activity it starts.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The request code 5 must reach startActivityForResult unchanged, which the next assertion
		// checks on the recorded intent.
		new SignController().sign(host, "SHA256withRSA", DATA, CN, 5);
		ShadowActivity.IntentForResult toList = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(5, toList.requestCode);

		// The list screen is built from the captured intent, so it receives the same algorithm,
		// data and CN extras that sign put there.
		CertListForSign list = Robolectric.buildActivity(CertListForSign.class, toList.intent).setup().get();
		// Position 0 is the only certificate installed; clicking it makes the list start the
		// keypad for a password.
		shadowOf(TestNpki.listView(list.getWindow().getDecorView())).performItemClick(0);
		ShadowActivity.IntentForResult keypad = shadowOf(list).getNextStartedActivityForResult();
		// typeOnKeyPad builds the keypad from the captured intent and types the password, and
		// receiveResult hands that result to the list's onActivityResult, which signs and sets the
		// list's own result.
		shadowOf(list).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, TestNpki.password()));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertSignedDataAndRvalue(shadowOf(list).getResultIntent().getByteArrayExtra("SIGNED_AND_RVALUE"));

		// Fills items with the installed certificate for CN; items.get(0) then throws if the
		// lookup found nothing.
		ArrayList<CertItem> items = new ArrayList<CertItem>();
		CertStatics.getCertInfoList(items, CN);
		// CertInfo is started directly with the extras that the list route supplies itself: the
		// chosen item, the data and the algorithm.
		CertInfo info = Robolectric.buildActivity(CertInfo.class, new Intent().putExtra("CERT_ITEM", items.get(0))
				.putExtra("TOBE_SIGN", DATA).putExtra("SIGN_ALG", "SHA256withRSA")).setup().get();
		// button matches only a shown Button whose text equals this label exactly, so changing the
		// screen's label breaks this step.
		TestNpki.button(info.getWindow().getDecorView(), "비밀번호 입력").performClick();
		keypad = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, TestNpki.password()));
		assertSignedDataAndRvalue(shadowOf(info).getResultIntent().getByteArrayExtra("SIGNED_AND_RVALUE"));

		// signDirect takes the password as an argument and returns the same two-part encoding
		// without any screen.
		assertSignedDataAndRvalue(SignController.signDirect(host, "SHA256withRSA", DATA, CN, TestNpki.password()));
		// A wrong password returns the single byte "3" instead of the signed structure.
		assertArrayEquals("3".getBytes(), SignController.signDirect(host, "SHA256withRSA", DATA, CN, "wrong"));
		// An unknown CN returns the single byte "1", so the certificate lookup fails before any
		// password check.
		assertArrayEquals("1".getBytes(), SignController.signDirect(host, "SHA256withRSA", DATA, "Nobody", TestNpki.password()));
	}

	/**
	 * A SEQUENCE of two OCTET STRINGs: a SignedData of DATA whose signature the certificate's key verifies, and the R
	 * value. Read with Bouncy Castle's ASN.1 classes: the library's own SignedData parser loads its element classes
	 * through the system class loader, which under Robolectric is not the loader of the library.
	 */
	static void assertSignedDataAndRvalue(byte[] signedAndRvalue) throws Exception {
		// Element 0 wraps the SignedData and element 1 wraps the R value; only the R value's
		// presence is checked, not its content.
		ASN1Sequence seq = ASN1Sequence.getInstance(signedAndRvalue);
		assertTrue(ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets().length > 0);
		// The SignedData is encoded inside an OCTET STRING, so its octets are unwrapped before
		// they are parsed.
		SignedData sd = SignedData.getInstance(ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets());
		assertArrayEquals(DATA, ASN1OctetString.getInstance(sd.getContentInfo().getContent()).getOctets());
		// Only the first signer is checked; the routes above produce a single signer.
		SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
		// With signed attributes, the RSA signature covers the DER encoding of the attribute set
		// rather than the content itself; without them, it covers DATA directly.
		byte[] signed = si.getAuthenticatedAttributes() == null ? DATA : si.getAuthenticatedAttributes().getEncoded("DER");
		// PKCS#1 v1.5 decryption with the public key recovers the DigestInfo that was signed, so
		// the signature can be checked without the library's verifier.
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, CertificateFactory.getInstance("X.509")
				.generateCertificate(new FileInputStream("stubs/cert/signCert.der")).getPublicKey());
		DigestInfo digestInfo = DigestInfo.getInstance(rsa.doFinal(si.getEncryptedDigest().getOctets()));
		// The digest is recomputed with the algorithm named by the signer's OID and must equal the
		// digest inside the recovered DigestInfo.
		assertArrayEquals(MessageDigest.getInstance(si.getDigestAlgorithm().getAlgorithm().getId()).digest(signed),
				digestInfo.getDigest());
	}
}
