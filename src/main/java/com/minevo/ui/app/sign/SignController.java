/*
 * Offers two ways to produce signed data with a stored certificate. sign hands the work to the
 * CertListForSign activity, and the result comes back through the calling Activity's
 * onActivityResult with whichCert as the request code. signDirect signs on the spot with a given
 * password. It reports failure in-band, returning a one-byte ASCII digit in place of the signed
 * data.
 */
package com.minevo.ui.app.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.minevo.app.security.Signer;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.one.CertStatics;
import com.minevo.ui.app.CertListForSign;
import com.minevo.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class SignController {
	
	/**
	 * These digits match the values signDirect returns; because that method is static, it builds
	 * them from literals instead of reading these instance fields.
	 */
	public byte ERROR_NO_CERT[] 	= "1".getBytes();
	public byte ERROR_DUP_CERT[]	= "2".getBytes();
	public byte ERROR_PASSWORD[]	= "3".getBytes();
	public byte ERROR_UNKOWN[]		= "4".getBytes();
	public byte ERROR_FIND_CERT[]	= "5".getBytes();
	public byte ERROR_READING_CERT[]	= "6".getBytes();
	public byte ERROR_ERR_SIGN[]		= "7".getBytes();
	
	private Handler mNetworkHandler = new Handler(){
        public void handleMessage(Message msg){
            int nKindOfMsg = msg.what;
        }
    };
	
	/**
	 * context must be an Activity, or the cast throws ClassCastException. SELECT_USERCN is added
	 * only when sel_userCN is non-null.
	 */
	public void sign(Context context,
			String SigAlg, byte[] toBeSignatured, String sel_userCN,int whichCert){
		Intent in = new Intent(context, CertListForSign.class);
		in.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		in.putExtra("TOBE_SIGN", toBeSignatured);
		in.putExtra("SIGN_ALG", SigAlg);
		
		if(sel_userCN != null)
		in.putExtra("SELECT_USERCN", sel_userCN);
		((Activity) context).startActivityForResult(in, whichCert);
	}
	
	public static byte[] signDirect(Context context,
			String SigAlg, byte[] toBeSignatured, String sel_userCN, String pass){
		ArrayList<CertItem> lst_items = new ArrayList<CertItem>();
		if (!CertStatics.getCertInfoList(lst_items, sel_userCN)) {//1
			return "1".getBytes();
		}
		// Exactly one certificate must be found; zero or several both return "2".
		if (lst_items.size() != 1) {//2
			return "2".getBytes();
		}
		CertItem selItem = lst_items.get(0);
		lst_items = null;

		byte[] toBeSign = toBeSignatured;
		byte[] signCert = null;
		byte[] signPri = null;
		String algorithm = SigAlg;
		try {
			signCert = FileUtil.readFileInByteArray(selItem.certFile);

			// The private key must sit next to the certificate file, as signPri.key in the same
			// directory.
			String path = FileUtil.extractDirPart(selItem.certFile);

			signPri = FileUtil.readFileInByteArray(path + "/" + "signPri.key");

			Signer signer = new Signer();
			String password = pass;

			int nCheck = signer.verifyPassword(signPri, password);
			if (nCheck != 0) {//3
				return "3".getBytes();
			}

			byte[] signedData = signer.genSignedDataAndRvalue(toBeSign, password, algorithm, signCert, signPri);

			if (signedData == null) {//4
				return "4".getBytes();
			}
			return signedData;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "5".getBytes();
		} catch (IOException e) {
			e.printStackTrace();
			return "6".getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			return "7".getBytes();
		 }
	}
	
	
}
