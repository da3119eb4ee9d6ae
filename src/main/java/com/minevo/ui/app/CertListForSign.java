/*
 * Reuses com.minevo.cert.ui.CertListForSign unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class CertListForSign
	extends com.minevo.cert.ui.CertListForSign
{
}
