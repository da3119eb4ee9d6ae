package kr.co.ixtatia.taxinv.xmlbeans;

/**
 * Requests the app sends, each with the bean its response parses into. The name is sent as the
 * action and, for the main server's actions, names the URL path.
 */
public enum Action {
	GET_ASP_LIST(ResASPListXMLBean.class),
	CLIENT_LOGIN_MAIN(ResLoginMainXMLBean.class),
	CLIENT_LOGIN_ASP(ResLoginAspXMLBean.class),
	LIST_REVERSE_TAX(ResListTaxXMLBean.class),
	LIST_MY_ISSUED(ResListTaxXMLBean.class),
	LIST_MY_RECEIVED(ResListTaxXMLBean.class),
	LIST_TRADEINVOICE_ISSUED(ResListTradeXMLBean.class),
	LIST_TRADEINVOICE_RECEIVED(ResListTradeXMLBean.class),
	GET_TAXINVOICE(ResGetTaxInvoiceXMLBean.class),
	GET_TRADEINVOICE(ResGetTaxInvoiceXMLBean.class),
	PROCESS_TAXINVOICE(ResProcessTaxInvoiceXMLBean.class),
	PROCESS_TRADEINVOICE(ResProcessTaxInvoiceXMLBean.class),
	REQ_REVERSE_FORMAT(ResReqReverseTaxInvoiceXMLBean.class),
	REQ_TAXINVOICE_FORMAT(ResTaxInvoiceXMLBean.class),
	GET_TAX_HASH(ResTaxHashXMLBean.class),
	NEW_TAXINVOICE(ResNewTaxInvoiceXMLBean.class),
	STAT_ESERO_SEND(ResStatEseroSendXMLBean.class),
	CUSTOMER_LIST(ResCustomerListXMLBean.class);

	private final Class<? extends UTOutputBean> respClass;

	Action(Class<? extends UTOutputBean> respClass) {
		this.respClass = respClass;
	}

	public Class<? extends UTOutputBean> getRespClass() {
		return respClass;
	}
}
