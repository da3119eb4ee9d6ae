/*
 * Reuses com.minevo.cert.ui.CertListforDelete unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class CertListforDelete extends com.minevo.cert.ui.CertListforDelete{

}
