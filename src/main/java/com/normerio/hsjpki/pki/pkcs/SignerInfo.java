/*
 * Holds one signer's entry of a PKCS #7 signed structure and converts it to and from ASN.1. decode
 * reads the fields from a parsed SEQUENCE. toASN1 builds a SEQUENCE in which the message-digest
 * attribute and the signature octet string start empty and are registered with this object as
 * notifier. onEncode, the callback these registrations target, fills them with codes 1 and 2: it
 * takes the content digest from digestProvider and signs with the private key given at
 * construction. decryptDigest reverses the RSA step with a public key.
 */
package com.normerio.hsjpki.pki.pkcs;

import com.normerio.hsjpki.crypto.AlgorithmException;
import com.normerio.hsjpki.crypto.CertificateException;
import com.normerio.hsjpki.crypto.CipherException;
import com.normerio.hsjpki.crypto.CipherWrapper;
import com.normerio.hsjpki.crypto.InvalidKeyException2;
import com.normerio.hsjpki.crypto.MessageDigest2;
import com.normerio.hsjpki.crypto.PrivateKey2;
import com.normerio.hsjpki.crypto.PublicKey2;
import com.normerio.hsjpki.crypto.SignatureException;
import com.normerio.hsjpki.crypto.spec.IvParameterSpec;
import com.normerio.hsjpki.pki.util.ArrayUtils;
import com.normerio.hsjpki.pki.asn1.ASN1;
import com.normerio.hsjpki.pki.asn1.ASN1Exception;
import com.normerio.hsjpki.pki.asn1.ASN1Notifier;
import com.normerio.hsjpki.pki.asn1.ASN1Structure;
import com.normerio.hsjpki.pki.asn1.ASN1Type;
import com.normerio.hsjpki.pki.asn1.AlgorithmID;
import com.normerio.hsjpki.pki.asn1.Attribute;
import com.normerio.hsjpki.pki.asn1.ConSpec;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.INTEGER;
import com.normerio.hsjpki.pki.asn1.ObjectID;
import com.normerio.hsjpki.pki.asn1.OctetString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.asn1.SET;

import java.math.BigInteger;

public class SignerInfo implements ASN1Structure, ASN1Notifier
{
	private int version;
	private IssuerAndSerialNumber issuerAndSerial;
	private AlgorithmID digestAlgorithm;
	private Attribute[] authenticatedAttributes;
	private AlgorithmID encryptionAlgorithm;
	/**
	 * Signature bytes, set by decode or by the first run of onEncode code 2. Once this is
	 * non-null, later encodings reuse it and do not sign again, even if attributes or keys changed
	 * in the meantime.
	 */
	byte[] encryptedDigest;
	private Attribute[] unauthenticatedAttributes;
	/**
	 * Set only by the constructors that take a key; decode never sets it, and only onEncode reads
	 * it.
	 */
	private PrivateKey2 signingKey;
	/**
	 * Source of the content digest for onEncode. This class never assigns it, so the containing
	 * structure must set it before the SEQUENCE from toASN1 is encoded. Its runtime type also
	 * decides whether the signature gets a second content-key encryption.
	 */
	DigestProvider digestProvider;

	/**
	 * Defaults are version 1, SHA-1 digest and RSA digest encryption; the other constructors start
	 * from these values.
	 */
	public SignerInfo()
	{
		version = 1;
		digestAlgorithm = AlgorithmID.sha1;
		encryptionAlgorithm = AlgorithmID.rsaEncryption;
	}

	/**
	 * Starts from the defaults, then decode replaces them; the attribute fields stay null when the
	 * encoding has no tagged sets.
	 */
	public SignerInfo( ASN1 asn1 ) throws ASN1Exception
	{
		this();
		decode( asn1 );
	}

	public SignerInfo( IssuerAndSerialNumber issuerandserialnumber,
			PrivateKey2 key )
	{
		this();
		issuerAndSerial = issuerandserialnumber;
		signingKey = key;
	}

	public SignerInfo( IssuerAndSerialNumber issuerandserialnumber,
			AlgorithmID algorithmid1, PrivateKey2 key )
	{
		this();
		issuerAndSerial = issuerandserialnumber;
		digestAlgorithm = algorithmid1;
		signingKey = key;
	}

	/**
	 * Arguments come in order: digest algorithm, then digest-encryption algorithm. Constructors
	 * that omit one keep the SHA-1 or RSA default.
	 */
	public SignerInfo( IssuerAndSerialNumber issuerandserialnumber,
			AlgorithmID algorithmid1, AlgorithmID algorithmid2,
			PrivateKey2 key )
	{
		this();
		issuerAndSerial = issuerandserialnumber;
		digestAlgorithm = algorithmid1;
		encryptionAlgorithm = algorithmid2;
		signingKey = key;
	}

	/**
	 * Builds the SEQUENCE in PKCS #7 SignerInfo order. A null issuerAndSerial causes a
	 * NullPointerException, and like every other failure it is rethrown as ASN1Exception carrying
	 * the cause's toString.
	 */
	@Override
	public ASN1 toASN1() throws ASN1Exception
	{
		SEQUENCE sequence = new SEQUENCE();
		try
		{
			sequence.addComponent( new INTEGER( version ) );
			sequence.addComponent( issuerAndSerial.toASN1() );
			sequence.addComponent( digestAlgorithm.toASN1() );
			// An empty array is treated like null here, so no [0] element is written.
			if ( authenticatedAttributes != null && authenticatedAttributes.length > 0 )
			{
				int dupa;
				OctetString octetstring = new OctetString();
				boolean flag = false;
				dupa = authenticatedAttributes.length;
				for ( int k = 0; k < dupa; k++ )
				{
					if ( !authenticatedAttributes[ k ].getAttributeType().equals( ObjectID.pkcs9MessageDigest ) )
						continue;
					flag = true;
					break;
				}

				// add a message-digest attribute whose value is filled in when encoded
				if ( !flag )
				{
					// The appended attribute becomes part of the field, so
					// getAuthenticatedAttributes returns it afterwards. A second toASN1 call finds
					// it and adds nothing, so only the first call registers code 1. Example: with
					// 2 attributes, dupa is 2, the array grows to 3 and the new attribute lands at
					// index 2.
					octetstring.addNotifier( this, 1 );
					authenticatedAttributes = ( Attribute[] ) ArrayUtils.resizeArray( authenticatedAttributes, dupa + 1 );
					authenticatedAttributes[ dupa ] = new Attribute( ObjectID.pkcs9MessageDigest, new ASN1[]
					{ octetstring } );
				}
				SET set = new SET( authenticatedAttributes );
				// Placed between the digest algorithm and the digest-encryption algorithm, the
				// position that decode probes at component index 3.
				sequence.addComponent( new ConSpec( 0, set, true ) );
			}
			sequence.addComponent( encryptionAlgorithm.toASN1() );
			OctetString octetstring1 = new OctetString();
			// Code 2 makes onEncode write the signature into this octet string.
			octetstring1.addNotifier( this, 2 );
			sequence.addComponent( octetstring1 );
			// Unlike the authenticated set, a non-null empty array still produces an empty [1]
			// element.
			if ( unauthenticatedAttributes != null )
			{
				SET set1 = new SET( unauthenticatedAttributes );
				sequence.addComponent( new ConSpec( 1, set1, true ) );
			}
		}
		catch ( Exception exception )
		{
			throw new ASN1Exception( exception.toString() );
		}
		return sequence;
	}

	@Override
	public void decode( ASN1 asn1 ) throws ASN1Exception
	{
		try
		{
			version = ( ( BigInteger ) asn1.getComponentAt( 0 ).getValue() ).intValue();
			issuerAndSerial = new IssuerAndSerialNumber( asn1.getComponentAt( 1 ) );
			digestAlgorithm = new AlgorithmID( asn1.getComponentAt( 2 ) );
			// Component 3 is the [0] attribute set if it is context-specific, otherwise the
			// encryption algorithm; dupa shifts every later index by one.
			ASN1 asn2 = asn1.getComponentAt( 3 );
			int dupa = 0;
			if ( asn2.isType( ASN1Type.CONTEXT_SPECIFIC ) )
			{
				( ( ConSpec ) asn2 ).applyTag( ASN1Type.SEQUENCE );
				authenticatedAttributes = ( Attribute[] ) SEQUENCE.parseElements( ( ASN1 ) asn2.getValue(), Attribute.class );
				dupa++;
			}
			// With attributes, the encryption algorithm is at 4, the signature at 5 and an
			// optional unauthenticated set at 6. Without them these are at 3, 4 and 5.
			encryptionAlgorithm = new AlgorithmID( asn1.getComponentAt( dupa + 3 ) );
			encryptedDigest = ( byte[] ) asn1.getComponentAt( dupa + 4 ).getValue();
			// Any component after the signature is cast to ConSpec and read as the unauthenticated
			// set; its tag number is not checked.
			if ( dupa + 5 < asn1.countComponents() )
			{
				ConSpec consec = ( ConSpec ) asn1.getComponentAt( dupa + 5 );
				consec.applyTag( ASN1Type.SEQUENCE );
				unauthenticatedAttributes = ( Attribute[] ) SEQUENCE.parseElements( ( ASN1 ) consec.getValue(), Attribute.class );
			}
		}
		catch ( Exception exception )
		{
			throw new ASN1Exception( exception.toString() );
		}
	}

	/**
	 * Handles the two placeholders registered in toASN1; any other code does nothing. Failures in
	 * either case are rethrown as ASN1Exception with the cause's message.
	 */
	@Override
	public void onEncode( ASN1 asn1, int dupa ) throws ASN1Exception
	{
		switch ( dupa )
		{
		case 1:
			try
			{
				// The message-digest attribute gets the provider's content digest, computed with
				// this signer's digest algorithm.
				asn1.setValue( digestProvider.computeDigest( digestAlgorithm ) );
			}
			catch ( Exception exception1 )
			{
				throw new ASN1Exception( "다이제스트를 암호화할 수 없습니다: " + exception1.getMessage() );
			}
			break;

		case 2:
			try
			{
				// A decoded or already computed signature is written as is.
				if(encryptedDigest == null)
				{
					byte dupa2[];
					// Without attributes, the content digest itself is signed. With attributes,
					// the DER encoding of the whole attribute set is digested instead, including
					// whatever value the message-digest attribute holds at that moment.
					if ( authenticatedAttributes == null )
					{
						dupa2 = digestProvider.computeDigest( digestAlgorithm );
					}
					else
					{
						MessageDigest2 messagedigest = MessageDigest2.getInstance( digestAlgorithm.getJavaName(), "hsjpki" );
						dupa2 = messagedigest.digest( DERCoder.encode( new SET( authenticatedAttributes ) ) );
					}
					// The digest is wrapped with its algorithm in a DigestInfo, and the DER of
					// that DigestInfo is what the RSA cipher encrypts with signingKey.
					DigestInfo digestinfo = new DigestInfo( digestAlgorithm, dupa2 );
					CipherWrapper cipher = CipherWrapper.getInstance( "RSA/1/PKCS1Padding", "hsjpki" );
					cipher.init( 1, signingKey );
					encryptedDigest = cipher.doFinal( digestinfo.getEncoded() );
					// signed-and-enveloped data also encrypts the signature with the content key
					if ( digestProvider instanceof SignedAndEnvelopedData || digestProvider instanceof SignedAndEnvelopedDataStream )
					{
						// The IV is the raw bytes of the content-encryption AlgorithmID's
						// parameters. The key comes from the provider: contentKey for the
						// in-memory form, secretKey for the stream form.
						if ( digestProvider instanceof SignedAndEnvelopedData )
						{
							SignedAndEnvelopedData signedandenvelopeddata = ( SignedAndEnvelopedData ) digestProvider;
							AlgorithmID algorithmid = signedandenvelopeddata.encryptedContentInfo.getAlgorithm();
							IvParameterSpec ivparameterspec = new IvParameterSpec( ( byte[] ) algorithmid.getParameters().getValue() );
							CipherWrapper cipher2 = CipherWrapper.getInstance( algorithmid.getJavaName(), "hsjpki" );
							cipher2.init( 1, signedandenvelopeddata.contentKey, ivparameterspec, null );
							encryptedDigest = cipher2.doFinal( encryptedDigest );
						}
						else
						{
							SignedAndEnvelopedDataStream signedandenvelopeddatastream = ( SignedAndEnvelopedDataStream ) digestProvider;
							AlgorithmID algorithmid1 = signedandenvelopeddatastream.encryptedContentInfo.getAlgorithm();
							IvParameterSpec ivparameterspec1 = new IvParameterSpec( ( byte[] ) algorithmid1.getParameters().getValue() );
							CipherWrapper cipher3 = CipherWrapper.getInstance( algorithmid1.getJavaName(), "hsjpki" );
							cipher3.init( 1, signedandenvelopeddatastream.secretKey, ivparameterspec1, null );
							encryptedDigest = cipher3.doFinal( encryptedDigest );
						}
					}
				}
				asn1.setValue( encryptedDigest );
			}
			catch ( Exception exception2 )
			{
				throw new ASN1Exception( "\uB2E4\uC774\uC81C\uC2A4\uD2B8\uB97C \uC554\uD638\uD654\uD560 \uC218 \uC5C6\uC2B5\uB2C8\uB2E4: " + exception2.getMessage() );
			}
			break;
		}
	}

	public IssuerAndSerialNumber getIssuerAndSerial()
	{
		return issuerAndSerial;
	}

	public AlgorithmID getDigestAlgorithm()
	{
		return digestAlgorithm;
	}

	public Attribute[] getUnauthenticatedAttributes()
	{
		return unauthenticatedAttributes;
	}

	public int getVersion()
	{
		return version;
	}

	public byte[] getEncryptedDigest()
	{
		return encryptedDigest;
	}

	/**
	 * After toASN1 has run, this array may include the message-digest attribute appended there.
	 */
	public Attribute[] getAuthenticatedAttributes()
	{
		return authenticatedAttributes;
	}

	public AlgorithmID getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public void setAuthenticatedAttributes( Attribute aattribute[] )
	{
		authenticatedAttributes = aattribute;
	}

	/**
	 * Reverses only the RSA step of signing: it decrypts encryptedDigest with the public key,
	 * parses the DigestInfo and returns its digest for the caller to compare. It does not remove
	 * the content-key layer that onEncode adds for signed-and-enveloped providers. Algorithm,
	 * certificate, cipher and ASN.1 failures all surface as SignatureException.
	 */
	public byte[] decryptDigest( PublicKey2 publickey2 ) throws SignatureException,
			InvalidKeyException2
	{
		try
		{
			CipherWrapper cipher = CipherWrapper.getInstance( "RSA/1/PKCS1Padding", "hsjpki" );
			cipher.init( 2, publickey2 );
			return new DigestInfo( DERCoder.decode( cipher.doFinal( encryptedDigest ) ) ).getDigest();
		}
		catch ( AlgorithmException exception )
		{
			throw new SignatureException( exception.toString() );
		}
		catch ( CertificateException certificateexception )
		{
			throw new SignatureException( certificateexception.toString() );
		}
		catch ( CipherException exception1 )
		{
			throw new SignatureException( exception1.toString() );
		}
		catch ( ASN1Exception exception2 )
		{
			throw new SignatureException( exception2.toString() );
		}
	}

	public void setUnauthenticatedAttributes( Attribute aattribute[] )
	{
		unauthenticatedAttributes = aattribute;
	}

	@Override
	public String toString()
	{
		return describe( false );
	}

	/**
	 * Lists the version, the signer identity and both algorithms, then the signature length with a
	 * short hex prefix, then each attribute in order.
	 */
	public String describe( boolean flag )
	{
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append( "버전: " + version + "\n" );
		stringbuffer.append( issuerAndSerial );
		stringbuffer.append( "다이제스트 알고리즘: " + digestAlgorithm + "\n" );
		stringbuffer.append( "다이제스트 암호화 알고리즘: " + encryptionAlgorithm + "\n" );
		if ( encryptedDigest != null )
			stringbuffer.append( "암호화된 다이제스트: " + encryptedDigest.length + " 바이트" + " [" + ArrayUtils.toColonHexRange( encryptedDigest, 0, 5 ) + "...]\n" );
		else
			stringbuffer.append( "암호화된 다이제스트가 아직 설정되지 않았습니다.\n" );
		if ( authenticatedAttributes != null )
		{
			stringbuffer.append( "인증 속성:\n" );
			for ( int k = 0; k < authenticatedAttributes.length; k++ )
				stringbuffer.append( authenticatedAttributes[ k ].toString() );

		}
		if ( unauthenticatedAttributes != null )
		{
			stringbuffer.append( "비인증 속성:\n" );
			for ( int k = 0; k < unauthenticatedAttributes.length; k++ )
				stringbuffer.append( unauthenticatedAttributes[ k ].toString() );

		}
		return stringbuffer.toString();
	}
}
