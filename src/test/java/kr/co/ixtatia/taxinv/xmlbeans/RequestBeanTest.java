/*
 * Checks how requests are written and responses read. RequestBean wraps ACTION, an optional
 * SESSION and a MESSAGE built from ReqMessageBean. Entries appear in the order they were put:
 * nested beans become elements, lists become repeated elements, and text is escaped. Simple XML's
 * Persister reads response beans, and the second test pins how missing or partial ITEM lists come
 * back.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class RequestBeanTest {

	@Test
	public void theBodyCarriesActionSessionAndTheMessageWithNestedAndRepeatedElements() {
		ReqMessageBean msg = new ReqMessageBean();
		ReqMessageBean invoicee = new ReqMessageBean("Invoicee");
		invoicee.put("NameText", "A&B <주>");
		msg.put("Invoicee", invoicee);
		ReqMessageBean item1 = new ReqMessageBean("LineItem");
		item1.put("NameText", "볼펜");
		ReqMessageBean item2 = new ReqMessageBean("LineItem");
		// A null value is still written, as an empty element.
		item2.put("NameText", null);
		// Both beans are put under one key, each written as its own LineItem element.
		msg.put("LineItem", Arrays.asList(item1, item2));
		msg.put("TypeCode", "0101");
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST><ACTION>REQ_TAXINVOICE_FORMAT</ACTION>"
				+ "<SESSION>s1</SESSION><MESSAGE><Invoicee><NameText>A&amp;B &lt;주&gt;</NameText></Invoicee>"
				+ "<LineItem><NameText>볼펜</NameText></LineItem><LineItem><NameText></NameText></LineItem>"
				+ "<TypeCode>0101</TypeCode></MESSAGE></REQUEST>",
				new RequestBean(Action.REQ_TAXINVOICE_FORMAT, "s1", msg).toString());
		// no session before login, and no message at all for the ASP list
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><REQUEST><ACTION>GET_ASP_LIST</ACTION></REQUEST>",
				new RequestBean(Action.GET_ASP_LIST).toString());
	}

	@Test
	public void absentListsParseAsTheScreensExpect() throws Exception {
		Persister xml = new Persister();
		// no ITEM means "no result" for the invoice lists, an empty list for the customer sync
		assertNull(xml.read(ResListTaxXMLBean.class, "<MESSAGE/>").getItemList());
		ResCustomerListXMLBean customers = xml.read(ResCustomerListXMLBean.class,
				"<MESSAGE><ITEM><ID>1234567890</ID><Contact>영업,김,02-1,k@a.kr</Contact></ITEM><ITEM><ID>2</ID></ITEM></MESSAGE>");
		// The Contact text stays whole, commas included, as the first contact's info.
		assertEquals("영업,김,02-1,k@a.kr", customers.getItemList().get(0).getContactList().get(0).getContactInfo());
		// An ITEM with no Contact yields an empty contact list, not null.
		assertEquals(0, customers.getItemList().get(1).getContactList().size());
		assertEquals(0, xml.read(ResCustomerListXMLBean.class, "<MESSAGE/>").getItemList().size());
		// trade rows are read by the same row type as tax invoice rows
		ResListTradeXMLBean trade = xml.read(ResListTradeXMLBean.class,
				"<MESSAGE><ITEM><ASP_REF_ID>R1</ASP_REF_ID><STAT_PROCESS>2</STAT_PROCESS></ITEM></MESSAGE>");
		ListTaxItemI row = trade.getItemList().get(0);
		assertEquals("R1", row.getAsp_ref_id());
		// Values come back as strings, so STAT_PROCESS compares as "2".
		assertEquals("2", row.getStat_process());
	}
}
