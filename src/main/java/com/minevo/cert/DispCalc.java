/*
 * Scales pixel sizes from a 480x800 baseline to the display size stored through the setters.
 */
package com.minevo.cert;

public class DispCalc {

	
	private static int m_nDisplayWidth = -1;
	private static int m_nDisplayHeight = -1;

	public static void setDispWidth(int nDispWidth) {
		m_nDisplayWidth = nDispWidth;
	}
	
	public static void setDispHeight(int nDispHeight) {
		m_nDisplayHeight = nDispHeight;
	}
	
	public static int getDispWidth() {
		return m_nDisplayWidth;
	}
	
	public static int getDispHeight() {
		return m_nDisplayHeight;
	}
	
	/**
	 * Below a width of 290, or while unset at -1, n is returned unchanged. At width 720 the ratio
	 * is 150, so getCurWidth(360, 180) = 540.
	 */
	public static int getCurWidth(int n, int nDef) {
		if (m_nDisplayWidth != 480 && m_nDisplayWidth >= 290) {
			int nCurRatio = m_nDisplayWidth * 100 / 480;
			n = n * nCurRatio / 100;
			
			if (n < nDef) n = nDef;
		}
		
		return n;
	}
	
	public static int getCurHeight(int n, int nDef) {
		// At height 1280 the ratio is 160, so getCurHeight(20, 10) = 32; nDef acts as a floor only
		// when scaling.
		if (m_nDisplayHeight != 800 && m_nDisplayHeight >= 450) {
			int nCurRatio = m_nDisplayHeight * 100 / 800;
			n = n * nCurRatio / 100;
			
			if (n < nDef) n = nDef;
		}
		
		return n;
	}
}
