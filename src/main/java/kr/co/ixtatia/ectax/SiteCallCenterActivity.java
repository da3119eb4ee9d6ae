/*
 * Supplies the call-center screen with the logged-in site's home URL and phone number, both read
 * from login info at call time.
 */
package kr.co.ixtatia.ectax;

import com.bridelin.base.NeedLogin;

public class SiteCallCenterActivity extends CallCenterActivity implements NeedLogin {

    @Override
    protected String getCSURL() {
        return getApp().getLoginInfo().getHomeUrl();
    }

    @Override
    protected String getTelNum() {
        return getApp().getLoginInfo().getTelNum();
    }
}
