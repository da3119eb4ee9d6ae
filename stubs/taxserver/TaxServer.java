/*
 * Stand-in for the tax service the app talks to: it replaces both the main server
 * (https://taxserver.example:9020/service/<action>, UTNetManager.MAIN_URL) and the ASP endpoint
 * that every other action posts to (the PROCESS_URL of the ASP list in SplashActivity).
 * It keeps its state in memory, starts from taxserver-data.xml, and computes every answer from
 * that and from the requests. Start it with
 *   java ... taxserver.TaxServer [port] [-Dtaxserver.data=stubs/taxserver/taxserver-data.xml]
 * or in-process with TaxServer.start(0).useForApp(), which points the app's settings
 * (ectax.main.url, ectax.asp.url) at it.
 */
package taxserver;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.normerio.hsjpki.common.util.CertHashVerifier;

import kr.co.ixtatia.taxinv.tool.CryptoUtil;
import taxserver.TaxData.Doc;
import taxserver.TaxData.Item;
import taxserver.TaxData.Party;
import taxserver.TaxData.User;

public class TaxServer {

	static final String DEFAULT_DATA = "stubs/taxserver/taxserver-data.xml";
	static final String PLACEHOLDER = "NEOLOOKNEOLOOKNEOLOOK";
	static final byte[] SHA1_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
	static final byte[] SHA256_INFO = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
			0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

	final TaxData data;
	final HttpServer http;
	final Map<String, User> sessions = new HashMap<>();
	final Map<String, Doc> drafts = new HashMap<>();
	/** Per signed part handed out by GET_TAX_HASH: the algorithm and the certificate given. */
	final Map<String, String[]> hashed = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	/** A refusal: RESCODE and the message the app shows. */
	static class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: ACTION, SESSION and the fields of MESSAGE. */
	static class Req {
		String action, session;
		Element msg;

		String get(String name) {
			return field(msg, name);
		}
	}

	TaxServer(TaxData data, int port) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/service/", ex -> serve(ex, true));
		http.createContext("/asp/", ex -> serve(ex, false));
		http.start();
	}

	public static TaxServer start(int port) throws Exception {
		return new TaxServer(TaxData.load(System.getProperty("taxserver.data", DEFAULT_DATA)), port);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("taxserver.port", "9020"));
		TaxServer server = start(port);
		System.out.println("tax service stand-in: main " + server.mainUrl() + "  ASP " + server.aspUrl());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String mainUrl() {
		return "http://127.0.0.1:" + getPort() + "/service/";
	}

	public String aspUrl() {
		return "http://127.0.0.1:" + getPort() + "/asp/ws-mobile";
	}

	/** Points the app's two server addresses at this stand-in. */
	public TaxServer useForApp() {
		System.setProperty("ectax.main.url", mainUrl());
		System.setProperty("ectax.asp.url", aspUrl());
		return this;
	}

	/** The ID of the user a session was issued to, or null. */
	public synchronized String userOf(String session) {
		User user = sessions.get(session);
		return user == null ? null : user.id;
	}

	public void stop() {
		System.clearProperty("ectax.main.url");
		System.clearProperty("ectax.asp.url");
		http.stop(0);
	}

	// ---- transport: RESPONSE{RESCODE, DATA}; DATA per UTNetManager.parseXML --------------------

	void serve(HttpExchange ex, boolean main) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String code = "0";
		String dataText;
		try {
			Req req = parse(body);
			if (main && !ex.getRequestURI().getPath().endsWith("/service/" + req.action.toLowerCase())) {
				throw new Refusal("90001", "요청 주소가 요청과 맞지 않습니다.");
			}
			String inner;
			synchronized (this) {
				inner = handle(req, main);
			}
			if ("GET_TAX_HASH".equals(req.action)) {
				dataText = inner;
			} else if (main) {
				dataText = Base64.getEncoder().encodeToString(inner.getBytes(StandardCharsets.UTF_8));
			} else {
				dataText = CryptoUtil.encrypt(inner);
			}
		} catch (Refusal r) {
			code = r.code;
			dataText = r.getMessage();
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = "90009";
			dataText = "요청을 처리하지 못했습니다: " + e;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>");
		TaxData.el(sb, "RESCODE", code);
		TaxData.el(sb, "DATA", dataText);
		byte[] out = sb.append("</RESPONSE>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	static Req parse(String body) throws Refusal {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Req req = new Req();
			req.action = field(root, "ACTION");
			req.session = field(root, "SESSION");
			req.msg = TaxData.children(root, "MESSAGE").get(0);
			return req;
		} catch (Exception e) {
			throw new Refusal("90001", "요청을 읽을 수 없습니다.");
		}
	}

	static String field(Element parent, String name) {
		List<Element> list = TaxData.children(parent, name);
		return list.isEmpty() ? "" : list.get(0).getTextContent();
	}

	// The app's SEED-128-CBC message cipher (CryptoUtil), shared with the app; what does not decrypt is refused.
	static String decrypt(String text) throws Refusal {
		try {
			return CryptoUtil.decrypt(text);
		} catch (RuntimeException e) {
			throw new Refusal("10003", "암호문을 풀 수 없습니다.");
		}
	}

	// ---- actions -----------------------------------------------------------------------------

	String handle(Req req, boolean main) throws Refusal {
		String a = req.action;
		boolean mainAction = a.equals("CLIENT_LOGIN_MAIN") || a.equals("GET_TAX_HASH");
		if (mainAction != main) {
			throw new Refusal("90002", "이 서버에서 처리하지 않는 요청입니다: " + a);
		}
		switch (a) {
			case "CLIENT_LOGIN_MAIN":
				return loginMain(req);
			case "CLIENT_LOGIN_ASP":
				return loginAsp(req);
		}
		User user = sessions.get(req.session);
		if (user == null) {
			throw new Refusal("41218", "세션이 만료되었습니다. 다시 로그인해 주십시오.");
		}
		switch (a) {
			case "LIST_REVERSE_TAX":
				return list(user, req, "tax", "reverse");
			case "LIST_MY_ISSUED":
				return list(user, req, "tax", "issued");
			case "LIST_MY_RECEIVED":
				return list(user, req, "tax", "received");
			case "LIST_TRADEINVOICE_ISSUED":
				return list(user, req, "trade", "issued");
			case "LIST_TRADEINVOICE_RECEIVED":
				return list(user, req, "trade", "received");
			case "GET_TAXINVOICE":
				return getDoc(user, req, "tax");
			case "GET_TRADEINVOICE":
				return getDoc(user, req, "trade");
			case "PROCESS_TAXINVOICE":
				return process(user, req, "tax");
			case "PROCESS_TRADEINVOICE":
				return process(user, req, "trade");
			case "REQ_TAXINVOICE_FORMAT":
				return taxInvoiceFormat(user, req);
			case "REQ_REVERSE_FORMAT":
				return reverseFormat(user, req);
			case "GET_TAX_HASH":
				return taxHash(req);
			case "NEW_TAXINVOICE":
				return newTaxInvoice(user, req);
			case "STAT_ESERO_SEND":
				return eseroStatus(user, req);
			case "CUSTOMER_LIST":
				return customerList(user);
			default:
				throw new Refusal("90002", "지원하지 않는 요청입니다: " + a);
		}
	}

	String loginMain(Req req) throws Refusal {
		if (!data.aspCode.equals(req.get("ASP_CODE"))) {
			throw new Refusal("10001", "등록되지 않은 ASP입니다.");
		}
		if (!data.users.containsKey(req.get("ID"))) {
			throw new Refusal("10002", "등록되지 않은 사용자입니다.");
		}
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "ASP_CODE", data.aspCode);
		TaxData.el(sb, "ID", req.get("ID"));
		return sb.append("</MESSAGE>").toString();
	}

	String loginAsp(Req req) throws Refusal {
		if (!"SEED-128-CBC".equals(req.get("ALGO")) || req.get("ENCKEY").isEmpty()) {
			throw new Refusal("10003", "지원하지 않는 암호 방식입니다.");
		}
		String plain = decrypt(req.get("ENCDATA"));
		int pw = plain.indexOf(",PASSWORD=");
		User user = plain.startsWith("ID=") && pw > 0 ? data.users.get(plain.substring(3, pw)) : null;
		if (user == null || !user.password.equals(plain.substring(pw + 10))) {
			throw new Refusal("10002", "아이디 또는 비밀번호가 맞지 않습니다.");
		}
		String appVer = req.get("APPVER");
		if (!appVer.matches("\\d+") || Integer.parseInt(appVer) < data.minAppVersion) {
			throw new Refusal("99999", "새 버전의 앱을 설치해 주십시오.");
		}
		byte[] id = new byte[16];
		random.nextBytes(id);
		String session = String.format("%032x", new java.math.BigInteger(1, id));
		sessions.put(session, user);
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "SESSION", session);
		TaxData.el(sb, "IDN", user.idn);
		TaxData.el(sb, "OIDLIST", user.oids);
		TaxData.el(sb, "SERVERMSG", Base64.getEncoder().encodeToString(user.notice.getBytes(StandardCharsets.UTF_8)));
		return sb.append("</MESSAGE>").toString();
	}

	/**
	 * Dates are yyyyMMdd, bounds inclusive; the company name is a substring match; search type 1
	 * matches the partner's registration number (digits only), 2 and 3 the supply amount (at least
	 * / at most the number given).
	 */
	String list(User user, Req req, String kind, String side) throws Refusal {
		String from = first(req, "FromDate", "FROM_DATE"), to = first(req, "ToDate", "TO_DATE");
		String coName = first(req, "CoName", "CO_NAME"), type = first(req, "SearchType", "SEARCH_TYPE");
		String text = first(req, "SearchString", "SEARCH_STRING").trim();
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		for (Doc d : user.docs) {
			if (!d.kind.equals(kind) || !d.side.equals(side) || ("reverse".equals(side) && !"8".equals(d.statProcess))
					|| !inRange(d.date, from, to) || !d.partner.name.contains(coName)
					|| !matches(type, text, d.partner.id, d.charge)) {
				continue;
			}
			sb.append("<ITEM>");
			TaxData.el(sb, "ASP_REF_ID", d.refId);
			TaxData.el(sb, "InvName", d.partner.name);
			TaxData.el(sb, "IssueDateTime", d.date);
			TaxData.el(sb, "InvID", d.issueId.isEmpty() ? d.refId : d.issueId);
			TaxData.el(sb, "ChargeAmount", d.charge);
			TaxData.el(sb, "STAT_PROCESS", d.statProcess);
			TaxData.el(sb, "STAT_ESERO", d.statEsero);
			TaxData.el(sb, "STAT_PROCESS_TEXT", TaxData.PROCESS_TEXT.get(d.statProcess));
			TaxData.el(sb, "STAT_ESERO_TEXT", TaxData.ESERO_TEXT.get(d.statEsero));
			sb.append("</ITEM>");
		}
		return sb.append("</MESSAGE>").toString();
	}

	static String first(Req req, String name, String other) {
		String v = req.get(name);
		return v.isEmpty() ? req.get(other) : v;
	}

	static boolean inRange(String date, String from, String to) {
		return date != null && !date.isEmpty() && (from.isEmpty() || date.compareTo(from) >= 0)
				&& (to.isEmpty() || date.compareTo(to) <= 0);
	}

	static boolean matches(String type, String text, String regId, long charge) throws Refusal {
		if (text.isEmpty() || type.isEmpty() || "0".equals(type)) {
			return true;
		}
		if ("1".equals(type)) {
			return regId.replace("-", "").contains(text.replace("-", ""));
		}
		long amount = number(text.replace(",", ""));
		return "2".equals(type) ? charge >= amount : charge <= amount;
	}

	static long number(String s) throws Refusal {
		if (s == null || !s.trim().matches("-?\\d+")) {
			throw new Refusal("20002", "금액은 숫자로 넣어 주십시오: " + s);
		}
		return Long.parseLong(s.trim());
	}

	Doc find(User user, String refId, String kind, String side) throws Refusal {
		for (Doc d : user.docs) {
			if (d.refId.equals(refId) && d.kind.equals(kind) && (side == null || d.side.equals(side))) {
				return d;
			}
		}
		throw new Refusal("20001", "해당 문서가 없습니다: " + refId);
	}

	String getDoc(User user, Req req, String kind) throws Refusal {
		Doc d = find(user, req.get("ASP_REF_ID"), kind, "AP".equals(req.get("ARAP_DIV")) ? "received" : "issued");
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "HTMLTAX", Base64.getEncoder().encodeToString(TaxData.docHtml(user, d).getBytes(StandardCharsets.UTF_8)));
		TaxData.el(sb, "CONTACT_EMAIL", d.email());
		return sb.append("</MESSAGE>").toString();
	}

	/** PROCESS 0 resend the e-mail, 1 report to the NTS, 2 reject (with VALUE reason), 3 accept. */
	String process(User user, Req req, String kind) throws Refusal {
		Doc d = find(user, req.get("ASP_REF_ID"), kind, null);
		String process = req.get("PROCESS"), value = req.get("VALUE");
		boolean issued = d.side.equals("issued"), received = d.side.equals("received");
		if ("0".equals(process) && issued && "tax".equals(kind)) {
			if (!value.matches("[^@\\s,<>&]+@[^@\\s,<>&]+")) {
				throw new Refusal("20002", "이메일 주소가 올바르지 않습니다: " + value);
			}
			String[] f = (d.contact01 == null ? "" : d.contact01).split(",", -1);
			d.contact01 = (f.length > 0 ? f[0] : "") + "," + (f.length > 1 ? f[1] : "") + "," + (f.length > 2 ? f[2] : "") + "," + value;
			return value + " 주소로 메일을 다시 보냈습니다.";
		}
		if ("1".equals(process) && issued && "tax".equals(kind) && ("1".equals(d.statEsero) || "2".equals(d.statEsero))) {
			d.statEsero = "3";
			d.sendDate = TaxData.date("today");
			return "국세청에 신고하였습니다. 승인번호 " + d.issueId;
		}
		if ("2".equals(process) && !value.trim().isEmpty()
				&& (received && "2".equals(d.statProcess) || d.side.equals("reverse") && "8".equals(d.statProcess))) {
			d.statProcess = "3";
			d.reason = value;
			return "반려하였습니다.";
		}
		if ("3".equals(process) && received && "2".equals(d.statProcess)) {
			d.statProcess = "1";
			return "수신 승인하였습니다.";
		}
		throw new Refusal("20003", "이 문서의 상태(" + TaxData.PROCESS_TEXT.get(d.statProcess) + ")에서는 처리할 수 없습니다.");
	}

	String taxInvoiceFormat(User user, Req req) throws Refusal {
		List<Element> inv = TaxData.children(req.msg, "Invoicee");
		List<Element> lines = TaxData.children(req.msg, "LineItem");
		Doc d = new Doc();
		d.partner = new Party();
		if (!inv.isEmpty()) {
			Element e = inv.get(0);
			d.partner.id = field(e, "ID");
			d.partner.taxRegId = field(e, "TaxRegistrationID");
			d.partner.name = field(e, "NameText");
			d.partner.person = field(e, "Person");
			d.partner.address = field(e, "Address");
			d.partner.type = field(e, "TypeCode");
			d.partner.cls = field(e, "ClassificationCode");
			d.contact01 = field(e, "Contact01");
			d.contact02 = field(e, "Contact02");
		}
		if (inv.isEmpty() || d.partner.id.isEmpty() || d.partner.name.isEmpty()) {
			throw new Refusal("20002", "공급받는자의 사업자번호와 상호가 필요합니다.");
		}
		d.date = req.get("IssueDateTime");
		if (!d.date.matches("\\d{8}") || lines.isEmpty()) {
			throw new Refusal("20002", "작성일자(yyyyMMdd)와 품목이 필요합니다.");
		}
		d.typeCode = req.get("TypeCode");
		d.purposeCode = req.get("PurposeCode");
		for (Element e : lines) {
			Item item = new Item();
			item.date = field(e, "DateTime");
			item.name = field(e, "NameText");
			item.info = field(e, "InformationText");
			item.quantity = field(e, "Quantity");
			item.unit = field(e, "UnitAmount");
			item.amount = field(e, "InvoiceAmount");
			item.tax = field(e, "TaxAmount").isEmpty() ? "0" : field(e, "TaxAmount");
			d.charge += number(item.amount);
			d.tax += number(item.tax);
			d.items.add(item);
		}
		// the supply total is the items' sum; the tax total is the document's (10% of the supply
		// total may round differently from the items' taxes); the grand total is their sum
		if (!req.get("TaxAmount").isEmpty()) {
			d.tax = number(req.get("TaxAmount"));
		}
		if (!req.get("ChargeAmount").isEmpty() && number(req.get("ChargeAmount")) != d.charge
				|| !req.get("GrandAmount").isEmpty() && number(req.get("GrandAmount")) != d.charge + d.tax) {
			throw new Refusal("20002", "합계가 맞지 않습니다: 공급가액 " + d.charge + ", 세액 " + d.tax);
		}
		d.kind = "tax";
		d.side = "draft";
		d.refId = String.format("%s%s%04d", user.id.toUpperCase(), TaxData.date("today"), ++user.seq);
		drafts.put(d.refId, d);
		return formatted(user, d).append("</MESSAGE>").toString();
	}

	/** The start of a format answer: the document's reference and its unsigned XML, made now. */
	static StringBuilder formatted(User user, Doc d) {
		d.unsignedXml = TaxData.unsignedXml(user, d);
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "ASP_REF_ID", d.refId);
		TaxData.el(sb, "UNSIGNEDTAX", Base64.getEncoder().encodeToString(d.unsignedXml.getBytes(StandardCharsets.UTF_8)));
		return sb;
	}

	String reverseFormat(User user, Req req) throws Refusal {
		Doc d = find(user, req.get("ASP_REF_ID"), "tax", "reverse");
		if (!"8".equals(d.statProcess)) {
			throw new Refusal("20003", "이미 처리된 역발행 요청입니다.");
		}
		StringBuilder sb = formatted(user, d).append("<TaxInfo>");
		TaxData.el(sb, "InvoiceeId", d.partner.id);
		TaxData.el(sb, "Contact01", d.contact01);
		TaxData.el(sb, "Contact02", d.contact02);
		TaxData.el(sb, "TypeCode", d.typeCode);
		TaxData.el(sb, "PurposeCode", d.purposeCode);
		TaxData.el(sb, "IssueDateTime", d.date);
		TaxData.el(sb, "ChargeAmount", d.charge);
		TaxData.el(sb, "TaxAmount", d.tax);
		TaxData.el(sb, "GrandAmount", d.charge + d.tax);
		sb.append("<LineItems>");
		for (Item item : d.items) {
			TaxData.itemXml(sb, item);
		}
		return sb.append("</LineItems></TaxInfo></MESSAGE>").toString();
	}

	/**
	 * Adds the signing certificate and algorithm (by KEY_SIZE: 1024 SHA1withRSA, else
	 * SHA256withRSA) to the invoice and returns the bytes the client RSA-encrypts with its
	 * private key: the DigestInfo of the hash of the signed part, so that the result is a PKCS#1
	 * signature of that part.
	 */
	String taxHash(Req req) throws Refusal {
		String xml = new String(b64(req.get("B64XML")), StandardCharsets.UTF_8);
		int sig = xml.indexOf("<Signature>");
		if (sig < 0 || !xml.contains(PLACEHOLDER)) {
			throw new Refusal("30001", "서명할 계산서가 아닙니다.");
		}
		String cert = req.get("B64CERT").replaceAll("\\s", "");
		certificate(cert);
		boolean sha1 = "1024".equals(req.get("KEY_SIZE"));
		String algo = sha1 ? "SHA1withRSA" : "SHA256withRSA";
		String signed = xml.substring(0, sig);
		hashed.put(signed, new String[] {algo, cert});
		xml = signed + "<Signature><SignatureMethod>" + algo + "</SignatureMethod><X509Certificate>" + cert
				+ "</X509Certificate>" + xml.substring(sig + "<Signature>".length());
		ByteArrayOutputStream tbs = new ByteArrayOutputStream();
		try {
			tbs.write(sha1 ? SHA1_INFO : SHA256_INFO);
			tbs.write(MessageDigest.getInstance(sha1 ? "SHA-1" : "SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "B64XML", Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
		TaxData.el(sb, "B64TBS", Base64.getEncoder().encodeToString(tbs.toByteArray()));
		return sb.append("</MESSAGE>").toString();
	}

	static byte[] b64(String text) throws Refusal {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new Refusal("90001", "Base64가 아닙니다.");
		}
	}

	/**
	 * The library's VID check: the R value with the IDN hashes to the VID in the certificate's
	 * subjectAltName. The library has been started by then: the session came from a login, whose
	 * CryptoUtil.decrypt starts it (SecureSession.getInstance).
	 */
	static boolean vidMatches(String idn, byte[] r, byte[] cert) {
		try {
			return new CertHashVerifier().verifyWithCertificate(idn.getBytes(StandardCharsets.US_ASCII), r, cert);
		} catch (Exception e) {
			return false;
		}
	}

	static X509Certificate certificate(String b64) throws Refusal {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(b64(b64)));
		} catch (Exception e) {
			throw new Refusal("30001", "인증서를 읽을 수 없습니다.");
		}
	}

	/**
	 * Checks that the signed invoice is the one formatted for ASP_REF_ID, that its signature
	 * verifies with the certificate given for it and that the R value with the user's IDN gives
	 * that certificate's VID, then stores it as issued. DIRECTIONTYPE 1 is a
	 * new issue, 0 the issue of a reverse-issue request.
	 */
	String newTaxInvoice(User user, Req req) throws Refusal {
		String refId = req.get("ASP_REF_ID");
		Doc d = "0".equals(req.get("DIRECTIONTYPE")) ? find(user, refId, "tax", "reverse") : drafts.get(refId);
		if (d == null || d.unsignedXml == null || ("reverse".equals(d.side) && !"8".equals(d.statProcess))) {
			throw new Refusal("20001", "발행할 계산서가 없습니다: " + refId);
		}
		String xml = new String(b64(req.get("TAXINVOICE")), StandardCharsets.UTF_8);
		int sig = xml.indexOf("<Signature>");
		String signed = sig < 0 ? "" : xml.substring(0, sig);
		String[] given = hashed.get(signed);
		if (!d.unsignedXml.startsWith(signed + "<Signature>") || given == null) {
			throw new Refusal("30002", "서명된 계산서가 발행 요청과 다릅니다.");
		}
		try {
			Element s = TaxData.children(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement(), "Signature").get(0);
			Signature verifier = Signature.getInstance(given[0]);
			verifier.initVerify(certificate(given[1]));
			verifier.update(signed.getBytes(StandardCharsets.UTF_8));
			if (!verifier.verify(b64(field(s, "SignatureValue")))) {
				throw new Refusal("30003", "전자서명 검증에 실패하였습니다.");
			}
		} catch (Refusal r) {
			throw r;
		} catch (Exception e) {
			throw new Refusal("30003", "전자서명 검증에 실패하였습니다.");
		}
		if (!vidMatches(user.idn, b64(req.get("RVALUE")), b64(given[1]))) {
			throw new Refusal("30004", "인증서가 사용자 본인의 것이 아닙니다(VID 불일치).");
		}
		drafts.remove(refId);
		hashed.remove(signed);
		if (!user.docs.contains(d)) {
			user.docs.add(d);
		}
		d.side = "issued";
		d.issueId = String.format("%s41000000%08d", TaxData.date("today"), user.docs.size());
		d.statProcess = "2";
		boolean direct = "1".equals(req.get("SEND_DIRECT"));
		d.statEsero = direct ? "3" : "1";
		d.sendDate = direct ? TaxData.date("today") : "";
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "IssueID", d.issueId);
		TaxData.el(sb, "InvoiceeName", d.partner.name);
		TaxData.el(sb, "AspNotice", direct ? "국세청에 바로 전송합니다." : "국세청 신고는 조회 화면에서 할 수 있습니다.");
		return sb.append("</MESSAGE>").toString();
	}

	/** DATE_TYPE 1 by issue date, 2 by the date sent to the NTS; SEARCH_TYPE 1 reg. no., 2 name, 3 representative. */
	String eseroStatus(User user, Req req) throws Refusal {
		boolean bySend = "2".equals(req.get("DATE_TYPE"));
		String type = req.get("SEARCH_TYPE"), text = req.get("SEARCH_STRING").trim();
		List<Doc> found = new ArrayList<>();
		for (Doc d : user.docs) {
			Party p = d.partner;
			String target = "1".equals(type) ? p.id.replace("-", "") : "2".equals(type) ? p.name : "3".equals(type) ? p.person : "";
			if ("tax".equals(d.kind) && "issued".equals(d.side) && inRange(bySend ? d.sendDate : d.date,
					req.get("FROM_DATE"), req.get("TO_DATE")) && target.contains("1".equals(type) ? text.replace("-", "") : text)) {
				found.add(d);
			}
		}
		String html = TaxData.eseroHtml(found, req.get("FROM_DATE"), req.get("TO_DATE"));
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		TaxData.el(sb, "HTML_B64", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
		return sb.append("</MESSAGE>").toString();
	}

	String customerList(User user) {
		StringBuilder sb = new StringBuilder("<MESSAGE>");
		for (Party c : user.customers) {
			sb.append("<ITEM>");
			TaxData.el(sb, "NameText", c.name);
			TaxData.el(sb, "ID", c.id);
			TaxData.el(sb, "TaxRegistrationID", c.taxRegId);
			TaxData.el(sb, "Person", c.person);
			TaxData.el(sb, "Address", c.address);
			TaxData.el(sb, "TypeCode", c.type);
			TaxData.el(sb, "ClassificationCode", c.cls);
			for (String contact : c.contacts) {
				TaxData.el(sb, "Contact", contact);
			}
			sb.append("</ITEM>");
		}
		return sb.append("</MESSAGE>").toString();
	}
}
