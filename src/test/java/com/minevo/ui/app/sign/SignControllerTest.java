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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** C9: signing through SignController.sign and CertListForSign, CertInfo, and SignController.signDirect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignControllerTest {

	static final String CN = "TestUser()0012345678";
	static final byte[] DATA = "tax invoice 2026-0001".getBytes();

	@Before
	public void placeCertificate() throws Exception {
		TestNpki.install();
	}

	@After
	public void clear() throws Exception {
		TestNpki.clear();
	}

	@Test
	public void c9SignThroughTheListTheInfoScreenAndDirectly() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new SignController().sign(host, "SHA256withRSA", DATA, CN, 5);
		ShadowActivity.IntentForResult toList = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(5, toList.requestCode);

		CertListForSign list = Robolectric.buildActivity(CertListForSign.class, toList.intent).setup().get();
		shadowOf(TestNpki.listView(list.getWindow().getDecorView())).performItemClick(0);
		ShadowActivity.IntentForResult keypad = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, TestNpki.password()));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		byte[] fromList = shadowOf(list).getResultIntent().getByteArrayExtra("SIGNED_AND_RVALUE");
		assertTrue(fromList.length > 100 && fromList[0] == 0x30);

		ArrayList<CertItem> items = new ArrayList<CertItem>();
		CertStatics.getCertInfoList(items, CN);
		CertInfo info = Robolectric.buildActivity(CertInfo.class, new Intent().putExtra("CERT_ITEM", items.get(0))
				.putExtra("TOBE_SIGN", DATA).putExtra("SIGN_ALG", "SHA256withRSA")).setup().get();
		TestNpki.button(info.getWindow().getDecorView(), "비밀번호 입력").performClick();
		keypad = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(keypad.intent, Activity.RESULT_OK, TestNpki.typeOnKeyPad(keypad.intent, TestNpki.password()));
		byte[] fromInfo = shadowOf(info).getResultIntent().getByteArrayExtra("SIGNED_AND_RVALUE");
		assertTrue(fromInfo.length > 100 && fromInfo[0] == 0x30);

		byte[] direct = SignController.signDirect(host, "SHA256withRSA", DATA, CN, TestNpki.password());
		assertTrue(direct.length > 100 && direct[0] == 0x30);
		assertArrayEquals("3".getBytes(), SignController.signDirect(host, "SHA256withRSA", DATA, CN, "wrong"));
		assertArrayEquals("1".getBytes(), SignController.signDirect(host, "SHA256withRSA", DATA, "Nobody", TestNpki.password()));
	}
}
