/*
 * Checks X.509 certificate chains ordered from end entity toward root. buildChain puts an
 * unordered pool into that order by matching issuer names to subject names. verifyChain walks an
 * ordered array, checking name links, signatures, extensions and validity. It stops as soon as the
 * subclass's verifyCertificate accepts a certificate.
 */
package com.normerio.hsjpki.pki.x509;

import com.normerio.hsjpki.crypto.Named;
import com.normerio.hsjpki.crypto.cert.CertPathException;
import com.normerio.hsjpki.crypto.cert.X509Certificate2;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.x509.exts.AuthorityKeyID;
import com.normerio.hsjpki.pki.x509.exts.BasicConstraints;
import com.normerio.hsjpki.pki.x509.exts.CRLDistributionPoints;
import com.normerio.hsjpki.pki.x509.exts.CRLNumber;
import com.normerio.hsjpki.pki.x509.exts.ExtendedKeyUsage;
import com.normerio.hsjpki.pki.x509.exts.IssuerAltName;
import com.normerio.hsjpki.pki.x509.exts.KeyUsage;
import com.normerio.hsjpki.pki.x509.exts.PolicyConstraints;
import com.normerio.hsjpki.pki.x509.exts.PolicyMappings;
import com.normerio.hsjpki.pki.x509.exts.ReasonCode;
import com.normerio.hsjpki.pki.x509.exts.SubjectAltName;
import com.normerio.hsjpki.pki.x509.exts.SubjectKeyID;

import java.util.Enumeration;
import java.util.Vector;

public abstract class ChainVerifier
{
	protected ChainVerifier()
	{
	}

	public static X509Certificate[] buildChain( X509Certificate x509certificate, X509Certificate ax509certificate[] ) throws CertPathException
	{
		ax509certificate = ( X509Certificate[] ) ax509certificate.clone();
		Vector vector = new Vector();
		vector.addElement( x509certificate );
		// A Vector enumeration reads the live element count, so each appended issuer becomes the
		// next certificate examined.
		Enumeration enumeration = vector.elements();
		// follow issuers until a self-signed certificate is reached
		do
		{
			X509Certificate x509certificate1 = ( X509Certificate ) enumeration.nextElement();
			Named principal = x509certificate1.getSubjectDN();
			Named principal1 = x509certificate1.getIssuerDN();
			if ( principal.equals( principal1 ) )
				break;
			int i;
			for ( i = 0; i < ax509certificate.length; i++ )
			{
				if ( ax509certificate[ i ] == null || !ax509certificate[ i ].getSubjectDN().equals( principal1 ) )
					continue;
				vector.addElement( ax509certificate[ i ] );
				ax509certificate[ i ] = null;
				break;
			}

			// The index reaches the pool length only when no unused certificate has the wanted
			// subject.
			if ( i == ax509certificate.length )
				throw new CertPathException( "인증서 체인이 불완전합니다. 발급자 " + principal1 + "에 대한 인증서를 찾을 수 없습니다." );
		}
		while ( true );
		X509Certificate ax509certificate1[] = new X509Certificate[ vector.size() ];
		vector.copyInto( ax509certificate1 );
		return ax509certificate1;
	}

	/**
	 * Checks certificate i of an end-entity-first chain. Index 0 must not be a CA. Higher indexes
	 * must be CAs whose pathLenConstraint allows the i-1 CA certificates below them, and they must
	 * have bit 0x20 set if they carry KeyUsage. Any other critical extension outside the listed
	 * OIDs fails the chain. An absent extension imposes nothing.
	 */
	protected void checkExtensions( X509Certificate ax509certificate[], int i ) throws CertPathException
	{
		if ( ax509certificate[ i ] instanceof X509Certificate )
		{
			Enumeration enumeration = ax509certificate[ i ].getExtensions();
			if ( enumeration != null )
				while ( enumeration.hasMoreElements() )
				{
					X509BasicExtension x509basicextension = ( X509BasicExtension ) enumeration.nextElement();
					ObjectID objectid = x509basicextension.getObjectID();
					if ( objectid.equals( BasicConstraints.OID ) )
					{
						BasicConstraints basicconstraints = ( BasicConstraints ) x509basicextension;
						if ( basicconstraints.isCa() )
						{
							if ( i == 0 )
								throw new CertPathException( "확장필드 오류: 인덱스 0의 인증서가 CA 인증서로 표시되어 있습니다." );
							// A value of -1 skips the limit. The certificate at index 3 has CA
							// certificates 1 and 2 below it, so pathLen 1 fails (1 < 2) and
							// pathLen 2 passes.
							int j = basicconstraints.getPathLenConstraint();
							if ( j != -1 && j < i - 1 )
								throw new CertPathException( "확장필드 오류: 경로 길이(pathLenConstraint)가 잘못 되었습니다." );
						}
						else
						if ( i != 0 )
							throw new CertPathException( "확장필드 오류: 인덱스 " + i + "의 인증서가 CA 인증서가 아닌 것으로 표시되어 있습니다." );
					}
					else
					if ( objectid.equals( KeyUsage.OID ) )
					{
						// issuing certificates must allow certificate signing
						KeyUsage keyusage = ( KeyUsage ) x509basicextension;
						if ( i > 0 && ( keyusage.getUsageBits() & 0x20 ) == 0 )
							throw new CertPathException( "확장필드 오류: 키 용도(keyUsage)에 인증서 서명이 허용되지 않았습니다." );
					}
					else
					if ( !objectid.equals( AuthorityKeyID.OID ) && !objectid.equals( CRLDistributionPoints.OID ) && !objectid.equals( CRLNumber.OID ) && !objectid.equals( ExtendedKeyUsage.OID ) && !objectid.equals( IssuerAltName.OID ) && !objectid.equals( PolicyMappings.OID ) && !objectid.equals( ReasonCode.OID ) && !objectid.equals( PolicyConstraints.OID ) && !objectid.equals( SubjectAltName.OID ) && !objectid.equals( SubjectKeyID.OID ) && x509basicextension.isCritical() )
						throw new CertPathException( "처리할 수 없는 주요(CRITICAL) 확장필드: " + x509basicextension.getObjectID() );
				}
		}
	}

	public abstract boolean verifyCertificate( X509Certificate2 x509certificate1 ) throws CertPathException;

	/**
	 * Expects the array ordered from the end entity toward the root.
	 */
	public boolean verify( X509Certificate ax509certificate[] ) throws CertPathException
	{
		return verifyChain( ax509certificate, false );
	}

	/**
	 * When flag is true, a copy of the array is reversed; for example, root-first [R, I, E]
	 * becomes [E, I, R]. When flag is false, the caller's array is walked as given.
	 */
	public boolean verifyChain( X509Certificate ax509certificate[], boolean flag ) throws CertPathException
	{
		int i = ax509certificate.length;
		X509Certificate ax509certificate1[];
		// flag: the given chain starts at the root, so reverse it to start at the end entity
		if ( flag )
		{
			ax509certificate1 = new X509Certificate[ i ];
			for ( int k = 0; k < i; k++ )
				ax509certificate1[ k ] = ax509certificate[ i - k - 1 ];
		}
		else
		{
			ax509certificate1 = ax509certificate;
		}
		for ( int j = 0; j < i; j++ )
		{
			try
			{
				if ( j > 0 )
				{
					// Link j must have the subject named as issuer by certificate j-1. Then j-1's
					// signature is checked with j's public key.
					if ( !ax509certificate1[ j ].getSubjectDN().equals( ax509certificate1[ j - 1 ].getIssuerDN() ) )
						throw new CertPathException( "인증서 체인이 손상되어 제대로 연결할 수 없습니다." );
					ax509certificate1[ j - 1 ].verify( ax509certificate1[ j ].getPublicKey() );
				}
				// A self-issued certificate is also checked against its own key.
				if ( ax509certificate1[ j ].getSubjectDN().equals( ax509certificate1[ j ].getIssuerDN() ) )
					ax509certificate1[ j ].verify( ax509certificate1[ j ].getPublicKey() );
				checkExtensions( ax509certificate1, j );
				// An accepted certificate returns true at once, so its own validity check and all
				// certificates above it are skipped. If no certificate is accepted, the result is
				// false even when every check passed.
				if ( verifyCertificate( ax509certificate1[ j ] ) )
					return true;
				ax509certificate1[ j ].checkValidity();
			}
			catch ( Exception exception )
			{
				// Every failure, including the CertPathException thrown above, is wrapped in a new
				// CertPathException.
				throw new CertPathException( "인증서 체인 오류 발생!\n" + exception.toString() );
			}
		}

		return false;
	}
}
