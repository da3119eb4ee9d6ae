/*
 * Points the notice screen at the notice URL from the logged-in user's login info; onCreate2 only
 * defers to the parent.
 */
package kr.co.ixtatia.ectax;

import android.os.Bundle;

import com.bridelin.base.NeedLogin;

public class SiteNoticeActivity extends NoticeActivity implements NeedLogin {


    @Override
    protected void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
    }

    @Override
    protected String getNoticeURL() {
        return getApp().getLoginInfo().getNoticeUrl();

    }
}
