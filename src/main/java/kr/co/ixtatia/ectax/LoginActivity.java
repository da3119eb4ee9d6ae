/*
 * Collects an ID and password, optionally keeps them in the private "SETTING" preferences, and
 * logs in with two chained server requests. A click stores the credentials in fields, saves the
 * preferences and sends a main-login request with the ASP code and ID. onResponseDataArrived
 * reacts to that result by sending the ASP login with the encrypted ID and password. It reacts to
 * the ASP-login result by filling the app's LoginInfo and showing a message. After the user closes
 * that message, afterLogin opens the next screen and closes this one.
 */
package kr.co.ixtatia.ectax;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sa.minevo.security.util.encoders.Base64;
import com.bridelin.base.LoginInfo;
import com.bridelin.base.OutputBean;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;
import com.bridelin.util.UIUtil;
import com.bridelin.util.Util;

import java.util.List;

import kr.co.ixtatia.taxinv.tool.CryptoUtil;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResASPListXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResLoginAspXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResLoginMainXMLBean;

public class LoginActivity extends UTBaseActivity {

	/**
	 * Sent unchanged as the ENCKEY field of the ASP-login request, next to the encrypted data.
	 */
	public static final String ENC_KEY = "ENC_KEY_PLACEHOLDER";

	static final String PREFERENCES_NAME = "SETTING"; // SharedPreferences name
	/**
	 * Preference keys; the two *_checked flags decide whether restoreIdPw puts the stored ID and
	 * password back into the fields.
	 */
	static final String PREF_SAVED_LOGIN_ID = "saved_login_id";
	static final String PREF_SAVED_LOGIN_PW = "saved_login_pw";
	static final String PREF_SAVE_ID_CHECKED = "save_id_checked";
	static final String PREF_SAVE_PW_CHECKED = "save_pw_checked";

	List<ResASPListXMLBean.ASPItem> aspList;

	EditText loginIdEdt;
	EditText loginPwEdt;
	CheckBox saveLoginIdCbx;
	CheckBox saveLoginPwCbx;

	Spinner loginTarget;

	/**
	 * Copied from the fields on a valid click; loginMain, loginAsp and the ASP-login response read
	 * these copies, not the fields.
	 */
	String loginId;
	String loginPw;

	@Override
	public void onCreate2(final Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		
		setTopTitle("로그인");
		
		aspList = getApp().getAspListBean().getAspList();
		loginIdEdt = (EditText) findViewById(R.id.login_id);
		loginPwEdt = (EditText) findViewById(R.id.login_pw);
		saveLoginIdCbx = (CheckBox) findViewById(R.id.save_login_id_cbx);
		saveLoginPwCbx = (CheckBox) findViewById(R.id.save_login_pw_cbx);
		// Must follow the findViewById calls, since restoreIdPw writes straight into these views.
		restoreIdPw();

		// Must run before any login click, because onLoginClicked reads the selected item of the
		// spinner set up here.
		setupTargetList();
	}

	/**
	 * Binds the app's ASP list to the spinner, selects position 0 and hides it, so the user cannot
	 * pick and the first entry is the one used.
	 */
	private void setupTargetList() {

		loginTarget = (Spinner) findViewById(R.id.loginTarget);

		List<ResASPListXMLBean.ASPItem> targetList = getApp().getAspListBean().getAspList();

		// 바인딩하기 위한 어댑터 객체
		ArrayAdapter<ResASPListXMLBean.ASPItem> targetListAdpater = new ArrayAdapter<ResASPListXMLBean.ASPItem>(
				this, android.R.layout.simple_spinner_item, targetList);
		targetListAdpater
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		loginTarget.setAdapter(targetListAdpater);
		loginTarget.setSelection(0);

		loginTarget.setVisibility(View.GONE);

	}

	@Override
	protected int getContentViewId() {
		return R.layout.login;
	}

	/**
	 * Points the network manager at the selected ASP's process URL before validating, then only
	 * when both fields pass copies, saves and starts the main login.
	 */
	public void onLoginClicked(final View view) {
		ResASPListXMLBean.ASPItem asp = (ResASPListXMLBean.ASPItem) loginTarget.getSelectedItem();
		getApp().getNetworkManager().setAspUrl(asp.getProcess_url());

		// The && short-circuits, so the password is checked only after the ID passes, and at most
		// one message is raised.
		if (!validateEmpty(loginIdEdt, "ID 정보가 없습니다.")
				&& !validateEmpty(loginPwEdt, "PASSWORD 정보가 없습니다.")) {
			loginId = loginIdEdt.getText().toString();
			loginPw = loginPwEdt.getText().toString();

			saveLoginIdPw();

			loginMain(asp);
		}
	}

	/**
	 * The defaults are "" and false, so on first run nothing is restored; each field is filled
	 * only when its own flag was saved as true.
	 */
	private void restoreIdPw() {
		SharedPreferences pref = getSharedPreferences(
				LoginActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
		String savedLoginId = pref.getString(
				LoginActivity.PREF_SAVED_LOGIN_ID, "");
		String savedLoginPw = pref.getString(
				LoginActivity.PREF_SAVED_LOGIN_PW, "");
		boolean isSaveIdChecked = pref.getBoolean(
				LoginActivity.PREF_SAVE_ID_CHECKED, false);
		boolean isSavePwChecked = pref.getBoolean(
				LoginActivity.PREF_SAVE_PW_CHECKED, false);

		if (isSaveIdChecked) {
			saveLoginIdCbx.setChecked(true);
			loginIdEdt.setText(savedLoginId);
		}
		if (isSavePwChecked) {
			saveLoginPwCbx.setChecked(true);
			loginPwEdt.setText(savedLoginPw);
		}
	}

	/**
	 * An unticked box overwrites the stored value with "" and clears its flag, so unticking erases
	 * a previously saved ID or password at the next login.
	 */
	private void saveLoginIdPw() {
		SharedPreferences pref = getSharedPreferences(
				LoginActivity.PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		if (saveLoginIdCbx.isChecked()) {
			editor.putString(LoginActivity.PREF_SAVED_LOGIN_ID, loginId);
			editor.putBoolean(LoginActivity.PREF_SAVE_ID_CHECKED, true);
		} else {
			editor.putString(LoginActivity.PREF_SAVED_LOGIN_ID, "");
			editor.putBoolean(LoginActivity.PREF_SAVE_ID_CHECKED, false);
		}
		if (saveLoginPwCbx.isChecked()) {
			editor.putString(LoginActivity.PREF_SAVED_LOGIN_PW, loginPw);
			editor.putBoolean(LoginActivity.PREF_SAVE_PW_CHECKED, true);
		} else {
			editor.putString(LoginActivity.PREF_SAVED_LOGIN_PW, "");
			editor.putBoolean(LoginActivity.PREF_SAVE_PW_CHECKED, false);
		}
		// commit writes synchronously, so the values are on disk before the login request goes
		// out.
		editor.commit();

	}

	/**
	 * Copies the ASP's notice, home and phone values into the shared LoginInfo, then sends
	 * CLIENT_LOGIN_MAIN with only the ASP code and ID; the password is sent later by loginAsp.
	 */
	private void loginMain(ResASPListXMLBean.ASPItem asp) {
		LoginInfo loginInfo = getApp().getLoginInfo();

		loginInfo.setNoticeUrl(asp.getNoti_url());
		loginInfo.setHomeUrl(asp.getHome_url());
		loginInfo.setTelNum(asp.getTel());

		ReqMessageBean reqMainLogin = new ReqMessageBean();
		reqMainLogin.put("ASP_CODE", asp.getAsp_code());
		reqMainLogin.put("ID", loginId);

		Log.d(TAG, "reqMainLogin=", reqMainLogin);
		RequestBean mainLogin = new RequestBean(Action.CLIENT_LOGIN_MAIN, null,
				reqMainLogin);
		requestData(mainLogin);

	}

	/**
	 * Packs both credentials into one string, e.g. ID user1 and password pw1 give
	 * "ID=user1,PASSWORD=pw1", encrypts it with CryptoUtil and sends it as CLIENT_LOGIN_ASP with
	 * algorithm name, key and app version.
	 */
	private void loginAsp() {

		String idPwData = String.format("ID=%s,PASSWORD=%s", loginId, loginPw);
		// Can be null when the package lookup fails.
		String appVer = getVersionName(this);

		String encIdPwData = CryptoUtil.encrypt(idPwData);

		ReqMessageBean reqASPLogin = new ReqMessageBean();
		reqASPLogin.put("ALGO", "SEED-128-CBC");
		reqASPLogin.put("ENCKEY", ENC_KEY);
		reqASPLogin.put("ENCDATA", encIdPwData);
		reqASPLogin.put("APPVER", appVer);

		RequestBean aspLogin = new RequestBean(Action.CLIENT_LOGIN_ASP, null,
				reqASPLogin);
		requestData(aspLogin);

	}

	/**
	 * Returns the integer versionCode as decimal text, e.g. 12 becomes "12", not a version name;
	 * null if the package is not found.
	 */
	private String getVersionName(final Context context) {
		PackageInfo pi = null;
		String vCode = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			vCode = String.format("%d", pi.versionCode);
		} catch (final PackageManager.NameNotFoundException e) {
			vCode = null;
		}
		return vCode;

	}

	/**
	 * Dispatches on the result type: a main-login result leads to loginAsp, an ASP-login result
	 * completes the login; other types are ignored here.
	 */
	@Override
	public void onResponseDataArrived(final OutputBean resultBean) {
		if (resultBean instanceof ResLoginMainXMLBean) {
			final ResLoginMainXMLBean oBean = (ResLoginMainXMLBean) resultBean;
			String resCode = oBean.getRescode();
			String msgData = oBean.getData();

			// With a message, loginAsp runs only after the dialog button is pressed and only for
			// rescode "0" or "1"; any other code stops after the dialog.
			if (Util.isNotEmpty(msgData)) {
				DialogHelper.alertDialog(context, msgData,
						new DialogHelper.CallBack() {
							@Override
							public void onPressButton(
									final DialogHelper.ALERT btnType) {
								String resCode = oBean.getRescode();
								if (resCode.equals("0") || resCode.equals("1")) {
									loginAsp();
								}
							}
						});
			} else if ("0".equals(resCode)) { // message == null and rescode == 0
				// Without a message both this branch and the else below call loginAsp, so every
				// rescode continues.
				loginAsp();
				return;
			} 
			else {
				loginAsp();

			}

		} else if (resultBean instanceof ResLoginAspXMLBean) {
			final ResLoginAspXMLBean oBean = (ResLoginAspXMLBean) resultBean;

			// The LoginInfo returned for the stored credentials then receives the session, idn and
			// oid list from this response.
			final LoginInfo loginInfo = getApp().login(loginId, loginPw);
			
			loginInfo.setSession(oBean.getSession());
			loginInfo.setIdn(oBean.getIdn());
			loginInfo.setOidList(oBean.getOidlist());
			

			String msg = oBean.getServermsg();
			Log.d(TAG, "server msg(before base64)=", msg);
			// The server message comes Base64-encoded; the decoded bytes become a String in the
			// platform default charset.
			msg = new String(Base64.decode(msg));
			Log.d(TAG, "server msg(after base64)=", msg);

			// Falls back to "로그인 되었습니다." when the server sends no message.
			if (Util.isEmpty(msg)) {
				msg = "로그인 되었습니다.";
			}
			afterLogin(msg);
		}
	}

	/**
	 * Once the dialog is dismissed, opens MainActivity with cleared top when no RETURN_ACTIVITY
	 * extra is given. Otherwise it starts the named class with all of this intent's extras. finish
	 * then removes the login screen in both cases.
	 */
	private void afterLogin(final String serverMsg) {
		DialogHelper.alertDialog(LoginActivity.this, serverMsg,
				new DialogHelper.CallBack() {
					@Override
					public void onPressButton(final DialogHelper.ALERT btnType) {

						final Intent intent = getIntent();
						final String className = intent.getStringExtra("RETURN_ACTIVITY");

						if (Util.isEmpty(className)) {
							UIUtil.startActivityClearSingleTop(
									LoginActivity.this, MainActivity.class);
						} else {
							final Intent i = new Intent();
							i.setClassName(context, className);
							// getExtras is non-null here because the RETURN_ACTIVITY extra was
							// just found in it.
							i.putExtras(intent.getExtras());
							startActivity(i);
						}
						finish();
					}
				});
	}

}
