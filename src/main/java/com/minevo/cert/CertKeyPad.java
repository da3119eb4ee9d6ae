/*
 * Shows a full-screen password keypad built in code: a title, a masked input box and a button row
 * sit above a frame holding three keypad layouts (lowercase, uppercase, symbols), of which only
 * one is visible at a time. The static launchers store the callback and input limit in static
 * fields and start an intent targeting com.minevo.ui.app.CertKeyPad. onCreate then reads the title
 * and limit back from the intent extras. Every key and button tap goes to onClick, which routes by
 * view id, keeps the real characters in inputingPassword and shows masked text.
 */
package com.minevo.cert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.cert.ui.common.util.KUtil1;

public class CertKeyPad extends Activity implements View.OnClickListener {

	/**
	 * Receives the outcome when the keypad is opened with showKeyPad: KEYPAD_OK with the typed
	 * password, or KEYPAD_CANCEL with an empty string.
	 */
	public interface IKeyPadResult {
		public enum KEYPAD_RESULT {
			KEYPAD_CANCEL, KEYPAD_OK
		};

		public void onKeypadResult(KEYPAD_RESULT result, String password);
	}

	/**
	 * The callback is stored statically, so it stays in effect for later keypad instances until
	 * showKeyPadForResult resets it to null.
	 */
	public static void showKeyPad(Activity parent,
			IKeyPadResult resultCallback, String promptTitle, int nlimitChar) {

		_callback = resultCallback;
		inputLimitCount = nlimitChar;

		Intent in = new Intent(parent, com.minevo.ui.app.CertKeyPad.class);
		in.putExtra(PROMPT_TITLE_MSG, promptTitle);
		in.putExtra(INPUT_LIMIT_COUNT, inputLimitCount);

		parent.startActivity(in);
	}

	public static void showKeyPadForResult(Activity parent, String promptTitle,
			int nlimitChar, int requestCode) {

		// Clearing the callback makes onClick return the password through setResult instead of a
		// callback left over from an earlier showKeyPad call.
		_callback = null;
		inputLimitCount = nlimitChar;

		Intent in = new Intent(parent, com.minevo.ui.app.CertKeyPad.class);
		in.putExtra(PROMPT_TITLE_MSG, promptTitle);
		in.putExtra(INPUT_LIMIT_COUNT, inputLimitCount);

		parent.startActivityForResult(in, requestCode);
	}

	/**
	 * Serves only as the initial value of inputLimitCount; onCreate replaces it with the intent
	 * extra, which defaults to 12 when absent.
	 */
	public final static int DEFAULT_INPUT_LIMIT = 40;
	public final static String DEFAULT_PROMPT_TITLE = "비밀번호를 입력하세요.";

	public final static String PROMPT_TITLE_MSG = "PROMPT_TITLE_MSG";
	public final static String INPUT_LIMIT_COUNT = "INPUT_LIMIT_COUNT";

	protected LinearLayout mainlayout;

	/**
	 * Static and shared by all instances; onClick compares the typed length against it, so the
	 * last writer (a launcher or onCreate) decides the limit.
	 */
	protected static int inputLimitCount = DEFAULT_INPUT_LIMIT;
	protected static IKeyPadResult _callback = null;

	private EditText passInputBox;

	private String promptTitleMessage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// The display size must be stored before any DispCalc.getCurWidth or getCurHeight call
		// below, because those calls scale against it.
		DispCalc.setDispHeight(disp.getHeight());
		DispCalc.setDispWidth(disp.getWidth());

		// These static layout params must exist before prepareContentView and initSoftKeys add
		// views with them; every onCreate builds them again.
		LAYOUT_FILL_FILL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LAYOUT_FILL_WRAP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LAYOUT_WRAP_FILL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LAYOUT_WRAP_WRAP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LAYOUT_FOR_FIRST_BUTTON = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The width scales 360 from a 480-wide baseline with a floor of 180. On a 720-wide display
		// the ratio is 150, giving 540; on a 320-wide display, 360*66/100 = 237.
		LAYOUT_300_WRAP = new LinearLayout.LayoutParams(
				DispCalc.getCurWidth(360, 180),
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Read parameters from intent
		Intent intent = getIntent();

		promptTitleMessage = intent.getStringExtra(PROMPT_TITLE_MSG);
		if (promptTitleMessage == null) {
			promptTitleMessage = DEFAULT_PROMPT_TITLE;
		}

		// Replaces the value the static launchers set with the extra they put in the intent; 12
		// applies only when that extra is missing.
		inputLimitCount = intent.getIntExtra(INPUT_LIMIT_COUNT, 12);

		// Order matters here: initSoftKeys adds views to mainlayout, which prepareContentView
		// creates.
		prepareContentView();
		initSoftKeys();

	}

	protected void prepareContentView() {
		mainlayout = new LinearLayout(this);
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		KUtil1.setBG(mainlayout, "keypad/vkc_bg_up.png");
		setContentView(mainlayout, lp);
	}

	private void initSoftKeys() {

		mainlayout.addView(initAboveKeypadArea(), LAYOUT_FILL_WRAP);

		keypadFrameLayout = new FrameLayout(CertKeyPad.this);
		KUtil1.setBG(keypadFrameLayout, "keypad/vkc_bg_down.png");
		mainlayout.addView(keypadFrameLayout, LAYOUT_FILL_FILL);

		// Every slot of keypadLayouts must be filled here, at the index of its MODE constant,
		// because the loop below touches each slot and onClick indexes the array by mode.
		keypadLayouts[MODE_LOWERCASE] = initLowerKeyPad();
		keypadLayouts[MODE_UPPERCASE] = initUpperKeyPad();
		keypadLayouts[MODE_SYMBOLS] = initSymbolsKeyPad();

		for (KeyPadLayout keypadLayout : keypadLayouts) {
			keypadLayout.setVisibility(View.GONE);
			keypadFrameLayout.addView(keypadLayout);
		}

		// Lowercase is shown first, matching the MODE_LOWERCASE tag that initAboveKeypadArea puts
		// on the mode button.
		currentKeypadLayout = keypadLayouts[MODE_LOWERCASE];
		currentKeypadLayout.setVisibility(View.VISIBLE);
	}

	private String inputingPassword = "";

	private FrameLayout keypadFrameLayout;
	private KeyPadLayout currentKeypadLayout;

	private View initAboveKeypadArea() {
		LinearLayout inputView = new LinearLayout(CertKeyPad.this);
		inputView.setOrientation(LinearLayout.VERTICAL);

		{ // 타이틀
			TextView titleText = new TextView(CertKeyPad.this);
			titleText.setPadding(0, DispCalc.getCurHeight(20, 10),
					0, DispCalc.getCurHeight(10, 5));
			titleText.setText(promptTitleMessage);
			titleText.setTextSize(DispCalc.getCurHeight(22, 16));
			titleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			titleText.setTextColor(Color.BLACK);
			titleText.setGravity(Gravity.CENTER);
			inputView.addView(titleText, LAYOUT_FILL_WRAP);
		}

		{ // 입력창
			passInputBox = new EditText(CertKeyPad.this);

			passInputBox.setPadding(10, DispCalc.getCurHeight(10, 5), 0,
					DispCalc.getCurHeight(10, 5));

			passInputBox
					.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passInputBox.setTextSize(DispCalc.getCurHeight(20, 14));
			passInputBox.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			// The box is not focusable in touch mode, so its text changes only through the setText
			// calls in onClick.
			passInputBox.setFocusableInTouchMode(false);

			passInputBox.setTextColor(Color.BLACK);
			passInputBox.setSingleLine(true);

			passInputBox.setPadding(passInputBox.getPaddingLeft(),
					passInputBox.getPaddingTop(),
					passInputBox.getPaddingRight() + 5,
					passInputBox.getPaddingBottom());

			// Changes the shared static LAYOUT_300_WRAP, so the centring and margins also apply to
			// any view laid out with it later.
			LAYOUT_300_WRAP.gravity = Gravity.CENTER;
			LAYOUT_300_WRAP.topMargin = DispCalc.getCurHeight(10, 5);
			LAYOUT_300_WRAP.bottomMargin = DispCalc.getCurHeight(20, 10);

			inputView.addView(passInputBox, LAYOUT_300_WRAP);
		}
		{ // 확인.취소버튼
			RelativeLayout confirmCancelButtons = new RelativeLayout(
					CertKeyPad.this);
			{ // 키보드 버튼
				// The label shows the mode that the next tap switches to, while the tag holds the
				// current mode; onClick keeps the two in step.
				imputModeButton = new Key(this, LABLE_FOR_MODE[MODE_UPPERCASE],
						5, this);

				// View ids serve both as RelativeLayout anchors (2000 and 1001) and as the cases
				// onClick dispatches on, so changing an id means updating both places.
				imputModeButton.setId(2000);
				imputModeButton.setTag(MODE_LOWERCASE);
				imputModeButton.setTextSize(DispCalc.getCurHeight(14, 12));

				confirmCancelButtons
						.addView(imputModeButton, LAYOUT_FOR_FIRST_BUTTON);
			}
			{ // 재배열 버튼
				Key rearangeButton = new Key(this, " 재배열  ", 5, this);

				rearangeButton.setId(4000);
				rearangeButton.setTextSize(DispCalc.getCurHeight(14, 12));

				RelativeLayout.LayoutParams LAYOUT_RIGHT_OF = new RelativeLayout.LayoutParams(
						LAYOUT_WRAP_WRAP);
				// Placed right of the mode button, which is the first child and has no rules, so
				// it sits at the top-left.
				LAYOUT_RIGHT_OF.addRule(RelativeLayout.RIGHT_OF, 2000);

				confirmCancelButtons.addView(rearangeButton, LAYOUT_RIGHT_OF);
			}
			{ // 확인
				Key confirmButton = new Key(this, "  확 인  ", 4, this);

				confirmButton.setId(1001);
				confirmButton.setTextSize(DispCalc.getCurHeight(14, 12));

				RelativeLayout.LayoutParams LAYOUT_RIGHT = new RelativeLayout.LayoutParams(
						LAYOUT_WRAP_WRAP);
				LAYOUT_RIGHT.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				confirmCancelButtons.addView(confirmButton, LAYOUT_RIGHT);
			}
			{ // 취소
				Key cancelButton = new Key(this, "  취 소  ", 4, this);

				cancelButton.setId(1000);
				cancelButton.setTextSize(DispCalc.getCurHeight(14, 12));

				RelativeLayout.LayoutParams LAYOUT_LEFT_OF = new RelativeLayout.LayoutParams(
						LAYOUT_WRAP_WRAP);
				// Cancel sits left of the confirm button, which is pinned to the parent's right
				// edge.
				LAYOUT_LEFT_OF.addRule(RelativeLayout.LEFT_OF, 1001);

				confirmCancelButtons.addView(cancelButton, LAYOUT_LEFT_OF);
			}

			inputView.addView(confirmCancelButtons, LAYOUT_FILL_WRAP);
		}

		return inputView;
	}

	private KeyPadLayout initLowerKeyPad() {
		KeyPadLayout inputKeyView = new KeyPadLayout(CertKeyPad.this);
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_NUMS1, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_NUMS2, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_CHARS_L1, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_CHARS_L2, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_CHARS_L3, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_BOTTOM, this));
		return inputKeyView;
	}

	private KeyPadLayout initUpperKeyPad() {
		KeyPadLayout inputKeyView = new KeyPadLayout(CertKeyPad.this);
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_NUMS1, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_NUMS2, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_CHARS_U1, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_CHARS_U2, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_CHARS_U3, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_BOTTOM, this));
		return inputKeyView;
	}

	private KeyPadLayout initSymbolsKeyPad() {
		KeyPadLayout inputKeyView = new KeyPadLayout(CertKeyPad.this);
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_NUMS1, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_NUMS2, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_SYMS1, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_SYMS2, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_SYMS3, this));
		inputKeyView.addView(new KeyRowLayout(this,
				KeyRowLayout.ROW_BOTTOM, this));
		return inputKeyView;
	}

	static final int MODE_LOWERCASE = 0;
	static final int MODE_UPPERCASE = 1;
	static final int MODE_SYMBOLS = 2;

	static final String[] LABLE_FOR_MODE = { " 소 문 자 ", " 대 문 자 ", "특수문자" };

	/**
	 * Sized from LABLE_FOR_MODE, which has three entries, so MODE_* values 0..2 index both arrays.
	 */
	private KeyPadLayout[] keypadLayouts = new KeyPadLayout[LABLE_FOR_MODE.length];

	/**
	 * Routes by view id: 0 for character keys, 2000 for the mode switch, 3000 for delete, 1001 for
	 * confirm, 1000 for cancel and 4000 for reshuffle. Any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		String displayingInputPass = "";

		switch (v.getId()) {
		case 0: {// 일반자판 터치

			Key key = (Key) v;

			String typedChar = key.getKeyChar();

			// Characters beyond the limit are dropped without notice. The display masks the
			// earlier characters and shows only the newest in plain text: with "ab" typed and 'c'
			// pressed, the box shows "●●c".
			if (inputLimitCount > inputingPassword.length()) {

				int nCnt = inputingPassword.length();
				for (int i = 0; i < nCnt; i++) {
					displayingInputPass += "●";
				}

				inputingPassword += typedChar;

				displayingInputPass += typedChar;

				passInputBox.setText(displayingInputPass);
			}
		}

			break;
		case 2000: { // 모드교체
			Integer currentMode = (Integer) imputModeButton.getTag();

			// Cycles through the three modes. From tag 0 the new mode is 1 and the label shows
			// index 2; from tag 2 the new mode is 0 and the label shows index 1.
			Integer newCurrentMode = (currentMode + 1) % LABLE_FOR_MODE.length;
			Integer nextMode = (newCurrentMode + 1) % LABLE_FOR_MODE.length;
			imputModeButton.setText(LABLE_FOR_MODE[nextMode]);
			imputModeButton.setTag(newCurrentMode);

			currentKeypadLayout.setVisibility(View.GONE);
			keypadLayouts[newCurrentMode].setVisibility(View.VISIBLE);
			currentKeypadLayout = keypadLayouts[newCurrentMode];
		}
			break;
		case 3000: {// 바로지우기
			int nCnt = inputingPassword.length();

			// Nothing happens when the password is empty. Otherwise the last character is removed
			// and each remaining one is shown as ●, so no plain character stays visible.
			if (nCnt >= 1) {
				nCnt--;
				inputingPassword = inputingPassword.substring(0, nCnt);
				displayingInputPass = "";
				for (int i = 0; i < nCnt; i++) {
					displayingInputPass += "●";
				}
				passInputBox.setText(displayingInputPass);
			}
		}
			break;

		case 1001:// 확인
			if (_callback != null) {// startactivity
									// 했을경우
				_callback.onKeypadResult(
						IKeyPadResult.KEYPAD_RESULT.KEYPAD_OK, inputingPassword);
			} else {// startactivityforResult 했을경우
				// Reuses the launching intent as the result data; the caller reads the password
				// from its "PASSWORD" extra.
				Intent intent = getIntent();
				intent.putExtra("PASSWORD", inputingPassword);
				setResult(RESULT_OK, intent);
			}

			finish();
			break;

		case 1000:// 취소
			// In result mode no setResult is called, so the caller gets the Activity default,
			// RESULT_CANCELED. A callback, if present, receives an empty password.
			finish();
			if (_callback != null) {// startactivity
									// 했을경우
				_callback.onKeypadResult(
						IKeyPadResult.KEYPAD_RESULT.KEYPAD_CANCEL, "");
			}

			break;
		case 4000: { // 순서재배열

			// Only the visible layout is reshuffled; the other two keep their arrangement.
			currentKeypadLayout.shuffleMarginView();

		}
			break;

		default:
			break;
		}
	}

	/**
	 * Shared across instances and assigned in onCreate, so these stay null until the first
	 * onCreate runs.
	 */
	static LinearLayout.LayoutParams LAYOUT_FILL_WRAP;
	static LinearLayout.LayoutParams LAYOUT_FILL_FILL;
	static LinearLayout.LayoutParams LAYOUT_WRAP_FILL;
	static LinearLayout.LayoutParams LAYOUT_WRAP_WRAP;
	static RelativeLayout.LayoutParams LAYOUT_FOR_FIRST_BUTTON;

	static LinearLayout.LayoutParams LAYOUT_300_WRAP;

	private Key imputModeButton;
}
