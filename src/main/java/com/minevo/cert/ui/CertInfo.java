/*
 * Shows the certificate passed in the CERT_ITEM extra, asks for its password through CertKeyPad,
 * and signs data from the launching intent. When the keypad returns, the certificate file must
 * still be in CertUtil's list. The certificate and the signPri.key in its directory are then read,
 * and Signer produces the signed data and R value. These go back on the launching intent with
 * RESULT_OK. Every failure shows a dialog that ends the activity through signFailHandler.
 */
package com.minevo.cert.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.app.security.Signer;
import com.minevo.cert.CertKeyPad;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.ActivityTopBarBase;
import com.minevo.cert.ui.common.util.KUtil1;
import com.minevo.cert.ui.util.SADialog;
import com.minevo.util.CertUtil;
import com.minevo.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CertInfo extends ActivityTopBarBase implements View.OnClickListener {

	CertItem item;

	protected TextView _tvDesc =null;

	public static final int ACTIVITY_CLOSE = 0;
	/**
	 * Receives ACTIVITY_CLOSE from the SADialog error dialogs and finishes the activity.
	 */
	private Handler signFailHandler;

	/**
	 * onActivityResult never checks this code, because the keypad is the only request this screen
	 * starts.
	 */
	private final int REQUEST_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 노티 제거
		
		this.Init();

		setTitle("인증서 정보");

		// InitData must come after InitUI because it writes into _tvDesc, which InitUI creates.
		this.InitUI();
		this.InitData();

		signFailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTIVITY_CLOSE: {
					finish();
					break;
				}
				}
			}
		};
	}

	@Override
	protected void Init() {
		super.Init();
	}

	protected void InitUI() {
		LinearLayout.LayoutParams btnP = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btnP.topMargin = 40;
		LinearLayout ll2 = KUtil1.AddLinearLayout(_linear_layout, btnP, LinearLayout.VERTICAL);
		ll2.setPadding(10, 0, 10, 0);

		LinearLayout.LayoutParams laylParam = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		_tvDesc = KUtil1.AddTextView(ll2, laylParam, "");
		_tvDesc.setTextColor(0xFF000000);	// 검정색 폰트 설정
		KUtil1.setBG(_tvDesc, "com_minevo_cert_text_box_bg.png");	// 백그라운드 이미지 설정

		LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		btnParam.topMargin = 10;
		Button btnCert = KUtil1.AddButton(ll2, btnParam, "비밀번호 입력");
		btnCert.setOnClickListener(this);
	}

	/**
	 * With no intent the activity finishes. Otherwise the item's name and description are shown on
	 * two lines. CERT_ITEM is used without a null check, so callers must supply it.
	 */
	protected void InitData() {
		Intent intent = this.getIntent();
		if (intent == null) {
			finish();
		} else {
			item = intent.getParcelableExtra("CERT_ITEM");
			
			StringBuilder sb = new StringBuilder();			
			sb.append(item._name_for_list).append("\n").append(item._desc_for_list);
			
			String sCertInfoText =  sb.toString();
			_tvDesc.setText(sCertInfoText);
		}		
	}

	@Override
	public void onClick(View v) {
		// Only the password button is registered with this listener, so the clicked view is not
		// checked.
		CertKeyPad.showKeyPadForResult(this, "비밀번호를 입력하세요.", 40,REQUEST_CODE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the keypad does not return RESULT_OK, signing is skipped and the activity finishes
        // without setting a result.
        if (resultCode == Activity.RESULT_OK) {

        	Intent intent= getIntent();
        	byte[] btSignedDataAndRvalue;
    		try {
    			if (item == null) {
    				item = intent.getParcelableExtra("CERT_ITEM");
    			}
    			
    			// The parcelled path must exactly match the absolute path of a file CertUtil lists
    			// now. If it does not, the not-found dialog is shown, as for a missing file.
    			if (!isListedCertFile(item.certFile)) {
    				throw new FileNotFoundException(item.certFile);
    			}
    			
    			byte[] signCert = FileUtil.readFileInByteArray(item.certFile);
    			
    			String certDirPath = FileUtil.extractDirPart(item.certFile);			
    			
    			byte[] signPri = FileUtil.readFileInByteArray(certDirPath + "/" + "signPri.key");
    			
    			Signer signer = new Signer();
    			// TOBE_SIGN and SIGN_ALG come from the intent that started this activity, and
    			// PASSWORD comes from the keypad's result intent.
    			byte[] btTobeSign = intent.getByteArrayExtra("TOBE_SIGN");
    			String algorithm = intent.getStringExtra("SIGN_ALG");
    			String password = data.getStringExtra("PASSWORD");
    			
    			System.out.println("CertInfo:XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
                btSignedDataAndRvalue = signer.genSignedDataAndRvalue(btTobeSign, password, algorithm, signCert, signPri);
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
    		

    		// The result is added to the launching intent itself, so the caller gets back its own
    		// extras plus SIGNED_AND_RVALUE.
    		intent.putExtra("SIGNED_AND_RVALUE", btSignedDataAndRvalue);
            setResult(RESULT_OK, intent);

        }

        finish();
    }

	/**
	 * Rescans CertUtil's list on every call and compares absolute paths as strings; a null path
	 * never matches.
	 */
	private static boolean isListedCertFile(String path) {
		if (path == null) {
			return false;
		}
		for (File certFile : CertUtil.getCertFileList()) {
			if (certFile.getAbsolutePath().equals(path)) {
				return true;
			}
		}
		return false;
	}

}
