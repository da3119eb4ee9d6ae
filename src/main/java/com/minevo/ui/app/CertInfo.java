/*
 * Reuses com.minevo.cert.ui.CertInfo unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class CertInfo extends com.minevo.cert.ui.CertInfo{

}
