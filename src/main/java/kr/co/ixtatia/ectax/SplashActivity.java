/*
 * Starts the app. onCreate2 initialises the application object, then builds a fixed XML ASP list,
 * parses it with Simple XML's Persister, and passes the bean to onResponseDataArrived. That
 * handler stores the list on the application object. After a 500 ms delay on a Handler bound to
 * the creating thread, it opens MainActivity, finishes the splash screen and applies a fade
 * transition.
 */
package kr.co.ixtatia.ectax;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.bridelin.base.OutputBean;

import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResASPListXMLBean;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SplashActivity extends UTBaseActivity {

    @Override
    protected void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // init runs before the ASP list is set, so the list is stored on an already initialised
        // application object.
        getApp().init();
        RequestBean iBean = new RequestBean(Action.GET_ASP_LIST);
        requestDataFake(iBean);
    }

    // Builds a fixed ASP list response locally instead of requesting it
    private void requestDataFake(RequestBean iBean){
        final StringBuilder sb = new StringBuilder();
        sb.append("<MESSAGE>");
        sb.append("<ITEM>");
        sb.append("<ASP_CODE>ASP_004</ASP_CODE>");
        sb.append("<NAME>TaxService</NAME>");
        sb.append("<CERT_HASH>abcdefg</CERT_HASH>");
        // the setting ectax.asp.url, when given, stands in for the ASP's address
        sb.append("<PROCESS_URL>" + System.getProperty("ectax.asp.url", "https://203.0.113.10:8090/glasslogic/ws-mobile/port=iOS") + "</PROCESS_URL>");
        sb.append("<TEL>000-0000-0000</TEL>");
        sb.append("<NOTI_URL>http://www.service.example/service?command=vendor.sendbill.menu.MBIL.MBIL1000.command.MBIL1000LF</NOTI_URL>");
        sb.append("<HOME_URL>http://www.service.example/html/mobile/info.jsp</HOME_URL>");
        sb.append("<MAIL_ID>user@mail.example</MAIL_ID>");
        sb.append("<ADDRESS_LEV1>예시도</ADDRESS_LEV1>");
        sb.append("<ADDRESS_LEV2>예시시</ADDRESS_LEV2>");
        sb.append("<ADDRESS_LEV3>예시구</ADDRESS_LEV3>");
        sb.append("<ADDRESS_LEV4>1-1</ADDRESS_LEV4>");
        sb.append("</ITEM>");
        // COUNT matches the single ITEM element above it.
        sb.append("<COUNT>1</COUNT>");
        sb.append("</MESSAGE>");
        String respXMLData = sb.toString();
        Serializer serializer = new Persister();
        try {
            // Persister maps the XML elements onto ResASPListXMLBean. If that throws, the error is
            // only printed and no navigation happens.
            ResASPListXMLBean xmlBean = serializer.read(ResASPListXMLBean.class, respXMLData);
            onResponseDataArrived(xmlBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume2() {
        super.onResume2();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.splash;
    }

    @Override
    public void onResponseDataArrived(OutputBean resultBean) {
        // This cast assumes only ASP list beans arrive here, which holds because the local parse
        // is the only caller shown.
        ResASPListXMLBean oBean = (ResASPListXMLBean) resultBean;

        getApp().setAspListBean(oBean);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing after startActivity takes the splash screen off the back stack.
                // overridePendingTransition must follow finish to apply the fade.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 500);
    }

    /**
     * Returns the package versionCode as a decimal string, or an empty string if the package
     * lookup fails.
     */
    public String getAppVersion() {
        String appVersion = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = String.format("%d", +pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

}
