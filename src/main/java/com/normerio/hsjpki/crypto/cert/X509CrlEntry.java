/*
 * Represents one revoked certificate inside an X.509 CRL, with its serial number, revocation date
 * and extension queries. Equality and hashing are derived from this entry's own encoded bytes, not
 * from the enclosing list.
 */
package com.normerio.hsjpki.crypto.cert;

import com.normerio.hsjpki.crypto.collection.Extension;
import com.normerio.hsjpki.pki.util.ArrayUtils;

import java.math.BigInteger;
import java.util.Date;

/**
 * x.509 CRL(Certificate Revocation List) 내의 개별 CRL 정보를 표현하는 추상 클래스
 *
 */
public abstract class X509CrlEntry implements X509Extension {
    public abstract BigInteger getSerialNumber();
    public abstract Date getRevocationDate();
    public abstract boolean hasExtensions();
    public abstract byte[] getEncoded() throws CRLException;
    public boolean equals(Object obj) {
            if (this == obj) {
                    return true;
            }

            if (false == obj instanceof X509CrlEntry) {
                    return false;
            }

            // Encoding failure on either entry reports them unequal. The length check returns
            // early before ArrayUtils.areEqual compares contents.
            try {
                    byte[] thisCrlEntry = this.getEncoded();
                    byte[] otherCrlEntry = ((X509CrlEntry)obj).getEncoded();
                    if (thisCrlEntry.length != otherCrlEntry.length) {
                            return false;
                    }
                    return ArrayUtils.areEqual(thisCrlEntry, otherCrlEntry);
            } catch (CRLException e) {
                    return false;
            }
    }
    public int hashCode() {
            int retval = 0;
            try {
                    byte[] certData = this.getEncoded();
                    // Byte 0 is skipped and bytes are signed. For example, {0x30, 0x81, 0x05}
                    // gives (-127)*1 + 5*2 = -117.
                    for (int i = 1; i < certData.length; i++) {
                            retval += certData[i] * i;
                    }
            } catch (CRLException e) {
                    // getEncoded failed before the loop, so this returns 0.
                    return retval;
            }

            return retval;
    }
    public abstract String toString();
    
	public abstract boolean hasUnsupportedCriticalExtension();
	public abstract Extension getCriticalExtensionOIDs();
	public abstract Extension getNonCriticalExtensionOIDs();
	public abstract byte[] getExtensionValue(String oid);

}
