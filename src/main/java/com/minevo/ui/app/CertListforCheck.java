/*
 * Reuses com.minevo.cert.ui.CertListforCheck unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class CertListforCheck extends  com.minevo.cert.ui.CertListforCheck{

}
