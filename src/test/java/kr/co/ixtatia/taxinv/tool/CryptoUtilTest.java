/*
 * Checks that CryptoUtil round-trips text with Korean and markup characters, and refuses damaged
 * ciphertext.
 */
package kr.co.ixtatia.taxinv.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sa.minevo.security.util.encoders.Base64;

import org.junit.Test;

public class CryptoUtilTest {

	@Test
	public void seedMessagesComeBack() {
		String plain = "ID=tester,PASSWORD=비밀 1234&<>";
		String enc = CryptoUtil.encrypt(plain);
		assertNotEquals(plain, enc);
		// 16-byte blocks: the 31 EUC-KR bytes pad to 32
		assertEquals(32, Base64.decode(enc).length);
		assertEquals(plain, CryptoUtil.decrypt(enc));
	}

	@Test(expected = IllegalStateException.class)
	public void aDamagedMessageIsRefused() {
		String enc = CryptoUtil.encrypt("<MESSAGE/>");
		// The 10-byte message pads to 16 bytes, which is 24 Base64 characters. Dropping 4
		// characters leaves 15 bytes, which is not a whole block.
		CryptoUtil.decrypt(enc.substring(4));
	}
}
