package com.minevo.app.security;

import com.normerio.client.ClientSocket;
import com.normerio.client.DownloadMessage;

/*****************************************************************
 * 
 * 
 * <PRE>
 * Cert Roaming SVC Class
 * </PRE>
 * 
 * 
 *****************************************************************/
public class RoamingService {

	/**
	 * _process_Download returns only codes 1 to 5. Codes 7 to 11 are not returned anywhere in this
	 * class.
	 */
	public static final int ERR_INPUT = 1;
	public static final int ERR_IDN_LENGTH = 2;
	public static final int ERR_DOWNLOAD_INIT = 3;
	public static final int ERR_SOCKET = 4;
	public static final int ERR_PARSE = 5;
	public static final int ERR_7 = 7;
	public static final int ERR_8 = 8;
	public static final int ERR_11 = 11;
	public static final int ERR_10 = 10;
	public static final int ERR_9 = 9;

	/**
	 * All inputs start unset. Port -1 marks a port that was never set, and the download rejects
	 * it.
	 */
	private String m_server = null;
	private int m_port = -1;
	private String m_idn = null;
	private String m_pwd = null;

	private byte[] m_prvKey = null;
	private byte[] m_certPem = null;
	private String m_errString = "";

	/**
	 * Private Key Download and Parsing
	 * 
	 * 
	 * @return
	 * 
	 *         <pre>
	 * 0: Success
	 * 1: Input values are not set.
	 * 2: Invalid IDN length.
	 * 3: Failed to create the download request message.
	 * 4: Socket communication failed.
	 * 5: Failed to parse the downloaded data.
	 *         </pre> <c> errorString </c> : Error Message
	 */
	private int _process_Download() {
		byte[] dnMessage = null;
		byte[] rnMessage = null;

		// This is cleared on each run, so getErrorString describes only the latest attempt.
		m_errString = "";
		// Check Service Inputs
		if (m_server == null || m_port < 0 || m_idn == null || m_pwd == null) {
			// A negative port, or a null server, IDN or password, fails before any message is
			// built or any socket is opened.
			m_errString = "Input value setting error.";
			return ERR_INPUT;
		}
		// Checking Entries length.
		// if not 10 or 13, return an error.

		if (m_idn.length() != 10 && m_idn.length() != 13) {
			// Only lengths 10 and 13 pass. For example, a 12-character IDN returns ERR_IDN_LENGTH
			// with the length 12 in the message.
			m_errString = "IDN length is 10 or 13. Your input value length is " + m_idn.length();
			return ERR_IDN_LENGTH;
		}

		// If the length of the input is correct, try to download the certificate.
		DownloadMessage downMsg = new DownloadMessage();

		// Generate a message for certificate download request.
		try {
			// The same b instance builds this request and later parses the response and supplies
			// the certificate and key, so it must be kept across both steps.
			dnMessage = downMsg.makeDownloadInit(m_idn);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("makeDownloadInit exception:" + e.toString());
			m_errString = "makeDownloadInit exception";
			return ERR_DOWNLOAD_INIT;
		}
		// A null request message is handled like an exception and returns code 3.
		if (dnMessage == null) {
			m_errString = "DownloadInt message is null";
			return ERR_DOWNLOAD_INIT;
		}

		// Launch socket and send Certificate Download Request.
		ClientSocket csock = null;
		try {
			// Each download opens a new connection. If connecting or sending throws, csock is
			// closed in the handler below.
			csock = new ClientSocket();

			// connect, send the request and receive the response
			csock.connect(m_server, m_port);
			rnMessage = csock.send(dnMessage);
			csock.close();

		} catch (Exception e) {
			if (csock != null) {
				try {
					csock.close();
				} catch (Exception ce) {
				}
			}
			e.printStackTrace();
			System.out.println("clientSock exception:" + e.toString());
			// The message includes the server and port but never the IDN or password.
			m_errString = "Socket exception. SVR:" + m_server + ",PORT:" + m_port;
			return ERR_SOCKET;
		}
		if (rnMessage == null) {
			m_errString = "Recv data is null.";
			return ERR_SOCKET;
		}

		// parsing and decryption of downloaded data.
		int result = -1;

		try {
			// The password is turned into bytes with the platform default charset, so a non-ASCII
			// password depends on the JVM encoding.
			result = downMsg.parseDownloadResponse(rnMessage, m_pwd.getBytes());

			// Any non-zero library result is reported as ERR_PARSE. The library's own code appears
			// only inside the message.
			if (result != 0) {
				m_errString = "Recv data parsing error(" + result + "):" + downMsg.getResultText();
				return ERR_PARSE;
			}

		} catch (Exception cpe) {
			cpe.printStackTrace();
			System.out.println("parseResponaseDownload exception:" + cpe.toString());
			m_errString = "Recv data parsing exception:" + downMsg.getResultText();
			return ERR_PARSE;
		}

		// Successful work processed
		m_certPem = downMsg.getCert();
		m_prvKey = downMsg.getKeyCert();

		// RETURN
		return result;
	}

	/**
	 * Return the value of certification.
	 * 
	 * 
	 * @return Returns the certificate or null.
	 */
	public byte[] getCertificate() {
		return m_certPem;
	}

	/**
	 * Return the error message of the last processing.
	 * 
	 * 
	 * @return
	 */
	public String getErrorString() {
		return m_errString;
	}

	/**
	 * Return the value of private key
	 * 
	 * 
	 * @return Returns a binary value of private key or null
	 *
	 */
	public byte[] getPrivateKey() {
		return m_prvKey;
	}

	/**
	 * Sets the input values
	 * 
	 * 
	 * @param server
	 * @param port
	 * @param idn
	 * @param pwd
	 */
	public void initData(String server, int port, String idn, String pwd) {
		m_server = server;
		m_port = port;
		m_idn = idn;
		m_pwd = pwd;
	}

	/****************************************************************************
	 * Download
	 * 
	 * 
	 * @return
	 * 
	 *         <pre>
	 * 0: Success
	 * 1: Input values are not set.
	 * 2: Invalid IDN length.
	 * 3: Failed to create the download request message.
	 * 4: Socket communication failed.
	 * 5: Failed to parse the downloaded data.
	 *         </pre> <c> errorString </c> : Error Message
	 * ***************************************************************************/
	public int processRoaming() {

		// Each call downloads again. Nothing is cached between calls.
		return _process_Download();

	}
}
