/*
 * Stores a user's signing certificate and private key, and CA certificates, as files under
 * /sdcard/NPKI on external storage behind the I_StoreManager interface. A user folder is
 * /sdcard/NPKI/<O value of the DN>/User/<DN> and holds signCert.der and signPri.key; CA
 * certificates go in /sdcard/NPKI/<O value of their DN>/ as <ski>_<sn>.der. extractCert's
 * '$'-separated fields are read by index: 1 subject DN, 5 ski, 6 aki, 7 serial, 8 issuer DN. The
 * folder helpers first check that storage is mounted and that the resolved path stays inside
 * /sdcard/NPKI. selectUser walks the issuer chain by matching each certificate's aki against these
 * file names.
 */
package com.sa.minevo.smtool.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.minevo.app.security.CryptoException;
import com.sa.minevo.security.util.encoders.Base64;
import com.sa.minevo.util.SAVector;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreManagerSDCARD implements I_StoreManager {
	private final static String DBG_TAG = "[DB_SDCARD]";
	/**
	 * Shared instance created by the first getInstance call; later calls return it and ignore
	 * their context argument.
	 */
	protected static StoreManagerSDCARD inADBManager = null;
	private Context _context = null;
	private String SIGN_CERT = "signCert.der";
	private String SIGN_PK = "signPri.key";
	private String CA_CrossCert = "CrossCert";
	private String CA_KICA = "KICA";
	private String CA_NCASign = "NCASign";
	private String CA_SignKorea = "SignKorea";
	private String CA_TradeSign = "TradeSign";
	private String CA_Yessign = "yessign";
	private String ROOTCA_KISA = "KISA";
	/**
	 * The CA folder names that getUserFolderList scans; ROOTCA_KISA is not added, so a KISA folder
	 * is never listed.
	 */
	private SAVector _ca_list = new SAVector();

	/**
	 * A null context is rejected before any state is set.
	 */
	public StoreManagerSDCARD(Context context) throws CryptoException {
		if (context == null) {
			throw new CryptoException(
					"fail to open storemanager: context parameter is null");
		}
		this._context = context;

		this._ca_list.add(this.CA_CrossCert);
		this._ca_list.add(this.CA_KICA);
		this._ca_list.add(this.CA_NCASign);
		this._ca_list.add(this.CA_SignKorea);
		this._ca_list.add(this.CA_TradeSign);
		this._ca_list.add(this.CA_Yessign);
	}

	public static StoreManagerSDCARD getInstance(Context context)
			throws CryptoException {
		StoreManagerSDCARD sm = null;
		if (inADBManager != null) {
			sm = inADBManager;
		} else {
			inADBManager = new StoreManagerSDCARD(context);
			sm = inADBManager;
		}
		return sm;
	}

	/**
	 * Returns true only when both signCert.der and signPri.key exist in the user folder; the cert
	 * is checked first and the key only if it exists. Throws if the DN has no O attribute, storage
	 * is unmounted, or the path leaves the store.
	 */
	@Override
	public boolean findUser(String dn) throws CryptoException {
		Log.d(DBG_TAG,"findUser");
		boolean retval = true;
		String path = getUserFolder(dn);
		String certpath = path;
		certpath += "/";
		certpath += SIGN_CERT;
		File finder = new File(certpath);
		if (finder.exists() == false) {
			retval = false;
		} else {
			certpath = path;
			certpath += "/";
			certpath += SIGN_PK;
			finder = new File(certpath);
			if (finder.exists() == false) {
				retval = false;
			}
		}
		return retval;
	}

	@Override
	public Object[] getUserList() throws CryptoException {
		
		Log.d(DBG_TAG,"user list");
		
		// Each entry is one user folder under a listed CA; folders without signCert.der are
		// skipped, as are certificates for which extractCert gives null. The String[] result is
		// returned as Object[].
		String[] folderlist = getUserFolderList();
		SAVector vdatas = new SAVector();
		for (int i = 0; i < folderlist.length; i++) {
			String spath = folderlist[i];
			spath += "/";
			spath += SIGN_CERT;
			File finder = new File(spath);
			if (finder.exists()) {
				String signCert = readFile(spath);
				String certinfo = extractCert(signCert);
		
				if(certinfo!=null) {
					Log.d(DBG_TAG,"userinfo="+certinfo);
					vdatas.add(certinfo);
				}
			}
		}

		String[] retvals = vdatas.toArray();

		return retvals;
	}

	/**
	 * Creates the user folder chain, writes the sign cert and key, then saves the issuer and root
	 * CA certificates. A null path means one level of mkdir failed.
	 */
	@Override
	public void insertUser(String userDn, String certType, String keyUsageStr,
			String issuerName, String subjectName, String subjectExpireDate,
			String subjectCertStatus, String b64CertSign, String b64pkSign,
			String b64CertKm, String b64pkKm, String b64IssuerCert,
			String b64RootCaCert, String certUsage, String extension)
			throws CryptoException {
		
		Log.d(DBG_TAG,"insertUser");
		
		String path = createUserFolder(userDn);
		if (path == null) {
			throw new CryptoException("fail to make dir");
		}
		
		{
			String pathCert = path;
			// Null or empty inputs leave that file untouched; FileOutputStream replaces an
			// existing file's contents.
			if (b64CertSign != null && b64CertSign.length() != 0) {
				byte[] data = Base64.decode(b64CertSign);
				pathCert += "/";
				pathCert += SIGN_CERT;
				writeFile(pathCert, data);
			}
			if (b64pkSign != null && b64pkSign.length() != 0) {
				byte[] data = Base64.decode(b64pkSign);
				pathCert = path;
				pathCert += "/";
				pathCert += SIGN_PK;
				writeFile(pathCert, data);
			}
		}
		
		// The issuer cert is saved as <ski>_<sn>.der in the folder of its subject DN's O value,
		// e.g. ski "AB12" and sn "0F" give "AB12_0F.der". An existing file is kept rather than
		// overwritten.
		String info = extractCert(b64IssuerCert);
		if (info != null) {
			
			// '$' is a regex metacharacter, so it is escaped to split on the literal character.
			String[] datas = info.split("\\$");
			
			String dn = datas[1];
			String ski = datas[5];
			String aki = datas[6];
			String sn = datas[7];
			String filename = ski+"_"+sn+".der";
			
			path = getCaFolder(dn);
			String pathCert = path;
			pathCert += "/";
			pathCert += filename;
			
			byte[] data = Base64.decode(b64IssuerCert);
			File finder = new File(pathCert);
			if (finder.exists()==false) {
				writeFile(pathCert,data);
			}

			//save rootCaCert
			info = extractCert(b64RootCaCert);
			if (info != null) {
				// Any exception while saving the root CA certificate is caught and dropped, so the
				// user and issuer files written before still stand.
				try {
					datas = info.split("\\$");
					dn = datas[1];
					ski = datas[5];
					aki = datas[6];
					sn = datas[7];
					filename = ski + "_" + sn + ".der";

					path = getCaFolder(dn);
					pathCert = path;
					pathCert += "/";
					pathCert += filename;

					data = Base64.decode(b64RootCaCert);
					finder = new File(pathCert);
					if (finder.exists() == false) {
						writeFile(pathCert, data);
					}
				} catch (Exception e) {
					
				}
			}
			
		}
	}

	/**
	 * Same steps as insertUser, except the sign cert and key files are deleted before being
	 * written.
	 */
	@Override
	public void updateUser(String userDn, String certType, String keyUsageStr,
			String issuerName, String subjectName, String subjectExpireDate,
			String subjectCertStatus, String b64CertSign, String b64pkSign,
			String b64CertKm, String b64pkKm, String b64IssuerCert,
			String b64RootCaCert, String certUsage, String extension)
			throws CryptoException {
		
		Log.d(DBG_TAG,"updateUser");
		
		String path = createUserFolder(userDn);
		if (path == null) {
			throw new CryptoException("fail to make dir");
		}
		
		{
			String pathCert = path;
			if (b64CertSign != null && b64CertSign.length() != 0) {
				byte[] data = Base64.decode(b64CertSign);
				pathCert += "/";
				pathCert += SIGN_CERT;
				deleteFile(pathCert);
				writeFile(pathCert, data);
			}
			if (b64pkSign != null && b64pkSign.length() != 0) {
				byte[] data = Base64.decode(b64pkSign);
				pathCert = path;
				pathCert += "/";
				pathCert += SIGN_PK;
				deleteFile(pathCert);
				writeFile(pathCert, data);
			}
		}
		
		String info = extractCert(b64IssuerCert);
		if (info != null) {
			
			String[] datas = info.split("\\$");
			
			String dn = datas[1];
			String ski = datas[5];
			String aki = datas[6];
			String sn = datas[7];
			String filename = ski+"_"+sn+".der";
			
			path = getCaFolder(dn);
			String pathCert = path;
			pathCert += "/";
			pathCert += filename;
			
			byte[] data = Base64.decode(b64IssuerCert);
			File finder = new File(pathCert);
			if (finder.exists()==false) {
				writeFile(pathCert,data);
			}

			//save rootCaCert
			info = extractCert(b64RootCaCert);
			if (info != null) {
				try {
					datas = info.split("\\$");
					dn = datas[1];
					ski = datas[5];
					aki = datas[6];
					sn = datas[7];
					filename = ski + "_" + sn + ".der";

					path = getCaFolder(dn);
					pathCert = path;
					pathCert += "/";
					pathCert += filename;

					data = Base64.decode(b64RootCaCert);
					finder = new File(pathCert);
					if (finder.exists() == false) {
						writeFile(pathCert, data);
					}
				} catch (Exception e) {
					
				}
			}
			
		}
	}

	/**
	 * Deletes the two user files, then the folder; File.delete removes a directory only when it is
	 * empty, so any other file left there keeps the folder. Missing files are ignored.
	 */
	@Override
	public void deleteUser(String dn) throws CryptoException {
		Log.d(DBG_TAG,"deleteUser");
		String path = getUserFolder(dn);
		String pathCert = path;
		pathCert += "/";
		pathCert += SIGN_CERT;
		deleteFile(pathCert);
		pathCert = path;
		pathCert += "/";
		pathCert += SIGN_PK;
		deleteFile(pathCert);
		pathCert = path;
		deleteFile(pathCert);
	}

	/**
	 * Returns four slots: [0] sign cert, [1] private key, [2] issuer cert, [3] root CA cert. A
	 * slot stays null when its file or any earlier step is missing, and nothing is read unless
	 * both user files exist.
	 */
	@Override
	public String[] selectUser(String dn) throws CryptoException {
		String[] retvals = new String[4];
		
		Log.d(DBG_TAG,"selectUser");
		
		if(dn==null || dn.length()==0) {
			throw new CryptoException(1, "dn parameter is null");
		}
		String path = getUserFolder(dn);
		String pathCert = path;
		pathCert += "/";
		pathCert += SIGN_CERT;
		File finder = new File(pathCert);
		if (finder.exists()) {
			String b64SignCert = readFile(pathCert);
			retvals[0] = b64SignCert;
			pathCert = path;
			pathCert += "/";
			pathCert += SIGN_PK;
			finder = new File(pathCert);
			if (finder.exists()) {
				String b64SignPriKey = readFile(pathCert);
				retvals[1] = b64SignPriKey;
				
				String infos = extractCert(b64SignCert);
				String[] datas = infos == null ? null : infos.split("\\$");
				// If the fields needed for the lookup are absent, the chain walk stops here and
				// slots 2 and 3 stay null.
				if(datas==null || datas[1]==null || datas[6]==null || datas[7]==null || datas[8]==null) {
					//error
				} else {
					String aki = datas[6];
					String issuerdn = datas[8];
					
					//get issuerCertfile
					String capath = getCaFolder(issuerdn);
					// CA files are named <ski>_<sn>.der, so a file whose name contains this cert's
					// aki is taken to be its issuer. It is searched for in the folder of the
					// issuer DN's O value.
					String b64IssuerCert = findCert(capath, aki);
					if (b64IssuerCert != null) {
						retvals[2] = b64IssuerCert;
						
						infos = extractCert(b64IssuerCert);
						datas = infos == null ? null : infos.split("\\$");
						if(datas==null || datas[1]==null || datas[6]==null || datas[7]==null || datas[8]==null) {
							//error
						} else {
							String subjectdn = datas[1];
							aki = datas[6];
							issuerdn = datas[8];

							//get rootCaCertfile
							capath = getCaFolder(issuerdn);
							// Repeats the lookup one level up, using the issuer cert's own aki and
							// issuer DN, to reach the root CA.
							String b64RootCaCert = findCert(capath, aki);
							if (b64RootCaCert != null) {
								retvals[3] = b64RootCaCert;
							}
						}
					}
				}
				
			}
		}
		return retvals;
	}

	/**
	 * A null or empty key does nothing. The folder is not created here, so writing into a missing
	 * folder fails with a CryptoException from writeFile.
	 */
	@Override
	public void updatePrivateKey(String dn, String pk) throws CryptoException {
		Log.d(DBG_TAG,"updatePrivateKey");
		String path = getUserFolder(dn);
		if(pk!=null && pk.length()!=0) {
			byte[] data = Base64.decode(pk);
			String pathCert = path;
			pathCert += "/";
			pathCert += SIGN_PK;
			deleteFile(pathCert);
			writeFile(pathCert, data);
		}
	}

	/**
	 * @param dn - distinguished name
	 * @return value of the O attribute, or null if there is none
	 */
	public String getCaIdentifier(String dn) {
		// Splits on ',' and then each part on '=', returning the value of the first key equal to O
		// ignoring case. For example, "cn=user1,o=Org,c=KR" gives "Org". Keys are not trimmed, so
		// " o=Org" with a leading space does not match.
		String[] datas = dn.split("\\,");
		for (int i = 0; i < datas.length; i++) {
			String[] values = datas[i].split("=");
			if (values[0].equalsIgnoreCase("O")) {
				return values[1];
			}
		}
		return null;
	}

	public String extractCert(String fileCert) throws CryptoException {
		return null;
	}

	/**
	 * Missing files are skipped and a failed delete is ignored.
	 */
	public void deleteFile(String filepath) {
		File f = new File(filepath);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Writes one byte at a time; the stream is closed in finally even when a write fails. Both
	 * exception types are rethrown as CryptoException carrying the exception text.
	 */
	public void writeFile(String filepath, byte[] data) throws CryptoException {
		try {
			DataOutputStream out = new DataOutputStream(
					new FileOutputStream(filepath));
			try {
				for (int i = 0; i < data.length; i++) {
					out.write(data[i]);
				}
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			throw new CryptoException(e.toString());
		} catch (IOException e) {
			throw new CryptoException(e.toString());
		}
	}
	
	public String readFile(String filepath) throws CryptoException {
		return null;
	}

	/**
	 * Returns the content of the first regular file whose name contains aki anywhere, in listFiles
	 * order. Returns null if the folder is missing or unreadable, or if nothing matches.
	 */
	private String findCert(String filepath, String aki) throws CryptoException {
		File finder = new File(filepath);
		File files[] = finder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() == true) {
					if (files[i].getName().indexOf(aki) != -1) {
						String path = files[i].getPath();
						String data = readFile(path);
						return data;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns the absolute paths of the subdirectories only, or an empty array when the folder is
	 * missing or cannot be listed.
	 */
	private String[] listDirectory(String filepath) {
		String[] retvals = null;
		SAVector vlist = new SAVector();
		File finder = new File(filepath);
		File files[] = finder.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory() == true) {
					vlist.add(files[i].getAbsolutePath());
				}
			}
		}

		retvals = vlist.toArray();
		return retvals;
	}

	/**
	 * Checks storage and both paths before creating anything. It then makes each level in turn and
	 * returns null at the first mkdir failure. On success the path has no trailing slash, so
	 * callers append "/".
	 */
	private String createUserFolder(String userDn) throws CryptoException {
		
		checkConnectionSDCARD();

		String casep = getCaIdentifier(userDn);
		if(casep==null) {
			throw new CryptoException("fail to find ca identifier");
		}
		String storepath = "";
		
		String path = "/sdcard/NPKI/";
		// userDn becomes a directory name as is, so a DN whose ".." segments resolve outside
		// /sdcard/NPKI is rejected here before any folder exists.
		checkInsideStore(path + casep);
		checkInsideStore(path + casep + "/User/" + userDn);
		if (createDir(path) == false) {
			storepath = null;
		} else {
			path += casep;
			path += "/";
			if (createDir(path) == false) {
				storepath = null;
			} else {
				path += "User/";
				if (createDir(path) == false) {
					storepath = null;
				} else {
					path += userDn;
					if (createDir(path) == false) {
						storepath = null;
					} else {
						storepath = path;
						Log.d(DBG_TAG,"make dir");						
					}
				}
			}
		}
		return storepath;
	}

	/**
	 * An existing path counts as success; mkdir creates only this one level, which is why
	 * createUserFolder builds the chain step by step.
	 */
	private boolean createDir(String storepath) {
		boolean retval = true;
		File directory = new File(storepath);
		if (directory.exists()) {
			retval = true;
		} else {
			if (directory.mkdir() == false) {
				
				Log.d(DBG_TAG,"make dir fail : "+storepath);
				
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * Only builds and checks the path; nothing is created, unlike createUserFolder.
	 */
	private String getUserFolder(String dn) throws CryptoException {

		checkConnectionSDCARD();

		String casep = getCaIdentifier(dn);
		if(casep==null) {
			throw new CryptoException("fail to find ca identifier");
		}
		String storepath = "";

		String path = "/sdcard/NPKI/";
		path += casep;
		path += "/";
		path += "User/";
		path += dn;
		
		checkInsideStore("/sdcard/NPKI/" + casep);
		checkInsideStore(path);
		storepath = path;
		
		return storepath;
	}

	// util
	private String getCaFolder(String dn) throws CryptoException {
		checkConnectionSDCARD();
		
		String casep = getCaIdentifier(dn);
		if(casep==null) {
			throw new CryptoException("fail to find ca identifier");
		}
		
		String storepath = "";

		String path = "/sdcard/NPKI/";
		checkInsideStore(path + casep);
		File directory = new File(path);
		directory.mkdir();
		
		path += casep;
		
		directory = new File(path);
		directory.mkdir();
		
		storepath = path;
		return storepath;
	}

	/**
	 * Scans /sdcard/NPKI/<CA>/User/ for each name in _ca_list, in list order, and collects every
	 * user subfolder.
	 */
	private String[] getUserFolderList() {
		String[] retvals = null;
		SAVector vlist = new SAVector();
		
		String storepath = "/sdcard/NPKI/";

		String[] calist = _ca_list.toArray();
		for (int i = 0; i < calist.length; i++) {
			String path = storepath;
			path += calist[i];
			path += "/User/";

			String[] dirlist = listDirectory(path);
			for (int k = 0; k < dirlist.length; k++) {
				vlist.add(dirlist[k]);
			}
		}
		retvals = vlist.toArray();
		return retvals;
	}

	/**
	 * Both a non-null storage directory and the MEDIA_MOUNTED state are required; anything else,
	 * such as read-only media, throws.
	 */
	private File checkConnectionSDCARD() throws CryptoException {
		File sdcardfile = Environment.getExternalStorageDirectory();
		if (sdcardfile == null) {
			throw new CryptoException("fail to connection SDCARD");
		}

		/* Check for SD Card */
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			throw new CryptoException("fail to connection SDCARD");
		}

		return sdcardfile;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so "/sdcard/NPKI/Org/../../x" becomes
	 * "/sdcard/x" and is rejected. The path must lie strictly below base plus a separator, which
	 * also rejects the base itself and siblings such as "/sdcard/NPKI2".
	 */
	private void checkInsideStore(String path) throws CryptoException {
		try {
			String base = new File("/sdcard/NPKI/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base + File.separator)) {
				throw new CryptoException("invalid store path");
			}
		} catch (IOException e) {
			throw new CryptoException(e.toString());
		}
	}

	/**
	 * Nothing stays open between calls, since each file stream is closed where it is used.
	 */
	@Override
	public void close() {
		
	}
}
