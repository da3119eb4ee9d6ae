/*
 * Certificate file helpers over a fixed NPKI directory layout. A static block maps each CA name in
 * caArr to CA_DIR1/<ca>/User/, and getCertFileList scans one level of subfolders under those
 * directories for signCert.der. writeCert parses a certificate and stores it with its private key
 * in a folder built from the issuer's o= value and the subject DN. deleteCert removes such a
 * folder, and all file I/O goes through FileUtil.
 */
package com.minevo.util;

import com.minevo.app.security.CertParser;
import com.minevo.app.security.CryptoException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CertUtil {
	
	public static final String CA_DIR1 = "/sdcard/NPKI/";
	
	public static final String SIGN_CERT = "signCert.der";
	
	public static final String SIGN_PK = "signPri.key";
	
	/**
	 * <pre>
	 * EX)인증서고유경로
	 * yessign/User/홍길동/signCert.der
	 * </pre>
	 */
	public static HashMap<String, String> caMap = new HashMap(); 
	
	public static final String CA_CrossCert = "CrossCert";
	public static final String CA_KICA = "KICA";
	public static final String CA_NCASign = "NCASign";
	public static final String CA_SignKorea = "SignKorea";
	public static final String CA_TradeSign = "TradeSign";
	public static final String CA_Yessign = "yessign";
	
	public static String caArr[] = {CA_CrossCert,CA_KICA,CA_NCASign,CA_SignKorea,CA_TradeSign,CA_Yessign};
	
	static {
		
		for (String ca : caArr) {
			caMap.put(ca, CA_DIR1+ca+"/User/");
		}
		// values() is a live view of caMap, so caDirList follows any later change to the map;
		// iteration order is the HashMap's, not caArr's.
		caDirList = caMap.values();
	}
	
	/**
	 * 인증서 경로 정보 
	 */
	public static Collection<String> caDirList;
 
	public static ArrayList<File> getCertFileList(){
		
		File orgDirFile;
		ArrayList<File> certDirList = new ArrayList<File>();
		
		// A missing CA directory is skipped and a null listFiles result is tolerated; only files
		// named exactly signCert.der, directly inside each user folder, are collected.
		for (String caDir : caDirList) {
			
			orgDirFile = new File(caDir);
			if(orgDirFile.exists()) {
				
				orgDirFile.listFiles();
				
				File subDirFiles[] = orgDirFile.listFiles();
				
				if(subDirFiles!=null) {
					
					for (File subFile : subDirFiles) {
						
						//서브폴더에 , 인증서 존재 
						if(subFile.isDirectory()) {
							
							File certFiles[] = subFile.listFiles(); 
							
							if(certFiles!=null&&certFiles.length>0) { 
								for (File file : certFiles) {
									if(SIGN_CERT.equals(file.getName())) {
										certDirList.add(file);
									}
								}
							}
						}
						 
					}
				}
			}
		}
		return certDirList;
	}
	
	/**
	 * 인증서 쓰기 
	 * @param signCert
	 * @param signPri
	 * @throws CryptoException 
	 */
	public static void writeCert(byte[] signCert,byte[] signPri) throws CryptoException {
		 
		// Every exception, including the CryptoException thrown for a failed parse, is caught
		// below and rethrown as a new CryptoException carrying only the message.
		try {
			CertParser cp = new CertParser();  
		    int len = signCert.length;		         
		    System.out.println("CertFileLen = " + len);
			boolean isSucess = cp.parseCertData(signCert);
		    if(!isSucess){
		    	throw new CryptoException("Certificate file parse exception!");
		    }
		    
		    String IssuerDN = cp.getIssuerDN();
		    String SubjectDN = cp.getSubjectDN();
		    // With issuer "cn=X, o=yessign" and subject S, rootDir becomes
		    // /sdcard/NPKI/yessign/User/S/, because the whole subject DN is used as the folder
		    // name.
		    String issuerName = getIssuerName(IssuerDN);
		    String subjectName = SubjectDN;
		    
		    String rootDir = CA_DIR1+issuerName+"/User/"+subjectName+"/";
		    File userDir = new File(CA_DIR1+issuerName+"/User/");
		    // Both canonical-path checks must pass: the User directory must lie under CA_DIR1, and
		    // the certificate folder must lie under that User directory. Otherwise nothing is
		    // written.
		    if(!isInsideDir(new File(CA_DIR1), userDir) || !isInsideDir(userDir, new File(rootDir))) {
		    	throw new CryptoException("Invalid certificate directory: " + rootDir);
		    }
		    String signCertDir = rootDir + SIGN_CERT;// CertDir
		    String signPriDir = rootDir + SIGN_PK;// KeyDir
		    // writeFile creates the folder as needed, and the certificate is written before the
		    // key.
		    FileUtil.writeFile(signCertDir, signCert);
		    FileUtil.writeFile(signPriDir, signPri);  
		} catch (Exception e) {
			e.printStackTrace();
			throw new CryptoException(e.getMessage());	
		}    
	}
	
	
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		// The added separator stops a sibling such as /sdcard/NPKI2 from matching /sdcard/NPKI,
		// and a target equal to the base does not count as inside.
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * 호텔명 1000A, 동 1000B 호 홍길동 
	 * 홍길동, 1000B, 1000A
	 * @param SubjectDN
	 */
	private static String getCertDirName(String SubjectDN) {
		
		// Reverses the trimmed comma-separated items, e.g. "a, b, c" becomes "c,b,a".
		String items[] = SubjectDN.split(",");
		
		StringBuilder sb = new StringBuilder();
		
		for (int i=items.length-1;i>=0;i--) {
			 sb.append(items[i].trim());
			 if(i>0)sb.append(",");
		}
		
		return sb.toString();
	}
	
	/**
	 * 발급자 DN 에서 o= 항목의 값을 돌려준다. 없으면 null.
	 * @param IssuerDN
	 */
	private static String getIssuerName(String IssuerDN) {
		// Only an item that starts with lowercase o= after trimming matches, and the value is the
		// text between the first '=' and any next '='.
		String items[] = IssuerDN.split(",");
		
		for (String item : items) {
			item = item.trim();
			if(item.startsWith("o=")) {
				return item.split("=")[1];
			}
		}
		
		return null;
	}

	/**
	 * CA_DIR1/yessign/User/홍길동
	 * <hr>
	 * CA_DIR1/CertName
	 * <hr>
	 * CA_DIR1/yessign/User
	 * 
	 * @param certDir
	 */
	public static void deleteCert(String certDir) {

		// Both files are deleted first because File.delete removes a directory only when it is
		// empty.
		String signCert = certDir+"/"+CertUtil.SIGN_CERT;
		String signPri = certDir+"/"+CertUtil.SIGN_PK;
		
		FileUtil.deleteFile(signCert);
		FileUtil.deleteFile(signPri);
		FileUtil.deleteFile(certDir);
		

	}
	
	
	
}
