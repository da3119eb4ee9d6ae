/*
 * Part of the stand-in for the tax service (see TaxServer): its in-memory state, loaded from
 * taxserver-data.xml, and the documents it builds from that state (the unsigned invoice XML, the
 * HTML of one invoice and of the NTS filing status).
 */
package taxserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class TaxData {

	static final Map<String, String> PROCESS_TEXT = new LinkedHashMap<>();
	static final Map<String, String> ESERO_TEXT = new LinkedHashMap<>();
	static {
		PROCESS_TEXT.put("1", "수신승인");
		PROCESS_TEXT.put("2", "수신미승인");
		PROCESS_TEXT.put("3", "반려");
		PROCESS_TEXT.put("4", "폐기");
		PROCESS_TEXT.put("5", "승인취소");
		PROCESS_TEXT.put("8", "역발행요청");
		PROCESS_TEXT.put("9", "저장");
		PROCESS_TEXT.put("99", "기타");
		ESERO_TEXT.put("0", "신고완료");
		ESERO_TEXT.put("1", "미신고");
		ESERO_TEXT.put("2", "신고실패");
		ESERO_TEXT.put("3", "접수대기");
		ESERO_TEXT.put("4", "접수완료");
		ESERO_TEXT.put("99", "기타");
	}

	String aspCode;
	int minAppVersion;
	final Map<String, User> users = new LinkedHashMap<>();

	/** A company as the invoices name it: the user's own, a customer or a trading partner. */
	static class Party {
		String id, taxRegId, name, person, address, type, cls;
		final List<String> contacts = new ArrayList<>();
	}

	static class User {
		String id, password, idn, oids, notice;
		Party company;
		final List<Party> customers = new ArrayList<>();
		final List<Doc> docs = new ArrayList<>();
		int seq;
	}

	static class Item {
		String date, name, info, quantity, unit, amount, tax;
	}

	/** A tax invoice ("tax") or trade statement ("trade"), issued, received or asked for (reverse). */
	static class Doc {
		String refId, kind, side, issueId, date, sendDate, typeCode, purposeCode, statProcess, statEsero,
				contact01, contact02, reason, unsignedXml;
		Party partner;
		final List<Item> items = new ArrayList<>();
		long charge, tax;

		String email() {
			String[] f = (contact01 == null ? "" : contact01).split(",");
			return f.length >= 4 ? f[3] : "";
		}
	}

	static TaxData load(String path) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
				.getDocumentElement();
		TaxData data = new TaxData();
		data.aspCode = root.getAttribute("aspCode");
		data.minAppVersion = Integer.parseInt(root.getAttribute("minAppVersion"));
		for (Element u : children(root, "user")) {
			User user = new User();
			user.id = u.getAttribute("id");
			user.password = u.getAttribute("password");
			user.idn = u.getAttribute("idn");
			user.oids = u.getAttribute("oids");
			user.notice = u.getAttribute("notice");
			user.company = party(children(u, "company").get(0));
			for (Element c : children(u, "customer")) {
				user.customers.add(party(c));
			}
			for (Element d : children(u, "document")) {
				Doc doc = new Doc();
				doc.refId = d.getAttribute("refId");
				doc.kind = d.getAttribute("kind");
				doc.side = d.getAttribute("side");
				doc.issueId = d.getAttribute("issueId");
				doc.date = date(d.getAttribute("date"));
				doc.sendDate = date(d.getAttribute("sendDate"));
				doc.typeCode = d.getAttribute("typeCode");
				doc.purposeCode = d.getAttribute("purposeCode");
				doc.statProcess = d.getAttribute("statProcess");
				doc.statEsero = d.getAttribute("statEsero");
				doc.contact01 = d.getAttribute("contact01");
				doc.contact02 = d.getAttribute("contact02");
				doc.partner = party(children(d, "partner").get(0));
				for (Element i : children(d, "item")) {
					Item item = new Item();
					item.date = date(i.getAttribute("date"));
					item.name = i.getAttribute("name");
					item.info = i.getAttribute("info");
					item.quantity = i.getAttribute("quantity");
					item.unit = i.getAttribute("unit");
					item.amount = i.getAttribute("amount");
					item.tax = i.getAttribute("tax");
					doc.items.add(item);
					doc.charge += Long.parseLong(item.amount);
					doc.tax += Long.parseLong(item.tax);
				}
				user.docs.add(doc);
			}
			data.users.put(user.id, user);
		}
		return data;
	}

	private static Party party(Element e) {
		Party p = new Party();
		p.id = e.getAttribute("id");
		p.taxRegId = e.getAttribute("taxRegId");
		p.name = e.getAttribute("name");
		p.person = e.getAttribute("person");
		p.address = e.getAttribute("address");
		p.type = e.getAttribute("type");
		p.cls = e.getAttribute("class");
		for (Element c : children(e, "contact")) {
			p.contacts.add(c.getTextContent().trim());
		}
		return p;
	}

	/** "today" or "today-N" (N days ago) keep the sample documents inside the screens' default dates. */
	static String date(String value) {
		if (!value.startsWith("today")) {
			return value;
		}
		Calendar cal = Calendar.getInstance();
		if (value.length() > 5) {
			cal.add(Calendar.DATE, Integer.parseInt(value.substring(5)));
		}
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void el(StringBuilder sb, String name, Object value) {
		sb.append('<').append(name).append('>').append(esc(value == null ? "" : value.toString()))
				.append("</").append(name).append('>');
	}

	/**
	 * The invoice as the service hands it out for signing: everything before the Signature element
	 * is what gets signed; GET_TAX_HASH fills in the algorithm and certificate, and the client puts
	 * its signature in place of the placeholder.
	 */
	static String unsignedXml(User user, Doc doc) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><TaxInvoice>");
		sb.append("<ExchangedDocument>");
		el(sb, "ID", doc.refId);
		el(sb, "IssueDateTime", doc.date);
		sb.append("</ExchangedDocument><TaxInvoiceDocument>");
		el(sb, "TypeCode", doc.typeCode);
		el(sb, "PurposeCode", doc.purposeCode);
		el(sb, "IssueDateTime", doc.date);
		sb.append("</TaxInvoiceDocument>");
		partyXml(sb, "InvoicerParty", user.company, null, null);
		partyXml(sb, "InvoiceeParty", doc.partner, doc.contact01, doc.contact02);
		for (Item item : doc.items) {
			itemXml(sb, item);
		}
		el(sb, "ChargeAmount", doc.charge);
		el(sb, "TaxAmount", doc.tax);
		el(sb, "GrandAmount", doc.charge + doc.tax);
		sb.append("<Signature><SignatureValue>NEOLOOKNEOLOOKNEOLOOK</SignatureValue></Signature></TaxInvoice>");
		return sb.toString();
	}

	/** One LineItem, as the invoice and the reverse-issue request carry it. */
	static void itemXml(StringBuilder sb, Item item) {
		sb.append("<LineItem>");
		el(sb, "DateTime", item.date);
		el(sb, "NameText", item.name);
		el(sb, "InformationText", item.info);
		el(sb, "Quantity", item.quantity);
		el(sb, "UnitAmount", item.unit);
		el(sb, "InvoiceAmount", item.amount);
		el(sb, "TaxAmount", item.tax);
		sb.append("</LineItem>");
	}

	private static void partyXml(StringBuilder sb, String name, Party p, String contact01, String contact02) {
		sb.append('<').append(name).append('>');
		el(sb, "ID", p.id);
		el(sb, "TaxRegistrationID", p.taxRegId);
		el(sb, "NameText", p.name);
		el(sb, "Person", p.person);
		el(sb, "Address", p.address);
		el(sb, "TypeCode", p.type);
		el(sb, "ClassificationCode", p.cls);
		if (contact01 != null) {
			el(sb, "Contact01", contact01);
			el(sb, "Contact02", contact02);
		}
		sb.append("</").append(name).append('>');
	}

	/** The page GET_TAXINVOICE / GET_TRADEINVOICE return: supplier, buyer, items, totals, status. */
	static String docHtml(User user, Doc doc) {
		boolean issued = !"received".equals(doc.side);
		Party supplier = issued ? user.company : doc.partner;
		Party buyer = issued ? doc.partner : user.company;
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>");
		sb.append("tax".equals(doc.kind) ? "전자세금계산서" : "거래명세서").append("</h2><table border=\"1\">");
		row(sb, "승인번호", doc.issueId);
		row(sb, "작성일자", doc.date);
		row(sb, "공급자", supplier.name + " (" + supplier.id + ") " + supplier.person);
		row(sb, "공급자 주소", supplier.address);
		row(sb, "공급받는자", buyer.name + " (" + buyer.id + ") " + buyer.person);
		row(sb, "공급받는자 주소", buyer.address);
		row(sb, "담당자", doc.contact01);
		sb.append("</table><table border=\"1\"><tr><th>일자</th><th>품목</th><th>규격</th><th>수량</th>"
				+ "<th>단가</th><th>공급가액</th><th>세액</th></tr>");
		for (Item item : doc.items) {
			sb.append("<tr>");
			for (String v : new String[] {item.date, item.name, item.info, item.quantity, item.unit, item.amount, item.tax}) {
				sb.append("<td>").append(esc(v)).append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table><table border=\"1\">");
		row(sb, "공급가액", String.valueOf(doc.charge));
		row(sb, "세액", String.valueOf(doc.tax));
		row(sb, "합계금액", String.valueOf(doc.charge + doc.tax));
		row(sb, "진행상태", PROCESS_TEXT.get(doc.statProcess));
		if ("tax".equals(doc.kind)) {
			row(sb, "국세청 신고상태", ESERO_TEXT.get(doc.statEsero));
		}
		if (doc.reason != null) {
			row(sb, "반려사유", doc.reason);
		}
		return sb.append("</table></body></html>").toString();
	}

	/** The page STAT_ESERO_SEND returns: one row per issued tax invoice found. */
	static String eseroHtml(List<Doc> docs, String from, String to) {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>국세청 신고현황 (");
		sb.append(esc(from)).append(" ~ ").append(esc(to)).append(")</h2><p>").append(docs.size())
				.append("건</p><table border=\"1\"><tr><th>승인번호</th><th>작성일자</th><th>전송일자</th><th>거래처</th>"
						+ "<th>사업자번호</th><th>대표자</th><th>공급가액</th><th>세액</th><th>신고상태</th></tr>");
		for (Doc d : docs) {
			sb.append("<tr>");
			for (String v : new String[] {d.issueId, d.date, d.sendDate, d.partner.name, d.partner.id, d.partner.person,
					String.valueOf(d.charge), String.valueOf(d.tax), ESERO_TEXT.get(d.statEsero)}) {
				sb.append("<td>").append(esc(v)).append("</td>");
			}
			sb.append("</tr>");
		}
		return sb.append("</table></body></html>").toString();
	}

	private static void row(StringBuilder sb, String name, String value) {
		sb.append("<tr><th>").append(esc(name)).append("</th><td>").append(esc(value)).append("</td></tr>");
	}
}
