package kr.co.ixtatia.taxinv.xmlbeans;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Trade statement list response; its rows carry the same elements as the tax invoice rows.
 */
@Root(name="MESSAGE", strict=false)
public class ResListTradeXMLBean extends UTOutputBean {

	@ElementList(name="ITEM", inline=true, required=false)
	List<ListTaxItem> itemList;

	public List<ListTaxItem> getItemList() {
		return itemList;
	}

	@Root(name="ITEM", strict=false)
	public static class ListTaxItem extends ResListTaxXMLBean.ListTaxItem {
	}
}
