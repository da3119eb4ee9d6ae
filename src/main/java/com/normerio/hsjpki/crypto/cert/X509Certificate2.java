/*
 * Describes an X.509 certificate as abstract accessors for its fields, validity checks and
 * extension queries. Concrete subclasses implement them, while equality and hashing still come
 * from Certificate2.
 */
package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.collection.Extension;

import java.math.BigInteger;
import java.util.Date;

/**
 * 이 클래스는 X509 인증서를 표현한다.
 *
 */
public abstract class X509Certificate2 extends Certificate2 implements X509Extension {
	
	/**
	 * Fixes the type to "X.509", so getType on every subclass instance returns that string.
	 */
	protected X509Certificate2() {
		super("X.509");
	}
	
	public abstract int getVersion();
    public abstract Named getSubjectDN();
    public abstract Named getIssuerDN();
    public abstract BigInteger getSerialNumber();
    public abstract Date getNotBefore();
    public abstract Date getNotAfter();
    public abstract byte[] getTBSCertificate() throws CertificateEncodingException;
    public abstract byte[] getSignature();
    public abstract String getSigAlgName();
    public abstract String getSigAlgOID();
    public abstract byte[] getSigAlgParams() throws CertificateEncodingException;
    public abstract boolean[] getIssuerUniqueID();
    public abstract boolean[] getSubjectUniqueID();
    public abstract boolean[] getKeyUsage();
    public abstract int getBasicConstraints();
    /**
     * Signals a period failure through two distinct exceptions, letting callers tell not yet valid
     * from expired. The overload below checks against a caller-supplied date instead of the
     * current one.
     */
    public abstract void checkValidity() 
            throws CertificateNotYetValidException, CertificateExpiredException;
    public abstract void checkValidity(Date date) 
            throws CertificateNotYetValidException, CertificateExpiredException;
    
    /**
     * These four satisfy the X509Extension contract shared with CRLs and CRL entries.
     */
    public abstract boolean hasUnsupportedCriticalExtension();
    public abstract Extension getCriticalExtensionOIDs();
    public abstract Extension getNonCriticalExtensionOIDs();
    public abstract byte[] getExtensionValue(String oid);
	    
}
