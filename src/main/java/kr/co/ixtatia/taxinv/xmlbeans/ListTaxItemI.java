package kr.co.ixtatia.taxinv.xmlbeans;

/**
 * One row of an invoice or statement list, as the list screens show it.
 */
public interface ListTaxItemI {
	String getInvName();
	String getIssueDateTime();
	String getInvID();
	String getChargeAmount();
	String getAsp_ref_id();
	String getStat_process();
	String getStat_esero();
	String getStat_process_text();
	String getStat_esero_text();
}
