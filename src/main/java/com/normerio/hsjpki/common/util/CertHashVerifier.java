/*
 * Checks that a double hash of a serial number and an encoded public key equals a digest carried
 * at the end of a certificate's subjectAltName extension. verifyWithCertificate parses the
 * certificate and fetches that extension, and extractDigest scans it for a SHA-1 or SHA-256 OID
 * whose digest runs exactly to the extension's end. matches chooses the algorithm from that
 * digest's length, computeDigest DER-encodes the serial number and key and hashes them twice, and
 * the two digests are compared byte by byte.
 */
package com.normerio.hsjpki.common.util;

import com.normerio.hsjpki.common.conf.ConfigText;
import com.normerio.hsjpki.crypto.exception.NoSuchAlgorithmException;
import com.normerio.hsjpki.crypto.provider.md.SHA1;
import com.normerio.hsjpki.crypto.provider.md.SHA256;
import com.normerio.hsjpki.pki.asn1.BitString;
import com.normerio.hsjpki.pki.asn1.DERCoder;
import com.normerio.hsjpki.pki.asn1.PrintableString;
import com.normerio.hsjpki.pki.asn1.SEQUENCE;
import com.normerio.hsjpki.pki.x509.X509Certificate;

public class CertHashVerifier
{

    public CertHashVerifier()
    {
    }

    // Finds the SHA-1 (06 05 2B 0E 03 02 1A) or SHA-256 (06 09 60 86 48 01 65 03 04 02 01) OID
    // and returns the digest bytes that end the extension, or null if none is found.
    private byte[] extractDigest(byte rawExtension[])
    {
        int i = rawExtension.length;
        byte retValue[] = null;
        int z = 0;
        do
        {
            if(z >= i)
                break;
            // The digest starts 11 bytes after the OID tag: the 7 OID bytes plus 4 more.
            if(z + 30 < i && rawExtension[z] == 6 && rawExtension[z + 1] == 5 && rawExtension[z + 2] == 43 && rawExtension[z + 3] == 14 && rawExtension[z + 4] == 3 && rawExtension[z + 5] == 2 && rawExtension[z + 6] == 26)
            {
                int rootHash_Cnt = z + 11;
                // The digest is taken only if its 20 bytes end the extension exactly; otherwise
                // the scan still stops at this first OID hit and returns null.
                if(rootHash_Cnt + 20 == i)
                {
                    retValue = new byte[20];
                    for(int k=0; k<20; k++)
                        retValue[k] = rawExtension[k+rootHash_Cnt];

                }
                break;
            }
            if(z + 11 < i && rawExtension[z] == 6 && rawExtension[z + 1] == 9 && rawExtension[z + 2] == 96 && rawExtension[z + 3] == -122 && rawExtension[z + 4] == 72 && rawExtension[z + 5] == 1 && rawExtension[z + 6] == 101 && rawExtension[z + 7] == 3 && rawExtension[z + 8] == 4 && rawExtension[z + 9] == 2 && rawExtension[z + 10] == 1)
            {
                // 15 is the 11 OID bytes plus 4 more before the 32 digest bytes.
                int rootHash_Cnt = z + 15;
                if(rootHash_Cnt + 32 == i)
                {
                    retValue = new byte[32];
                    for(int k = 0; k < 32; k++)
                        retValue[k] = rawExtension[k + rootHash_Cnt];

                }
                break;
            }
            z++;
        } while(true);
        return retValue;
    }

    // Double hash of the DER-encoded SEQUENCE { PrintableString, BitString }; algType 1 selects SHA-1, otherwise SHA-256.
    private byte[] computeDigest(byte serialNo[], byte encodedPubKey[], int algType)
    {
        SEQUENCE hashData = new SEQUENCE();
        // The serial bytes become a String through the platform default charset before they are
        // wrapped.
        hashData.addComponent(new PrintableString(new String(serialNo)));
        hashData.addComponent(new BitString(encodedPubKey));
        new ByteArray(serialNo).appendBytes(encodedPubKey);
        byte bar_serialNo[] = null;
        bar_serialNo = DERCoder.encode(hashData);
        byte retValue[] = null;
        if(algType == 1)
        {
            SHA1 sha1e = new SHA1();
            // The digest of the DER encoding is hashed again, and the second digest is the result.
            retValue = (new ByteArray(sha1e.digest(sha1e.digest(bar_serialNo)))).getBytes();
        } else
        {
            SHA256 sha256 = new SHA256();
            retValue = (new ByteArray(sha256.digest(sha256.digest(bar_serialNo)))).getBytes();
        }
        return retValue;
    }

    public boolean matches(byte serialNo[], byte encPublicKey[], byte compareDigest[])
    {
        byte digest[] = null;
        // A digest longer than 20 bytes, such as a 32-byte one, selects SHA-256 (any algType other
        // than 1 does); 20 bytes or fewer selects SHA-1, so a digest of any other length fails the
        // length check below.
        if(compareDigest.length > 20)
            digest = computeDigest(serialNo, encPublicKey, 256);
        else
            digest = computeDigest(serialNo, encPublicKey, 1);
        // Differing lengths return false without any byte comparison.
        if(digest.length == compareDigest.length)
        {
            for(int i = 0; i < digest.length; i++)
                if(digest[i] != compareDigest[i])
                    return false;

            return true;
        } else
        {
            return false;
        }
    }

    public boolean verifyWithCertificate(byte serialNo[], byte encPublicKey[], byte bar_subjectAltName[])
            throws Exception
    {

        try
        {
            X509Certificate subjectAltCert = null;
            // The whole array is parsed as a DER certificate.
            subjectAltCert = new X509Certificate(bar_subjectAltName);
            byte rawExtension[] = null;
            // 2.5.29.17 is the subjectAltName extension
            rawExtension = subjectAltCert.getExtensionValue("2.5.29.17");
            // A missing extension, or one with no recognised digest, gives false rather than an
            // exception.
            if(rawExtension == null)
                return false;
            byte rawHash[] = null;
            rawHash = extractDigest(rawExtension);
            if(rawHash == null)
                return false;
            return matches(serialNo, encPublicKey, rawHash);
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            throw new Exception(ConfigText.getString("NOSUCH_ALGORITHM"));
        }
    }
}
