/*
 * Certificate picker built on the AHFWDCE003 list. Tapping an item stores it in aCert and opens a
 * CertKeyPad for the password. The keypad's result arrives in onActivityResult, which reads
 * signPri.key from the certificate's folder and checks the password with Signer. On success the
 * certificate and password go back to the caller with RESULT_OK. onCreateDialog offers a second
 * path, a text-entry dialog that returns the typed password without that check.
 */
package com.bramevik.ui.app.sign;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.app.security.CryptoException;
import com.minevo.app.security.Signer;
import com.minevo.cert.one.CertItem;
import com.minevo.ui.app.CertKeyPad;
import com.minevo.util.FileUtil;
import com.bridelin.util.DialogHelper;

import java.io.FileNotFoundException;
import java.io.IOException;

import kr.co.ixtatia.ectax.R;

/**
 * 인증서 목록 화면 (View 부분)
 */
public class CertListActivity extends AHFWDCE003 {

	/**
	 * The caller reads the chosen certificate and its password under these extra keys.
	 */
	public static final String EXT_CERT = "EXT_CERT";
	public static final String EXT_CERT_PASSWORD = "EXT_CERT_PASSWORD";
	/**
	 * The keypad result carries the typed password under this key.
	 */
	private static final String EXT_PASSWORD = "PASSWORD";

	/**
	 * onActivityResult checks against the literal 111, which must stay equal to this constant.
	 */
	public static final int REQ_CODE_KEYPAD = 111;

	private CertItem aCert;
	Signer signer = new Signer();

	@Override
	protected void topUI() {
		super.topUI();		
		((TextView) findViewById(R.id.top_title_name)).setText("인증서 선택");
		findViewById(R.id.ahfwdce_menu_btn).setVisibility(View.GONE);
	}

	@Override
	protected void onCertItemClicked(int position) {
		// The clicked item is kept so that onActivityResult knows which certificate the password
		// belongs to.
		aCert = mList.get(position);

		CertKeyPad.showKeyPadForResult(this, "비밀번호를 입력해주세요.", 32,
				REQ_CODE_KEYPAD);

	}
	
	@Override
	protected Dialog onCreateDialog(int layoutId) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(layoutId, null);
		return new AlertDialog.Builder(this)
			.setTitle("비밀번호를 입력해주세요.")
			.setView(textEntryView)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					EditText edt = (EditText) textEntryView
							.findViewById(R.id.input_box_edt);
					String inputText = edt.getText().toString();

					Intent intent = new Intent();
					intent.putExtra(EXT_CERT_PASSWORD, inputText);
					intent.putExtra(EXT_CERT, aCert);
					setResult(RESULT_OK, intent);
					// This path returns the password as typed; it does not read or verify the
					// private key.
					CertListActivity.this.finish();

				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				// Cancel only closes the dialog, and the picker stays open.
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) 
	{
		// Any other result, such as a cancelled keypad, leaves the picker open with no message.
		if(resultCode==RESULT_OK && requestCode==111) {
			try {
				String password = dataIntent.getStringExtra(EXT_PASSWORD);
				
				String certDirPath = FileUtil.extractDirPart(this.aCert.certFile);

				byte[] signPri = FileUtil.readFileInByteArray(certDirPath + "/" 
						+ "signPri.key");

				// Only a result of 0 is accepted; any other value is treated as a wrong password.
				int nCheck = signer.verifyPassword(signPri, password);
				if(nCheck!=0) {
					DialogHelper.alertDialog(this, "비밀번호가 잘못되었습니다.");
				} else {
					Intent intent = new Intent();
					intent.putExtra(EXT_CERT_PASSWORD, password);
					intent.putExtra(EXT_CERT, this.aCert);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DialogHelper.alertDialog(this, "인증서 개인키 파일을 찾을 수 없습니다.");
			} catch (IOException e) {
				e.printStackTrace();
				DialogHelper.alertDialog(this, "인증서를 읽을 수 없습니다.");
			} catch (CryptoException e) {
				e.printStackTrace();
				DialogHelper.alertDialog(this, "비밀번호를 확인할 수 없습니다.");
			}
		} 
	}
}
