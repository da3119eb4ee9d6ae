package kr.co.ixtatia.taxinv.xmlbeans;

import com.bridelin.base.InputBean;

/**
 * One request to the tax service. toString is the request body: the action, the session when
 * there is one, and the message.
 */
public class RequestBean implements InputBean {

	final Action action;
	final String session;
	final ReqMessageBean message;

	public RequestBean(Action action) {
		this(action, null, null);
	}

	public RequestBean(Action action, String session, ReqMessageBean message) {
		this.action = action;
		this.session = session;
		this.message = message;
	}

	public Action getAction() {
		return action;
	}

	public String getActionName() {
		return action.name();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<REQUEST>");
		sb.append("<ACTION>").append(getActionName()).append("</ACTION>");
		if (session != null) {
			sb.append("<SESSION>").append(ReqMessageBean.escape(session)).append("</SESSION>");
		}
		if (message != null) {
			sb.append(message);
		}
		sb.append("</REQUEST>");
		return sb.toString();
	}
}
