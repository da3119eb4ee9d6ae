/*
 * Posts each request bean to a server and turns the XML reply into a response bean. newOutputData
 * drives the flow: requestMessage picks the URL through getReqURL and sends the body with
 * doRequest, then processResponse passes the text to parseXML. Actions in mainServerProtocolList
 * go to the main server URL, and all others go to aspUrl, which setAspUrl must set first. parseXML
 * reads the common envelope, then decodes its data field according to the action.
 */
package kr.co.ixtatia.taxinv.net;

import android.app.Activity;

import com.sa.minevo.security.util.encoders.Base64;
import com.bridelin.base.BaseApp;
import com.bridelin.base.InputBean;
import com.bridelin.base.OutputBean;
import com.bridelin.net.NetworkManager;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.IOUtil;
import com.bridelin.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import kr.co.ixtatia.taxinv.exception.NotProperXmlResponseException;
import kr.co.ixtatia.taxinv.tool.CryptoUtil;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResLoginMainXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResponseXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.UTOutputBean;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * UTNetManager는 서버에게 데이터를 HTTPS로 요청하여 Response를 파싱하는 클래스이다.
 *
 */
public class UTNetManager extends NetworkManager {
	final String TAG = getClass().getSimpleName();
	final static String MAIN_URL = "https://taxserver.example:9020/service/";
	/**
	 * getInstance creates this shared instance on first use, and makeNewInstance replaces it.
	 */
	private static UTNetManager netManager;
	/**
	 * Any other rescode, including null, makes parseXML return the envelope itself.
	 */
	final static String RESP_OK = "0";
	
	public String getAspUrl() {
		return aspUrl;
	}

	public void setAspUrl(String aspUrl) {
		// Every "iOS" in the address becomes "Android"; a null argument throws
		// NullPointerException.
		this.aspUrl = aspUrl.replace("iOS", "Android");
	}

	String aspUrl;
	
	final int MAX_DISPLAY_COUNT = 4000;
	
	final static String[] mainProtocol = {"GET_SERVER_CERT", "GET_ASP_LIST",
			"CLIENT_LOGIN_MAIN", "GET_TAX_HASH",
			"VERIFY_TAX", "PARSE_TAX"};
	
	/**
	 * These actions go to the main server URL, and their data is Base64 decoded, except for
	 * GET_TAX_HASH.
	 */
	final List<String> mainServerProtocolList = Arrays.asList(mainProtocol);
	
	/**
	 * 서버 요청 클래스
	 * 
	 * @see com.bridelin.net.NetworkManager
	 */
	private UTNetManager() {}
	public static UTNetManager getInstance() {
		if(netManager == null) {
			netManager = new UTNetManager();
		}
		return netManager;
	}
	
	/**
	 * The old instance runs finalizeNetwork before it is dropped, so later getInstance calls
	 * return the fresh one.
	 */
	public static UTNetManager makeNewInstance() {
		if(netManager != null) {
			netManager.finalizeNetwork();
		}
		netManager = new UTNetManager();
		return netManager;
	}
	
	@Override
	public OutputBean newOutputData(InputBean iBean) {
		// Callers must pass a RequestBean; any other InputBean fails this cast.
		final RequestBean rBean = (RequestBean) iBean;
		UTOutputBean oBean = null;
		
		// 네트워크 요청 후 응답메시지를 받은것까지가 성공한 것으로 친다.
		// 일단 요청해야 되니까 요청을 try로 감싸서 실행하고 대신 그 곳에서 나온 응답을을 얻는다.
		String responseStr = null;
		try {
			// If this call fails, an alert appears on the top activity's UI thread and the method
			// returns null without parsing.
			responseStr = requestMessage(rBean);
		} catch(Exception e) {
			e.printStackTrace();
			final Activity topActivity = BaseApp.getInstance().getTopActivity();
			topActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogHelper.alertDialog(topActivity, "네트워크 요청 작업에 오류가 발생했습니다.");
				}
			});
			return null;
		}
		try {
			// If parsing fails, oBean stays null after the alert, so the method returns null in
			// that case too.
			oBean = (UTOutputBean) processResponse(responseStr, rBean);
		} catch(Exception e) {
			e.printStackTrace();
			final Activity topActivity = BaseApp.getInstance().getTopActivity();
			topActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogHelper.alertDialog(topActivity, "응답 XML에 오류가 있습니다.");
				}
			});
		}
		
		if(oBean != null) {
			oBean.setInputBean(rBean);
		}
		
		return oBean;
	}

	public Object processResponse(String respString, RequestBean iBean) throws Exception {
		return parseXML(respString, iBean);
	}
	
	protected Object parseXML(String xmlString, RequestBean iBean) throws Exception {

		Serializer serializer = new Persister();
		// The action decides which bean class the decoded data is read into.
		Class<?> respBeanClass = iBean.getAction().getRespClass();
		ResponseXMLBean xRes = (ResponseXMLBean) serializer.read(ResponseXMLBean.class, xmlString);
		
		String resCode = xRes.getRescode();
		
		Object genericObj;
		if(RESP_OK.equals(resCode) == false) {
			genericObj = xRes;
		} else {
			String respData = xRes.getData();
			// For the login-main action the data field is not read, and an empty bean is returned.
			if(respBeanClass == ResLoginMainXMLBean.class) {
				genericObj = new ResLoginMainXMLBean();
			} else {
				Log.d(TAG, "@respData=", respData);
				String actionName = iBean.getAction().name();
				String respXMLData;
				// This test must come before the main-server list check, because that list also
				// holds GET_TAX_HASH and its data would otherwise be Base64 decoded.
				if(actionName.equals(Action.GET_TAX_HASH.name())) {
					// HASH 코드 요청에 대한 요청은 그대로 사용하도록 변경해 준다.
					respXMLData = respData;
				} else if(mainServerProtocolList.contains(actionName)) {
					respXMLData = new String(Base64.decode(respData));
				} else if(actionName.equals(Action.PROCESS_TAXINVOICE.name()) || actionName.equals(Action.PROCESS_TRADEINVOICE.name())) {
					// The decrypted text is wrapped in a MESSAGE/RESP_MSG element so the response
					// class can read it as XML.
					String respMessage = CryptoUtil.decrypt(respData);
					respXMLData = "<MESSAGE><RESP_MSG>" + respMessage + "</RESP_MSG></MESSAGE>";
				} else {
					respXMLData = CryptoUtil.decrypt(respData);
				}
				// Long logs are split into pieces of MAX_DISPLAY_COUNT characters; for 9000
				// characters the pieces are 0-4000, 4000-8000 and 8000-9000, after which
				// toDisplayLen is -3000 and the loop stops.
				if(respXMLData.length() > MAX_DISPLAY_COUNT) {
					int toDisplayLen = respXMLData.length();
					String subStr;
					int cnt = 0;
					while(toDisplayLen > 0) {
						int startPoint = cnt * MAX_DISPLAY_COUNT;
						int endPoint = startPoint + Math.min(toDisplayLen, MAX_DISPLAY_COUNT);
						subStr = respXMLData.substring(startPoint, endPoint);
						Log.d(TAG, "@respXMLData[", cnt, "]=\n", subStr);
						toDisplayLen -= MAX_DISPLAY_COUNT;
						cnt++;
					}
				} else {
					Log.d(TAG, "@respXMLData=", respXMLData);
				}
				// A mismatch between the text and the class throws here, and newOutputData then
				// shows the XML error alert.
				genericObj = (Object) serializer.read(respBeanClass, respXMLData);
			}
		}

		return genericObj;
	}
	
	public String requestMessage(RequestBean iBean) {
		String urlString = getReqURL(iBean);
		String reqBody = iBean.toString();
		return doRequest(urlString, reqBody);
	}
	
	private String getReqURL(RequestBean iBean) {
		String reqURL;
		// Main-server URLs end with the lowercased action name from getActionName.
		if(mainServerProtocolList.contains(iBean.getAction().name())) {
			// the setting ectax.main.url, when given, stands in for MAIN_URL
			reqURL = System.getProperty("ectax.main.url", MAIN_URL) + iBean.getActionName().toLowerCase();
		} else {
			// This is null until setAspUrl has been called.
			reqURL = getAspUrl();
		}
		return reqURL;
	}
	
	protected String doRequest(String urlString, String message) {
		BufferedWriter writer = null;
		BufferedReader reader = null;
		
		String respString = null;
		
		try {
			Log.i(TAG, "urlString=", urlString);
			
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// Turning on output and then opening the output stream makes HttpURLConnection send
			// the body as a POST.
			conn.setDoOutput(true);
			writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
			
			Log.i(TAG, "doRequest message=\n", message);
			writer.write(message);
			Log.d(TAG, "####################### write OK");
			
			writer.flush();
			Log.d(TAG, "####################### flush OK");

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			Log.d(TAG, "####################### get reader OK");
			String buff;
			StringBuilder sb = new StringBuilder();
			
			Log.d(TAG, "####################### Res START <<<<<<<<<<<<<<<<<<<<<<<<<");
			// Lines are joined without their line breaks.
			while((buff = reader.readLine()) != null) {
				Log.d(TAG, buff);
				sb.append(buff);
			}
			Log.d(TAG, "####################### Res  END >>>>>>>>>>>>>>>>>>>>>>>>>>");
			
			respString = sb.toString();
			Log.d(TAG, "RESP(" + respString.length() + "):" + respString);
			// Anything before the XML declaration is cut off, and a reply with no declaration
			// throws NotProperXmlResponseException.
			int startPoint = respString.indexOf("<?xml");
			if(startPoint < 0) {
				String msg = "############### Response doesn't have proper XML !!!! \nResp string:" + respString;
				Log.e(TAG, msg);
				throw new NotProperXmlResponseException(msg);
			}
			respString = respString.substring(startPoint);
			
		} catch (NotProperXmlResponseException e) {
			// It is rethrown unchanged so callers can tell a malformed reply apart from other
			// failures, which are wrapped below in a RuntimeException that carries only the
			// message.
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "UTNetwork Connecting error ", e);
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}finally {
			// This runs on success and on failure, so both streams go to IOUtil for closing even
			// when an exception is thrown.
			IOUtil.closeWriter(writer);
			IOUtil.closeReader(reader);
		}
		return respString;
	}

}
