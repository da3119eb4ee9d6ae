/*
 * Runs the three server round trips that issue a tax invoice from this device. The constructor
 * reads the session, identity number and OID list from the login info, and loads the signing
 * certificate and the private key stored next to it. The numbered request methods send through the
 * activity's requestData, and the matching response methods take the parsed reply beans. Step 1
 * stores the ASP reference id and forwards the unsigned XML for hashing. Step 2 signs the returned
 * bytes, checks the certificate policy, puts the signature into the XML and calls step 3. Step 3
 * sends the result with that reference id.
 */
package kr.co.ixtatia.taxinv.tool;

import android.content.Intent;

import com.minevo.app.security.CertParser;
import com.minevo.app.security.CryptoException;
import com.minevo.app.security.CryptoUtility;
import com.minevo.cert.one.CertItem;
import com.minevo.util.FileUtil;
import com.sa.minevo.security.util.encoders.Base64;
import com.bridelin.base.LoginInfo;
import com.bridelin.util.DialogHelper;
import com.bridelin.util.Log;

import kr.co.ixtatia.ectax.InvoiceIssueActivity;
import kr.co.ixtatia.ectax.UTBaseActivity;
import kr.co.ixtatia.ectax.UniTaxApp;
import kr.co.ixtatia.taxinv.xmlbeans.Action;
import kr.co.ixtatia.taxinv.xmlbeans.ReqMessageBean;
import kr.co.ixtatia.taxinv.xmlbeans.RequestBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResNewTaxInvoiceXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResTaxHashXMLBean;
import kr.co.ixtatia.taxinv.xmlbeans.ResTaxInvoiceXMLBean;

public class InvoiceIssueDelegate {
	public static final String TAG = "InvoiceIssueDelegate";

	/**
	 * Used both to send every request and as the owner of every alert dialog shown here.
	 */
	UTBaseActivity baseActivy;

	private String session;
	private String idn;
	private String oidList;
	private String authPassword;
	private byte[] signCert;
	private byte[] signPri;
	private String aspRefId;
	/**
	 * The replace in response2TaxHash changes the decoded XML only where this exact text appears.
	 */
	private static final String BRAMEVIK3 = "NEOLOOKNEOLOOKNEOLOOK";

	/**
	 * A value set here lasts only until response1TaxInvoiceFormat overwrites it.
	 * request3NewTaxInvoice sends whichever value was set last.
	 */
	public void set$ASP_REF_ID(String aspRefId) {
		this.aspRefId = aspRefId;
	}

	public InvoiceIssueDelegate(UTBaseActivity baseActivity, Intent dataIntent)
			throws Exception {
		this.baseActivy = baseActivity;
		LoginInfo loginInfo =  UniTaxApp.getInstance().getLoginInfo();
		this.session = loginInfo.getSession();
		this.idn = loginInfo.getIdn();
		this.oidList = loginInfo.getOidList();
		Log.i(TAG, new Object[]{"$IDN=", this.idn});
		Log.i(TAG, new Object[]{"$OIDList=", this.oidList});

		try {
			// The password is kept for later use: it unlocks signPri when signing and when
			// deriving the R value.
			this.authPassword = dataIntent.getStringExtra("EXT_CERT_PASSWORD");
			CertItem certItem = (CertItem) dataIntent
					.getParcelableExtra("EXT_CERT");

			this.signCert = FileUtil.readFileInByteArray(certItem.certFile);

			String certDirPath = FileUtil
					.extractDirPart(certItem.certFile);

			// The private key must sit as signPri.key in the same directory as the certificate
			// file.
			this.signPri = FileUtil.readFileInByteArray(certDirPath
					+ "/" + "signPri.key");

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reading the extras or the files is printed and rethrown, so construction
			// fails instead of leaving key fields unset.
			throw e;
		}
	}

	public void request1TaxInvoiceFormat(ReqMessageBean reqMessageBean) {

		RequestBean reqBean = new RequestBean(
				Action.REQ_TAXINVOICE_FORMAT, session, reqMessageBean);
		baseActivy.requestData(reqBean);
	}

	public void response1TaxInvoiceFormat(
			ResTaxInvoiceXMLBean XBeanResTaxInvoice) {
		String unsignedTax = XBeanResTaxInvoice.getUnsignedtax();
		Log.d(TAG, new Object[]{"unsignedTax=\n", unsignedTax});
		
		// Kept for the ASP_REF_ID field of request3NewTaxInvoice.
		this.aspRefId = XBeanResTaxInvoice.getAsp_ref_id();
		
		request2TaxHash(unsignedTax);
	}

	public void request2TaxHash(String unsignedXML) {
		String b64SignCert = Base64.toBase64String(signCert);
		ReqMessageBean reqMessage = new ReqMessageBean();
		
		String strCertPolicySignAlgo = "";
		try {
			final CertParser certParser = new CertParser();
			certParser.parseCertData(signCert);
			strCertPolicySignAlgo = certParser.getSignAlgo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If certificate parsing fails, the algorithm stays "", so contains is false and KEY_SIZE
		// becomes "2048". Only a name containing SHA1withRSA gives "1024".
		if(strCertPolicySignAlgo.contains("SHA1withRSA")){
			reqMessage.put("KEY_SIZE", "1024");
		} else {
			reqMessage.put("KEY_SIZE", "2048");
		}
		
		reqMessage.put("B64XML", unsignedXML);
		reqMessage.put("B64CERT", b64SignCert);
		
		RequestBean reqBean = new RequestBean(
				Action.GET_TAX_HASH, session, reqMessage);

		baseActivy.requestData(reqBean);
	}

	public void response2TaxHash(ResTaxHashXMLBean XBeanResTaxHash, String issueKind)
			throws CryptoException {

		String b64Xml = XBeanResTaxHash.getB64xml();
		String b64Tbs = XBeanResTaxHash.getB64tbs();

		
		String strB64XML = new String(Base64.decode(b64Xml));

		Log.i(TAG, new Object[]{"strB64XML=", strB64XML});

		byte[] bbaTbs = Base64.decode(b64Tbs);

		CryptoUtility cu = new CryptoUtility();

		String sb64Sign;
		String bbaRvalue;
		try {
			// The server's to-be-signed bytes are signed with the password-protected key. The R
			// value is derived from the key, the password, the idn bytes and the certificate.
			sb64Sign = cu.makeRSAPrivateKeyEncB64(bbaTbs,
					this.signPri, authPassword);

			bbaRvalue = cu.simpleGetRValueB64(signPri,
					authPassword, idn.getBytes(), signCert);

			final CertParser certParser = new CertParser();
			certParser.parseCertData(signCert);
			String strCertPolicy = certParser.getOID();
			
			// The policy is checked after signing. On rejection an alert shows the OID and the
			// method returns, so no step 3 request is sent.
			if(!isApplicablePolicy(strCertPolicy)){
				DialogHelper.alertDialog(baseActivy, 
						"인증서의 정책이 적합하지 않습니다. 관리자에게 문의하십시오.\n"+strCertPolicy);
				return;
			}
		} catch (CryptoException e) {
			e.printStackTrace();
			DialogHelper.alertDialog(baseActivy, "서명에 실패하였습니다.\r\n"
					+ e.toString());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			DialogHelper.alertDialog(baseActivy, "정상적인 인증서가 아닙니다." );
			return;
		}

		// Every occurrence of BRAMEVIK3 in the decoded XML is replaced by the Base64 signature.
		String strSignedXML = strB64XML.replace(BRAMEVIK3, sb64Sign);
		Log.d(TAG, new Object[]{"strResult=", strSignedXML});

		String resultB64XML = Base64.toBase64String(strSignedXML
				.getBytes());

		request3NewTaxInvoice(resultB64XML, bbaRvalue, issueKind);
	}

	/**
	 * There are three accepting checks, tried in order: the fixed OID, a substring match of the
	 * OID in oidList, then the same match with dots turned into spaces. For example, "1.2.3" with
	 * oidList "1 2 3" fails the second check but passes the third.
	 */
	private boolean isApplicablePolicy(final String strCertPolicy) {
		boolean bIsApplicable = false;
		/*1.SHA1withRSA*/
		if("1.2.840.113549.1.1.5".equals(strCertPolicy)){
			bIsApplicable = true;
		} else{
			/*2. .(dot)이 들어가 있는 경우*/
			if(oidList.contains(strCertPolicy)){
				bIsApplicable = true;
			}else{
				/*3. .(dot) 대신 (space)가 들어가 있는 경우*/
				String strSubCertPolicy = strCertPolicy.replace('.',' ');
				if(oidList.contains(strSubCertPolicy)){
					bIsApplicable = true;
				}
			}	
		}
		return bIsApplicable;
	}

	public void request3NewTaxInvoice(String taxInvoice, String sRValue, String issueKind) {
		ReqMessageBean reqMessage = new ReqMessageBean();
		
		reqMessage.put("ASP_REF_ID", this.aspRefId);
		reqMessage.put("DIRECTIONTYPE", issueKind);
		reqMessage.put("RVALUE", sRValue);
		reqMessage.put("TAXINVOICE", taxInvoice);

		// Defaults to "0". Only when issueKind is "1" is the send-direct value read from
		// InvoiceIssueActivity's static invoice.
		String sendDirect ="0"; // 국세청직접전송여부
		if(issueKind.equals("1")){//발행인 경우만 국세청직접전송 설정 사용
			sendDirect = InvoiceIssueActivity.invoice.getSendDirect();
		}
		reqMessage.put("SEND_DIRECT", sendDirect);

		RequestBean reqBean = new RequestBean(
				Action.NEW_TAXINVOICE, session, reqMessage);

		baseActivy.requestData(reqBean);
	}

	/**
	 * Joins the issue id, the invoicee name and the server notice under fixed labels, one per
	 * line, after a fixed success line.
	 */
	public String response3NewTaxInvoice(ResNewTaxInvoiceXMLBean XBeanNewTaxInvoice) {
		StringBuilder msg = new StringBuilder();

		msg.append("처리결과: 성공").append("\n").append("승인번호: ")
				.append(XBeanNewTaxInvoice.getIssueID()).append("\n")
				.append("상호: ")
				.append(XBeanNewTaxInvoice.getInvoiceeName()).append("\n")
				.append("서버 메시지: ")
				.append(XBeanNewTaxInvoice.getAspNotice());
		return msg.toString();
	}

}
