package com.bridelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import kr.co.ixtatia.ectax.LoginActivity;

public class UIUtil {

    /**
     * FLAG_ACTIVITY_NO_HISTORY; 사용자가 현재의 액티비티로부터 나갔을때 보관되지 않는다. 이 옵션을 설정함으로써 사용자가 백키를
     * 눌렀을때 이전의 액티비티로 돌아가지 않는다.
     * FLAG_ACTIVITY_CLEAR_TOP;타스크에 이미 액티비티가 돌고있다면 그 인스턴스를 직접 시작한다. 구 액티비티는 클리어 되고
     * 새엑티비티가 시작된다.
     * FLAG_ACTIVITY_SINGLE_TOP; 타스크에 액티비티의 인스턴스가 이미 움직이고 있을때, 그 위에 새로운 액티비티를 시작하는 것을
     * 방지한다. 타스크에 인텐트와 일치하는 액티비티가 있을경우, 액티비티는 유지되어 새엑티비티의 onNewIntent()메소드가
     * 호출된다.
     * 
     * @param acty
     * @param toGoClass
     */
    public static void startActivityNoHistory(Activity acty, Class<?> toGoClass) {
        final Intent intent = new Intent(acty, toGoClass);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        acty.startActivity(intent);
    }

    public static void startActivityNoHistory(LoginActivity acty, String className) {
        final Intent intent = new Intent();
        // The class name must be fully qualified and is resolved inside the package of acty.
        intent.setClassName(acty, className);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        acty.startActivity(intent);
    }

    public static void startActivityClearSingleTop(Activity acty, Class<?> toGoClass) {
        final Intent intent = new Intent(acty, toGoClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        acty.startActivity(intent);

    }

    /**
     * The caller is finished right after the start, so back does not return to it.
     */
    public static void startActivityPreviousIsTop(Activity acty, Class<?> toGoClass) {
        final Intent intent = new Intent(acty, toGoClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        acty.startActivity(intent);
        acty.finish();

    }

    /**
     * myEdit must be attached to a window for its token to dismiss the keyboard.
     */
    public static void hideKeyboard(Activity acty, EditText myEdit) {
        InputMethodManager imm = (InputMethodManager) acty.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEdit.getWindowToken(), 0);
    }
}
