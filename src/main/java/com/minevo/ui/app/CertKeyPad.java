/*
 * Reuses com.minevo.cert.CertKeyPad unchanged under the com.minevo.ui.app package.
 */
package com.minevo.ui.app;

public class CertKeyPad extends com.minevo.cert.CertKeyPad{}
