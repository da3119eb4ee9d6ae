/*
 * Declares storage of user certificate records keyed by distinguished name: lookup, listing,
 * insert, update, delete and private key replacement. Every method except close reports failures
 * as CryptoException.
 */
package com.sa.minevo.smtool.storage;

import com.minevo.app.security.CryptoException;

/**
 * Storage of user certificates and keys, by user DN.
 */
public interface I_StoreManager {

	public boolean findUser(String dn) throws CryptoException;

	public Object[] getUserList() throws CryptoException;

	/**
	 * insertUser and updateUser take the same fifteen string parameters in the same order, so one
	 * argument list built by a caller fits either method.
	 */
	public void insertUser(String userDn, String certType, String keyUsageStr,
			String issuerName, String subjectName, String subjectExpireDate,
			String subjectCertStatus, String b64CertSign, String b64pkSign,
			String b64CertKm, String b64pkKm, String b64IssuerCert,
			String b64RootCaCert, String certUsage, String extension)
			throws CryptoException;

	public void updateUser(String userDn, String certType, String keyUsageStr,
			String issuerName, String subjectName, String subjectExpireDate,
			String subjectCertStatus, String b64CertSign, String b64pkSign,
			String b64CertKm, String b64pkKm, String b64IssuerCert,
			String b64RootCaCert, String certUsage, String extension)
			throws CryptoException;

	public void deleteUser(String dn) throws CryptoException;

	public String[] selectUser(String dn) throws CryptoException;

	public void updatePrivateKey(String dn, String pk) throws CryptoException;

	public void close();
}
