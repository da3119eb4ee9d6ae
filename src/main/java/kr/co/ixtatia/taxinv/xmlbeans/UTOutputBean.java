/*
 * Base for the response beans: holds a RequestBean set by setInputBean and returned through the
 * OutputBean getter.
 */
package kr.co.ixtatia.taxinv.xmlbeans;

import com.bridelin.base.OutputBean;

public class UTOutputBean implements OutputBean {

	RequestBean inputBean;

	public void setInputBean(RequestBean r24InputBean) {
		this.inputBean = r24InputBean;
	}

	@Override
	public RequestBean getInputBean() {
		return inputBean;
	}

}
