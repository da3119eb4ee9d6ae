package kr.co.ixtatia.taxinv.xmlbeans;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The MESSAGE part of a request: fields in the order they are put. A value is a String, a nested
 * ReqMessageBean (written under its own name) or a list of them (each written under its own name,
 * no wrapper). toString gives the XML.
 */
public class ReqMessageBean extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	final String elementName;

	public ReqMessageBean() {
		this("MESSAGE");
	}

	public ReqMessageBean(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(elementName).append(">");
		for (Map.Entry<String, Object> entry : entrySet()) {
			Object value = entry.getValue();
			if (value instanceof ReqMessageBean) {
				sb.append(value);
			} else if (value instanceof List) {
				for (Object child : (List<?>) value) {
					sb.append(child);
				}
			} else {
				sb.append("<").append(entry.getKey()).append(">");
				sb.append(escape(value == null ? "" : value.toString()));
				sb.append("</").append(entry.getKey()).append(">");
			}
		}
		sb.append("</").append(elementName).append(">");
		return sb.toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
