/*
 * Builds CertItem lists from the certificate files that CertUtil reports, and changes the password
 * on a certificate's private key file. The list methods parse each file with one shared CertParser
 * and turn it into a CertItem. An item is kept when no subject name filter is given or its subject
 * name matches. The password change validates the three inputs first, then has Signer re-encrypt
 * signPri.key beside the certificate and reports each outcome in an alert.
 */
package com.minevo.cert.one;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.minevo.app.security.CertParser;
import com.minevo.app.security.CryptoException;
import com.minevo.app.security.Signer;
import com.minevo.cert.ui.common.DialogHelper2;
import com.minevo.util.CertUtil;
import com.minevo.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CertStatics {

	/**
	 * Return codes of checkValidation; changeCertPassword goes on only when it gets VALID.
	 */
	private static final int VALID = 0;
	private static final int NOT_VALID = -1;
		
	/**
	 * Clears resultList first, so afterwards it holds only this call's results, and returns true
	 * when at least one item was added. A file that fails to read or parse is printed and skipped,
	 * so the remaining files are still listed. Example: with selectedUserCN null every parsed file
	 * is added; with a name, only files whose subject CN equals it exactly are added.
	 */
	public static boolean getCertInfoList(Context context, ArrayList<CertItem> resultList, String selectedUserCN) {
		resultList.clear();

		ArrayList<File> certFileList = CertUtil.getCertFileList();
		// One parser is reused for every file; makeCertItem reads its state right after each
		// parse.
		CertParser certParser = new CertParser();
		
		for (File certFile : certFileList) {
			try {
				byte[] certData = FileUtil.readFileInByteArray(certFile);
				CertItem certItem = makeCertItem(certParser, certData, certFile);

				if (selectedUserCN == null || selectedUserCN.equals(certItem._name_for_list)) {					
					if (certItem == null) {
						continue;
					}
					
					resultList.add(certItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultList.size() > 0;
	}
	
	/**
	 * Same listing as the method above, without a Context argument.
	 */
	public static boolean getCertInfoList(ArrayList<CertItem> resultList, String selectedUserCN) {
		resultList.clear();

		ArrayList<File> certFileList = CertUtil.getCertFileList();
		CertParser certParser = new CertParser();
		
		for (File certFile : certFileList) {
			try {
				byte[] certData = FileUtil.readFileInByteArray(certFile);
				CertItem certItem = makeCertItem(certParser, certData, certFile);

				if (selectedUserCN == null || selectedUserCN.equals(certItem._name_for_list)) {					
					if (certItem == null) {
						continue;
					}
					
					resultList.add(certItem);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultList.size() > 0;
	}
	
	/**
	 * Parses certData into parser, then copies the parsed values into a new CertItem. A false
	 * parse result or any exception is logged and rethrown, so the calling loop skips this file.
	 */
	private static CertItem makeCertItem(CertParser parser, byte[] certData, File certFile) throws Exception {
		try {
			if (!parser.parseCertData(certData)) {
				throw new CryptoException("certificate data parsing failed: " + certFile);
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Log.e("CertStatics", "certificate data parsing exception");

			throw e;
		}
		
		CertItem item = new CertItem();
		
		item._name_for_list = parser.getSubjectCN();
		
		String issuer = parser.getIssuerCN();
		String expireDate = parser.getNotAfterJustDate();
		
		// The description puts the issuer CN and the expiry date on two labelled lines for display
		// in the list.
		StringBuilder sb = new StringBuilder();
		sb.append("발급자: ").append(issuer).append("\n");
		sb.append("만료일자: ").append(expireDate).append(" 까지");
		
		item._desc_for_list = sb.toString();
		
		item.certFile = certFile.getAbsolutePath();
		item.auth_name = parser.getSubjectCN();
		item.issue_org = parser.getIssuerCN();
		item.exp_date = parser.getNotAfterJustDate();
		item.issue_org = parser.getIssuerCN();
		// The serial number bytes become lowercase hex, or null when the parser gives none.
		item.serialNumber = getHexString(parser.getSerialNumberByte());
		item.oid = parser.getOID();
		item.signAlgorithm = parser.getSignAlgo();

		return item;
	}
	
    /**
     * Returns two lowercase hex digits per byte, or null for null or empty input. Example: {0x0A,
     * (byte)0xFF} gives "0aff".
     */
    public static String getHexString(byte []b) throws Exception {
        if (b == null || b.length == 0) {
        	return null;
        }

        StringBuffer sb = new StringBuffer(b.length * 2);
        
        for (int x = 0; x < b.length; x++) {
            // Masking with 0xff maps the signed byte to 0..255. The added "0" plus keeping the
            // last two characters pads single digits: 10 gives "a", then "0a", kept whole; 255
            // gives "ff", then "0ff", cut to "ff".
            String s = "0" + Integer.toHexString(b[x] & 0xff);
            sb.append(s.substring(s.length()-2));
        }
        return sb.toString();
    }
    
	
	/**
	 * After invalid input only checkValidation's toast appears. Otherwise signPri.key is read from
	 * the certificate's directory, and Signer re-encrypts it from currentPass to newPass. A
	 * non-zero result from changePassword shows the mismatch alert and writes nothing. Only the
	 * success alert's button finishes act.
	 */
	public static void changeCertPassword(final Activity act, String selectedCert, String currentPass, String newPass, String newPass2) {
		int res = checkValidation(act, currentPass, newPass, newPass2);
		if (res != VALID) {
			return;
		}

		try {
			String certDirPath = FileUtil.extractDirPart(selectedCert);			
			String privateKeyPath = certDirPath + "/" + "signPri.key";
			
			byte[] privatedata = FileUtil.readFileInByteArray(privateKeyPath);
			
			Signer signer = new Signer();
			int nCheck = signer.changePassword(privatedata, currentPass, newPass);
			if (nCheck != 0) {
				DialogHelper2.ShowAlert(act, "비빌번호 변경", "기존 비밀번호가 일치하지 않습니다.", null);
				return;
			}
			
			byte[] newSignPri = signer.getPrivateKey();
			// The key file is overwritten only after changePassword returned 0.
			FileUtil.writeFile(privateKeyPath, newSignPri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DialogHelper2.ShowAlert(act, "비빌번호 변경", "키 파일이 존재하지 않습니다. ", null);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			DialogHelper2.ShowAlert(act, "비빌번호 변경", "키 파일을 읽을 수 없습니다. ", null);
			return;
		} catch (CryptoException e) {
			e.printStackTrace();
			DialogHelper2.ShowAlert(act, "비빌번호 변경", e.getMessage(), null);
			return;
		}

		DialogHelper2.ShowAlert(act, "비빌번호 변경", "비밀번호가 변경되었습니다. ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				act.finish();
			}
		});
	}
	
	/**
	 * The mismatch check runs first, so two different new passwords give the mismatch message even
	 * when a field is blank. The blank check is reached only when the new passwords match. All
	 * three arguments must be non-null, since equals and length are called on them.
	 */
	private static int checkValidation(Activity act, String currentPass, String newPass, String newPass2) {
		String errMessage = null;

		if(!newPass.equals(newPass2)) {
			errMessage = "새 비밀번호와 확인 비밀번호가 일치하지 않습니다.";
		} else if (currentPass.length() < 1 || newPass.length() < 1 || newPass2.length() < 1) {
			errMessage = "비밀번호 공란을 채워주십시오.";
		}
		
		if (errMessage != null) {
			Toast.makeText(act, errMessage, Toast.LENGTH_SHORT).show();
			
			return NOT_VALID;
		}
		return VALID;
	} 
}
