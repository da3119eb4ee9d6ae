/*
 * Lists certificates for signing, optionally limited to one subject name, and signs the launching
 * intent's TOBE_SIGN data with the chosen one. A tap stores the item and opens the password
 * keypad. On RESULT_OK the password is checked against signPri.key, and then Signer builds the
 * signed data and R value, which go back on the launching intent. A wrong password or a file or
 * signing error ends the activity through a dialog and signFailHandler.
 */
package com.minevo.cert.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.minevo.app.security.Signer;
import com.minevo.cert.CertKeyPad;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.CertListBase;
import com.minevo.cert.ui.util.SADialog;
import com.minevo.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

public class CertListForSign extends CertListBase {

	/**
	 * Intent extra keys shared with callers; CertInfo uses the same literal strings.
	 */
	public static final String SIGN_AND_RVALUE = "SIGNED_AND_RVALUE";
	
	public static final String SIGN_ALG  = "SIGN_ALG";
	
	public static final String SELECT_USERCN = "SELECT_USERCN";
	public static final String TOBE_SIGN = "TOBE_SIGN";
	
	public static final String PASSWORD  = "PASSWORD";

	public static final int ACTIVITY_CLOSE = 0;
	public static final int REQ_INPUT_PASS = 1;

	/**
	 * Set by onItemClick and read by signCertificate when the keypad result arrives.
	 */
	CertItem item;

	private Handler signFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTIVITY_CLOSE : {
				finish();
				break;
			}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("인증서 목록");

		// The filter is set and the list refreshed only for a non-empty name; otherwise this
		// method changes nothing.
		String selectedUserCN = getIntent().getStringExtra("SELECT_USERCN");
		if (selectedUserCN != null && selectedUserCN.length() > 0) {
			setSelctedUserCN(selectedUserCN);
			Refresh();
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		item = (CertItem) adapter.getItem(position);
		
		CertKeyPad.showKeyPadForResult(this, "비밀번호를 입력하세요.", 40,REQ_INPUT_PASS);

	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The base class sees every result. Signing runs only for REQ_INPUT_PASS with RESULT_OK.
		super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
            case REQ_INPUT_PASS: {
            	signCertificate(intent);
            	break;
            }
            }
   		}
	}
	
	private void signCertificate(Intent data) {
		
		Intent intent = getIntent();
		byte[] btSignedDataAndRvalue;
		try {
			byte[] signCert = FileUtil.readFileInByteArray(item.certFile);
			String certDirPath = FileUtil.extractDirPart(item.certFile);			
			byte[] signPri = FileUtil.readFileInByteArray(certDirPath + "/" + "signPri.key");
			
			Signer signer = new Signer();
			byte[] btTobeSign = intent.getByteArrayExtra(TOBE_SIGN);
			String algorithm = intent.getStringExtra(SIGN_ALG);
			String password = data.getStringExtra(PASSWORD);
			
			// A non-zero result means the password does not match the key, so the signing call is
			// skipped.
			int nCheck = signer.verifyPassword(signPri, password);
			if (nCheck != 0) {
				SADialog.showDialogOK(signFailHandler, this, "Password Error", "비밀번호가 일치하지 않습니다.", ACTIVITY_CLOSE);
				return;
			}
			
			btSignedDataAndRvalue = signer.genSignedDataAndRvalue(btTobeSign, password, algorithm, signCert, signPri);
				
			if (btSignedDataAndRvalue == null) {
				System.out.println("CertListForSign: btSignedDataAndRvalue=null");    			
			} else {
				System.out.println("CertListForSign: btSignedDataAndRvalue length="+btSignedDataAndRvalue.length );    	
			}
				
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SADialog.showDialogOK(signFailHandler, this, "Certicate Sign Error", "인증서 파일을 찾을 수 없습니다.", ACTIVITY_CLOSE);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			SADialog.showDialogOK(signFailHandler, this, "Certicate Sign Error", "인증서 파일을 읽을 수 없습니다.", ACTIVITY_CLOSE);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			SADialog.showDialogOK(signFailHandler, this, "Certicate Sign Error", "인증서 서명 오류입니다.", ACTIVITY_CLOSE);
			return;
		}    	

			
		// Returns the caller's own intent with SIGNED_AND_RVALUE added. The value may be null;
		// that case is only printed above.
		intent.putExtra(SIGN_AND_RVALUE, btSignedDataAndRvalue);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
