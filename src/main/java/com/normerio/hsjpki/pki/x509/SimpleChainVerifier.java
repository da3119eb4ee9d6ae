/*
 * Verifies a certificate only by looking it up in a table of trusted certificates, each stored as
 * its own key and value, so the result rests on X509Certificate2 equality; no signature check is
 * made here.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 신뢰하는 인증서 목록을 기준으로 검증하는 ChainVerifier
 */
public class SimpleChainVerifier extends ChainVerifier implements Serializable
{

	protected Hashtable trusted = new Hashtable();

	public SimpleChainVerifier()
	{
	}

	public Enumeration keys()
	{
		return trusted.keys();
	}

	public void replaceAll(X509Certificate2 certificates[])
	{
		// Clearing first makes the given array the whole trusted set.
		trusted.clear();
		for(int i = 0; i < certificates.length; i++)
			add(certificates[i]);

	}

	@Override
	public boolean verifyCertificate(X509Certificate2 xCert) throws CertPathException
	{
		return trusted.get(xCert) != null;
	}

	public void add(X509Certificate2 xCert)
	{
		trusted.put(xCert, xCert);
	}

	public X509Certificate2 remove(X509Certificate2 xCert)
	{
		return (X509Certificate2)trusted.remove(xCert);
	}
}
