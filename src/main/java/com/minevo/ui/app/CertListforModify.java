/*
 * Reuses com.minevo.cert.ui.CertListforModify unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class CertListforModify extends com.minevo.cert.ui.CertListforModify{

}
