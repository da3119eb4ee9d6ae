/*
 * Lets the user pick a certificate from the inherited list and change the password that protects
 * its signing private key. Tapping an item stores it in _selectedItem and opens a dialog with
 * three masked fields that are filled only through a keypad. Each field click records that field
 * in _SelectedTxt, so onKeypadResult knows where to write the text. Pressing the change button
 * validates the three values, reads signPri.key from the certificate's directory, re-encrypts it
 * through Signer and overwrites the file. A validation failure reopens the dialog with the entered
 * values, and confirming the success alert closes the activity.
 */
package com.minevo.cert.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.text.InputType;

import com.minevo.app.security.CryptoException;
import com.minevo.app.security.Signer;
import com.minevo.cert.CertKeyPad;
import com.minevo.cert.one.CertItem;
import com.minevo.cert.ui.common.CertListBase;
import com.minevo.cert.ui.common.DialogHelper2;
import com.minevo.cert.ui.common.util.KDynamicLinearLayout;
import com.minevo.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 인증서 비밀번호 변경 Activity이다.
 */
public class CertListforModify extends CertListBase implements DialogInterface.OnClickListener, CertKeyPad.IKeyPadResult {
	/**
	 * 비밀번호 최대허용길이
	 */
	private final int MAX_PWD_LENGTH = 40;
	/**
	 * Return codes of checkValidation; changeCertPassword goes on only when it gets VALID.
	 */
	private final int NOT_VALID = -1;
	private final int VALID = 0;

    /**
     * 누른 버튼의 텍스트뷰
     */
    TextView _SelectedTxt = null;

    /**
     * 기존 비밀번호, 새 비밀번호, 새 비밀번호 확인 입력 뷰
     */
    TextView _OldPwd = null;
    /**
     * These field references are replaced each time the dialog is built, so onClick always reads
     * the fields of the most recently shown dialog.
     */
    TextView _NewPwd1 = null;
    TextView _NewPwd2 = null;

    /**
     * 현재 선택된 인증서
     */
    CertItem _selectedItem = null;

    /**
     * Only the title is added on top of the base class setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("비밀번호 변경");
    }

    /**
     * 인증서 비밀번호 변경처리
     */
    public void onClick(DialogInterface dialog, int which) {
        // Runs as the listener of the dialog's "변경" button. The field texts come from keypad
        // results, and _selectedItem must already have been set by onItemClick.
        String oldPass = _OldPwd.getText().toString();
        String newPass = _NewPwd1.getText().toString();
        String newPass2 = _NewPwd2.getText().toString();

        changeCertPassword(_selectedItem.certFile, oldPass, newPass, newPass2);
    }

    /**
     * The key path is derived from the certificate path, e.g. certFile "dir/a.der" gives
     * certDirPath "dir" and signPriPath "dir/signPri.key". Only that key file is rewritten, and
     * every failure branch shows an alert and returns before the write. When validation fails
     * nothing more happens here, because checkValidation has already shown its own alert.
     */
    public void changeCertPassword(String certFile, String oldPass,
            String newPass, String newPass2)
    {
        // 입력값 검증
        if (checkValidation(oldPass, newPass, newPass2) == VALID) {
            // 키관련 작업준비
            try {                
                // 디렉토리 path 추출
                String certDirPath = FileUtil.extractDirPart(certFile);
                // sign key file path
                String signPriPath = certDirPath + "/" + "signPri.key";

                // 비밀번호 변경 => before, after 
                byte[] signPri = FileUtil.readFileInByteArray(signPriPath);
                // changePassword must succeed with oldPass before getPrivateKey is read. Any
                // nonzero result is reported as a wrong old password, and the file is left as it
                // was.
                Signer signer = new Signer();
                int nCheck = signer.changePassword(signPri, oldPass, newPass);
                if (nCheck != 0) { // 실패하면 다시
                	DialogHelper2.ShowAlert(this, "비빌번호 변경", "기존 비밀번호가 일치하지 않습니다.", null);
                	return;
                }
                // 변경된 비밀번호로 the new key encode
                byte[] newSignPri = signer.getPrivateKey();
                // 새 비번으로 다시 쓰기
                FileUtil.writeFile(signPriPath, newSignPri);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get its own message.
                e.printStackTrace();
                DialogHelper2.ShowAlert(this, "비빌번호 변경", "키 파일이 존재하지 않습니다. ", null);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                DialogHelper2.ShowAlert(this, "비빌번호 변경", "키 파일을 읽을 수 없습니다. ", null);
                return;
            } catch (CryptoException e) {
                e.printStackTrace();
                // The crypto layer's own message is shown unchanged.
                DialogHelper2.ShowAlert(this, "비빌번호 변경", e.getMessage(), null);
                return;
            }
            
            // Reached only when the write did not throw. Confirming this alert finishes the
            // activity instead of returning to the list.
            DialogHelper2.ShowAlert(this, "비빌번호 변경", "비밀번호가 변경되었습니다. ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();                
                }});
        }
    }
    
    /**
     * 패스워드 입력필드 체크.
     * 오류가 있으면 알림을 띄우고, 확인 후 입력했던 값으로 다이얼로그를 다시 표시한다.
     */
    private int checkValidation(final String oldPass, final String newPass,
            final String newPass2) {
        
        // Stays null when both checks pass.
        String errMessage = null;
        // 패스워드 체크
        if (!newPass.equals(newPass2)) {
            // Mismatch is tested first, so it wins over blanks: old="x", new="a", new2="b" gives
            // this message, while old="", new="a", new2="a" passes here and falls to the blank
            // check.
            errMessage = "새 비밀번호와 확인 비밀번호가 일치하지 않습니다.";
        }
        // 기존, 새 비밀번호가 1글자 이상 입력되어 있는지 검사
        else if (oldPass.length() < 1 || newPass.length() < 1 || newPass2.length() < 1) {
            errMessage = "비밀번호 공란을 채워주십시오.";
        }
        
        if (errMessage != null) {
            // Confirming the alert rebuilds the dialog with the same three values, so the user
            // does not retype them. NOT_VALID is returned right away, before the alert is
            // dismissed.
            DialogHelper2.ShowAlert(this, "비빌번호 변경", errMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showChangePasswordDialogWithPasswords(oldPass, newPass, newPass2);                
                }});
            return NOT_VALID;
        }
        else {
            return VALID;
        }
    }
    
    /**
     * 변경 항목이 클릭되었을 때 처리
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the dialog opens because the dialog's change button later reads
        // _selectedItem.certFile.
        _selectedItem = (CertItem)adapter.getItem(position);
        // 비밀번호 변경 다이얼로그 표시
        showChangePasswordDialog();
    }

    /**
     * 비밀번호 변경 다이얼로그를 표시한다.
     * 검증 실패 후 이전에 입력했던 값으로 다시 표시할 때도 사용된다.
     */
    protected void showChangePasswordDialogWithPasswords(String oldPass, 
            String newPass, String newPass2)
    {
        // input to enter the password
        KDynamicLinearLayout slpwd = new KDynamicLinearLayout(this);
        View textEntryViews = slpwd.getView();

        slpwd.addTextView(1, "현재 비밀번호");
        slpwd.setTextViewParams(1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slpwd.setTextViewMargin(1, 20, 0, 20 ,0);
        slpwd.setTextGravity(1, Gravity.LEFT);

        // All three edit texts follow the same pattern: masked, single-line, TYPE_NULL so the
        // system keyboard does not open, not focusable by touch, and opening the keypad on click.
        _OldPwd = slpwd.addEditText(2131034130, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        slpwd.setEditTextMargin(2131034130, 20, 0, 20 ,0);
        _OldPwd.setHorizontallyScrolling(true);
        _OldPwd.setGravity(Gravity.FILL_HORIZONTAL);
        _OldPwd.setSingleLine(true);
        PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
        _OldPwd.setTransformationMethod(passwdtm);
        // key pad visibility property set
        _OldPwd.setInputType(InputType.TYPE_NULL);
        // 이전에 입력한 값 재생
        _OldPwd.setText(oldPass);
        // 터치 포커스 대신 클릭 시 보안 키패드를 띄운다.
        _OldPwd.setFocusableInTouchMode(false);
        _OldPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last tapped field receives the next keypad result, and entry is capped
                // at MAX_PWD_LENGTH (40) characters.
                _SelectedTxt = (TextView) v;
                com.minevo.ui.app.CertKeyPad.showKeyPad(CertListforModify.this, CertListforModify.this, "비밀번호를 입력하세요.", MAX_PWD_LENGTH);
            }
        });

        slpwd.addTextView(2, "새 비밀번호");
        slpwd.setTextViewParams(2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slpwd.setTextViewMargin(2, 20, 0, 20 ,0);
        slpwd.setTextGravity(2, Gravity.LEFT);

        _NewPwd1 = slpwd.addEditText(100, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        slpwd.setEditTextMargin(100, 20, 0, 20 ,0);
        _NewPwd1.setHorizontallyScrolling(true);
        _NewPwd1.setGravity(Gravity.FILL_HORIZONTAL);
        _NewPwd1.setSingleLine(true);
        PasswordTransformationMethod passwdtm2 = new PasswordTransformationMethod();
        _NewPwd1.setTransformationMethod(passwdtm2);
        // key pad visibility property set
        _NewPwd1.setInputType(InputType.TYPE_NULL);
        // 이전에 입력한 값 재생
        _NewPwd1.setText(newPass);
        // 터치 포커스 대신 클릭 시 보안 키패드를 띄운다.
        _NewPwd1.setFocusableInTouchMode(false);
        _NewPwd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _SelectedTxt = (TextView) v;
                com.minevo.ui.app.CertKeyPad.showKeyPad(CertListforModify.this, CertListforModify.this, "비밀번호를 입력하세요.", MAX_PWD_LENGTH);
            }
        });
        
        slpwd.addTextView(3, "새 비밀번호 확인");
        slpwd.setTextViewParams(3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        slpwd.setTextViewMargin(3, 20, 0, 20 ,0);
        slpwd.setTextGravity(3, Gravity.LEFT);

        _NewPwd2 = slpwd.addEditText(2131034132, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        slpwd.setEditTextMargin(2131034132, 20, 0, 20 ,0);
        _NewPwd2.setHorizontallyScrolling(true);
        _NewPwd2.setGravity(Gravity.FILL_HORIZONTAL);
        _NewPwd2.setSingleLine(true);
        PasswordTransformationMethod passwdtm3 = new PasswordTransformationMethod();
        _NewPwd2.setTransformationMethod(passwdtm3);
        // key pad visibility property set
        _NewPwd2.setInputType(InputType.TYPE_NULL);
        // 이전에 입력한 값 재생
        _NewPwd2.setText(newPass2);
        // 터치 포커스 대신 클릭 시 보안 키패드를 띄운다.
        _NewPwd2.setFocusableInTouchMode(false);
        _NewPwd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _SelectedTxt = (TextView) v;
                com.minevo.ui.app.CertKeyPad.showKeyPad(CertListforModify.this, CertListforModify.this, "비밀번호를 입력하세요.", MAX_PWD_LENGTH);
            }
        });

        // "변경" is a neutral button wired to this activity's onClick(DialogInterface, int), which
        // starts the change. "취소" only dismisses the dialog, and _selectedItem stays set.
        AlertDialog.Builder dlg= new AlertDialog.Builder(this);
        dlg.setTitle("비밀번호 변경");
        dlg.setView(textEntryViews);
        dlg.setNeutralButton("변경", this);
        dlg.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();        
            }
        });
        dlg.show();
    }
    
    /**
     * 비밀번호 변경 다이얼로그 표시
     */
    protected void showChangePasswordDialog() {
        // A fresh dialog starts with all three fields empty.
        showChangePasswordDialogWithPasswords("", "", "");
    }
    
    /**
     * KeyPad 인터페이스 구현 메소드
     */
    @Override
    public void onKeypadResult(KEYPAD_RESULT re, String sResultString) {
        // A cancel leaves the field unchanged. Any other result replaces the whole field text
        // rather than appending, and nothing happens if no field was tapped yet.
        if (re != KEYPAD_RESULT.KEYPAD_CANCEL){
            if (_SelectedTxt != null){
                _SelectedTxt.setText(sResultString);
            }
        }
    }
}
