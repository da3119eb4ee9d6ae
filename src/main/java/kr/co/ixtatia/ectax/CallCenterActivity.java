/*
 * Customer-centre screen that loads a fixed info page into a WebView and shows a phone number,
 * which the call button hands to the dialer. Subclasses can override getCSURL and getTelNum to
 * change either one.
 */
package kr.co.ixtatia.ectax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class CallCenterActivity extends UTBaseActivity {
    String url = "http://www.taxcenter.example/html/mobile/info.jsp";

    String telNum = "02-0000-0000";

    @Override
    protected void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        setTopTitle("고객 센터");
        WebView web_view = (WebView) findViewById(R.id.web_view);

        // WebView 초기설정
        web_view.loadUrl(getCSURL());
        web_view.getSettings().setSupportZoom(true);
        web_view.getSettings().setUseWideViewPort(true);
        // The initial scale is a percentage, so the page opens at 26% of its size; zoom stays
        // enabled so the user can enlarge it.
        web_view.setInitialScale(26);

        setValueToTextView(R.id.call_num, getTelNum());
    }

    protected String getCSURL() {
        return url;
    }

    protected String getTelNum() {
        return telNum;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.call_center;
    }

    public void onCallClicked(View v) {
        phonecall(this, getTelNum());
    }

    public static void phonecall(Activity caller, String number) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        caller.startActivity(intent);
    }

}
