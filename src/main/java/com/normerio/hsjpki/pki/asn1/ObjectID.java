/*
 * Represents an ASN.1 OBJECT IDENTIFIER as its dotted string and keeps two class-wide tables that
 * map dotted strings to a display name and a short name. Each constructor that takes names writes
 * into the tables, so the public constants below fill them when the class loads, and a later
 * constant with the same dotted string replaces the earlier name. decodeContent and readOidString
 * turn content bytes into the dotted form, and encodeContent turns that form back into bytes.
 * getDisplayName, getDisplayNameOrOid and toString read the tables to label an identifier.
 */
package com.normerio.hsjpki.pki.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ObjectID extends ASN1 {
	/**
	 * Maps dotted OID strings to display names; an empty string marks an OID that is known but has
	 * no name. All instances share it, and the constructors and registerName fill it.
	 */
	private static Hashtable oidNames;
	/**
	 * Maps dotted OID strings to short names such as "cn", kept in step with oidNames, with an
	 * empty string when no short name exists.
	 */
	private static Hashtable oidShortNames;

	static {
		// The tables must exist before the constant fields below are initialised, because each of
		// those constructors writes into them and static initialisers run in textual order.
		ObjectID.oidNames = new Hashtable();
		ObjectID.oidShortNames = new Hashtable();
	}

	public static ObjectID commonName = new ObjectID("2.5.4.3", "일반명", "cn");
	public static ObjectID countryName = new ObjectID("2.5.4.6", "국가명", "c");
	public static ObjectID localityName = new ObjectID("2.5.4.7", "지역명", "L");
	public static ObjectID stateOrProvinceName = new ObjectID("2.5.4.8", "시도명", "ST");
	public static ObjectID streetAddress = new ObjectID("2.5.4.9", "세부주소", "STREET");
	public static ObjectID organizationName = new ObjectID("2.5.4.10", "기관명", "o");
	public static ObjectID organizationalUnitName = new ObjectID("2.5.4.11", "부서명", "ou");
	public static ObjectID title = new ObjectID("2.5.4.12", "직위", "T");
	public static ObjectID serialNumber = new ObjectID("2.5.4.4", "성", "SN");
	public static ObjectID givenName = new ObjectID("2.5.4.42", "이름");
	public static ObjectID initials = new ObjectID("2.5.4.43", "이니셜");
	public static ObjectID generationQualifier = new ObjectID("2.5.4.44", "세대 한정자");
	public static ObjectID uniqueIdentifier = new ObjectID("2.5.4.45", "유일 식별자");
	public static ObjectID dnQualifier = new ObjectID("2.5.4.46", "DN 한정자");
	public static ObjectID domainComponent = new ObjectID("0.9.2342.19200300.100.1.25", "도메인 구성요소", "DC");
	public static ObjectID pkcs7 = new ObjectID("1.2.840.113549.1.7", "PKCS#7");
	public static ObjectID pkcs7Data = new ObjectID("1.2.840.113549.1.7.1", "PKCS#7 data");
	public static ObjectID pkcs7SignedData = new ObjectID("1.2.840.113549.1.7.2", "PKCS#7 signedData");
	public static ObjectID pkcs7EnvelopedData = new ObjectID("1.2.840.113549.1.7.3", "PKCS#7 envelopedData");
	public static ObjectID pkcs7SignedAndEnvelopedData = new ObjectID("1.2.840.113549.1.7.4",
			"PKCS#7 signedAndEnvelopedData");
	public static ObjectID pkcs7DigestedData = new ObjectID("1.2.840.113549.1.7.5", "PKCS#7 digestedData");
	public static ObjectID pkcs7EncryptedData = new ObjectID("1.2.840.113549.1.7.6", "PKCS#7 encryptedData");
	public static ObjectID pkcs9 = new ObjectID("1.2.840.113549.1.9", "PKCS#9");
	public static ObjectID pkcs9Email = new ObjectID("1.2.840.113549.1.9.1", "전자우편 주소", "EMAIL");
	public static ObjectID pkcs9UnstructuredName = new ObjectID("1.2.840.113549.1.9.2", "비정형 명칭");
	public static ObjectID pkcs9ContentType = new ObjectID("1.2.840.113549.1.9.3", "내용 타입");
	public static ObjectID pkcs9MessageDigest = new ObjectID("1.2.840.113549.1.9.4", "메시지 다이제스트");
	public static ObjectID pkcs9SigningTime = new ObjectID("1.2.840.113549.1.9.5", "서명 일자");
	public static ObjectID pkcs9CounterSignature = new ObjectID("1.2.840.113549.1.9.6", "상대 서명");
	public static ObjectID pkcs9ChallengePassword = new ObjectID("1.2.840.113549.1.9.7", "챌린지 패스워드");
	public static ObjectID pkcs9UnstructuredAddress = new ObjectID("1.2.840.113549.1.9.8", "비정형 주소");
	public static ObjectID pkcs9ExtensionCertificateAttributes = new ObjectID("1.2.840.113549.1.9.9", "확장형 인증서 속성");
	public static ObjectID pkcs9SigningDescription = new ObjectID("1.2.840.113549.1.9.13", "서명 해설");
	public static ObjectID pkcs9SmimeCapabilities = new ObjectID("1.2.840.113549.1.9.15", "대칭 능력");
	public static ObjectID pkcs9Name = new ObjectID("1.2.840.113549.1.9.20", "명칭");
	public static ObjectID pkcs9LocalKeyId = new ObjectID("1.2.840.113549.1.9.21", "로컬 키 식별자");
	public static ObjectID pkcs9CertTypes = new ObjectID("1.2.840.113549.1.9.22", "인증 타입");
	public static ObjectID x509Certificate = new ObjectID("1.2.840.113549.1.9.22.1", "X.509 인증서");
	public static ObjectID sdsiCertificate = new ObjectID("1.2.840.113549.1.9.22.2", "SDSI 인증서");
	public static ObjectID pkcs9CrlTypes = new ObjectID("1.2.840.113549.1.9.23", "CRL 타입");
	public static ObjectID x509Crl = new ObjectID("1.2.840.113549.1.9.23.1", "X.509 CRL");
	public static ObjectID idPkixCps = new ObjectID("1.3.6.1.5.5.7.2.1", "id-pkix-cps");
	public static ObjectID idPkixUnotice = new ObjectID("1.3.6.1.5.5.7.2.2", "id-pkix-unotice");
	public static ObjectID kisaIdentifyData = new ObjectID("1.2.410.200004.10.1.1", "id-kisa-identifyData");
	public static ObjectID kisaVid = new ObjectID("1.2.410.200004.10.1.1.1", "id-VID");
	public static ObjectID pbkdf2 = new ObjectID("1.2.840.113549.1.5.12", "id-PBKDF2");
	public static ObjectID hmacWithSha1 = new ObjectID("1.2.840.113549.2.7", "id_hmacWithSHA1");
	public static ObjectID crlDistributionPoints = new ObjectID("2.5.29.31", "cRLDistributionPoints");
	/**
	 * Shares its dotted string with pkcs7Data, so this later entry replaces that name; the same
	 * holds for the other id* constants below that repeat a pkcs7 OID.
	 */
	public static ObjectID idData = new ObjectID("1.2.840.113549.1.7.1", "id-data");
	public static ObjectID idSignedData = new ObjectID("1.2.840.113549.1.7.2", "id-signedData");
	public static ObjectID idEnvelopedData = new ObjectID("1.2.840.113549.1.7.3", "id-envelopedData");
	public static ObjectID idDigestedData = new ObjectID("1.2.840.113549.1.7.5", "id-digestedData");
	public static ObjectID idNipa21 = new ObjectID("1.2.410.200032.2.1", "id-nipa-2-1");
	public static ObjectID idNipa22 = new ObjectID("1.2.410.200032.2.2", "id-nipa-2-2");
	public static ObjectID idNipa23 = new ObjectID("1.2.410.200032.2.3", "id-nipa-2-3");
	public static ObjectID idNipa24 = new ObjectID("1.2.410.200032.2.4", "id-nipa-2-4");
	public static ObjectID idCertificatePolicies = new ObjectID("2.5.29.32", "id-certificatePolicies");
	private String oid;

	/**
	 * Leaves oid null until decodeContent or setValue fills it.
	 */
	protected ObjectID() {
		type = ASN1Type.OBJECT_IDENTIFIER;
	}

	public ObjectID(final String oid) {
		this();
		this.oid = oid;
		// Registers a placeholder only when the OID is unknown, so wrapping an already named OID
		// keeps its names.
		if (!ObjectID.oidNames.containsKey(oid)) {
			ObjectID.oidNames.put(oid, "");
			ObjectID.oidShortNames.put(oid, "");
		}
	}

	public ObjectID(final String oid, final String commonName) {
		this();
		// Overwrites any earlier name and clears the short name for this OID.
		ObjectID.oidNames.put(this.oid = oid, commonName);
		ObjectID.oidShortNames.put(oid, "");
	}

	public ObjectID(final String oid, final String commonName, final String shortName) {
		this();
		ObjectID.oidNames.put(this.oid = oid, commonName);
		ObjectID.oidShortNames.put(oid, shortName);
	}

	/**
	 * Returns the arc at index as a number, or 0 when the dotted string has fewer arcs, so "1"
	 * encodes as if it were "1.0".
	 */
	private long parseArcAt(final String[] array, final int index) {
		return (index >= array.length) ? 0L : Long.parseLong(array[index]);
	}

	/**
	 * Returns the dotted string itself when the OID was never registered; an OID registered
	 * without a name yields an empty string here, unlike getDisplayName.
	 */
	public static String lookupName(final String oid) {
		final Object ro = ObjectID.oidNames.get(oid);
		return (ro == null) ? oid : ((String) ro);
	}

	public static void registerName(final ObjectID oid, final String name) {
		// Names are looked up by the dotted OID string
		ObjectID.oidNames.put(oid.oid, name);
		// Clears any short name, so getDisplayNameOrOid then falls back to the new name.
		ObjectID.oidShortNames.put(oid.oid, "");
	}

	/**
	 * Converts len content bytes from is into dotted form without creating an ObjectID; the steps
	 * match decodeContent.
	 */
	public static String readOidString(final InputStream is, int len) throws IOException {
		final StringBuffer oid = new StringBuffer();
		if (--len >= 0) {
			// The first byte packs the first two arcs as arc1*40+arc2: 85 gives 2.5 and 42 gives
			// 1.2.
			final int u = 0xFF & is.read();
			final int arc1 = ((u < 40) ? 0 : ((u < 80) ? 1 : 2));
			final int arc2 = u - arc1 * 40;
			oid.append(arc1);
			oid.append(".");
			oid.append(arc2);
		}
		while (len > 0) {
			oid.append(".");
			int value = 0;
			int nextByte;
			// Each later arc is base-128, with the high bit marking that more bytes follow; 0x86
			// 0x48 yields 6*128+72 = 840. The loop also stops when len runs out, even if the last
			// byte still has its high bit set.
			do {
				nextByte = is.read();
				value = value << 7 | (nextByte & 0x7F);
			} while (--len > 0 && (nextByte & 0x80) == 0x80);
			oid.append(value);
		}
		return oid.toString();
	}

	/**
	 * True only when a non-empty display name is registered; placeholders from the one-argument
	 * constructor count as unnamed.
	 */
	public static boolean hasName(final String oid) {
		final Object ro = ObjectID.oidNames.get(oid);
		return (ro == null) ? false : (((String) ro).length() > 0);
	}

	@Override
	protected void decodeContent(final InputStream is, int len) throws IOException {
		final StringBuffer oid = new StringBuffer();
		if (--len >= 0) {
			final int u = 0xFF & is.read();
			final int arc1 = ((u < 40) ? 0 : ((u < 80) ? 1 : 2));
			final int arc2 = u - arc1 * 40;
			oid.append(arc1);
			oid.append(".");
			oid.append(arc2);
		}
		while (len > 0) {
			oid.append(".");
			int value = 0;
			int nextByte;
			do {
				nextByte = is.read();
				value = value << 7 | (nextByte & 0x7F);
			} while (--len > 0 && (nextByte & 0x80) == 0x80);
			oid.append(value);
		}
		this.oid = new String(oid);
	}

	@Override
	protected void encodeContent(final OutputStream os) throws IOException {
		final String str = this.oid;
		final StringTokenizer st = new StringTokenizer(str, ".");
		final String[] oidArray = new String[st.countTokens()];
		for (int i = 0; i < oidArray.length; ++i) {
			oidArray[i] = st.nextToken();
		}
		// Arcs are written in reverse order, last arc first
		for (int i = oidArray.length - 1; i > 1; --i) {
			final long a = this.parseArcAt(oidArray, i);
			// The low seven bits go out first without the continuation bit, and each higher group
			// follows with 0x80 set, which gives base-128 order when the bytes are read back to
			// front.
			os.write((int) (a & 0x7FL));
			for (long value_long = a >>> 7; value_long > 0L; value_long >>>= 7) {
				os.write((int) (0x80L | value_long));
			}
		}
		// An empty string produces no bytes.
		if (oidArray.length > 0) {
			os.write((int) (this.parseArcAt(oidArray, 0) * 40L + this.parseArcAt(oidArray, 1)));
		}
	}

	@Override
	public void setValue(final Object value) {
		// Replaces only the dotted string and leaves the name tables alone; a non-String value
		// throws ClassCastException.
		this.oid = (String) value;
	}

	/**
	 * Falls back to the dotted string when no name, or an empty one, is registered.
	 */
	public String getDisplayName() {
		final String r = (String) ObjectID.oidNames.get(this.oid);
		return (r == null || r.length() == 0) ? this.oid : r;
	}

	@Override
	public Object getValue() {
		return this.oid;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof ObjectID) {
			// Equality depends only on the dotted string; names live in the shared tables and play
			// no part.
			return this.oid.equals(((ObjectID) o).oid);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the characters other than dots with multiplier 37, so "2.5" gives 50*37+53 =
		// 1903. Equal strings always hash alike, and "2.5.4" and "25.4" collide, which equals
		// still tells apart.
		int h = 0;
		for (int i = 0; i < this.oid.length(); ++i) {
			final char c = this.oid.charAt(i);
			if (c != '.') {
				h = h * 37 + c;
			}
		}
		return h;
	}

	public String getOid() {
		return this.oid;
	}

	@Override
	public String toString() {
		final String nameString = this.getDisplayName();
		// Adds the base class description as a prefix only when type is non-null.
		return (this.type != null) ? (super.toString() + nameString) : nameString;
	}

	public String getDisplayNameOrOid() {
		// Prefers the short name, then the display name, then the dotted string: commonName gives
		// "cn", givenName gives its display name, and an unregistered OID gives itself.
		String name = (String) ObjectID.oidShortNames.get(this.oid);
		if (name == null || name.length() == 0) {
			name = (String) ObjectID.oidNames.get(this.oid);
		}
		return (name == null || name.length() == 0) ? this.oid : name;
	}
}
