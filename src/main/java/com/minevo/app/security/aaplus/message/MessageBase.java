/*
 * Shared base for the message classes: a set of integer result codes and an error text that grows
 * as errors are recorded. Subclass methods call setErrorDesc on failure and return a code; callers
 * read getErrorDesc for the details and call clearError to start fresh. The base fromASN1Object
 * and toASN1Object handle a message with no fields, and subclasses such as ReqDeviceIDInfo replace
 * them with their own item layouts.
 */
package com.minevo.app.security.aaplus.message;

import com.normerio.hsjpki.cert.OctetStringSequence;
import com.normerio.hsjpki.common.util.ByteArray;

public class MessageBase {
	/**
	 * The codes are instance fields, not static, so code reads them through an object of this
	 * class or a subclass.
	 */
	public final int CODE_OK			= 0;	// 정상 상태

	public final int CODE_1			= 1;
	public final int CODE_2 	       	= 2;
	public final int CODE_3			= 3;
	public final int CODE_4			= 4;
	public final int CODE_5			= 5;
	public final int CODE_6			= 6;
	public final int CODE_7			= 7;
	public final int CODE_8			= 8;
	public final int CODE_9			= 9;
	public final int CODE_10		= 10;
	public final int CODE_11		= 11;

	/* Error Code*/
	public final int CODE_99			= 99;

	/**
	 * Of these, codes 51 to 62 are returned by the failing steps of MakeMessage.
	 */
	public final int CODE_RSA_KEY_ERROR      = 51;
	public final int CODE_NONCE_ERROR        = 52;
	public final int CODE_REQUEST_ERROR      = 53;
	public final int CODE_KEY_ERROR          = 54;
	public final int CODE_IV_ERROR           = 55;
	public final int CODE_ENC_KEY_ERROR      = 56;
	public final int CODE_ENC_MESSAGE_ERROR  = 57;
	public final int CODE_BUILD_REQUEST_ERROR = 58;
	public final int CODE_PARSE_RESPONSE_ERROR = 59;
	public final int CODE_DECRYPT_ERROR       = 60;
	public final int CODE_PARSE_MESSAGE_ERROR = 61;
	public final int CODE_NONCE_MISMATCH     = 62;
	public final int CODE_63          		= 63;
	public final int CODE_64          		= 64;
	public final int CODE_65          		= 65;
	public final int CODE_66          		= 66;
	public final int CODE_67          		= 67;
	public final int CODE_68          		= 68;
	public final int CODE_69          		= 69;
	
	private StringBuffer errorBuffer = new StringBuffer();

	/**
	 * After this call getErrorDesc returns an empty string; a buffer that is already empty is left
	 * as is.
	 */
	public void clearError() {
		if( errorBuffer.length() > 0 ) {
		    errorBuffer = null;
		    errorBuffer = new StringBuffer();
		}
	}

	public String getErrorDesc() {
		return errorBuffer.toString();
	}

	/**
	 * A message without fields of its own is an empty sequence. Returns 0, 1 when the sequence
	 * fails to parse, 2 when it holds items.
	 */
	public int fromASN1Object(byte[] objectBytes) {
		int resultCode = 0;
		OctetStringSequence container = new OctetStringSequence();

		// The parse status is checked before the item count, so a parse failure never reaches the
		// count test.
		if ((resultCode = container.parse(new ByteArray(objectBytes)))!=0) {
			setErrorDesc(String.format("MessageBase parsing error. fromASN1Object error=%d", resultCode));
			return 1;
		}
		if (container.size() !=0) {
			setErrorDesc(String.format("MessageBase parsing error. count error(def.0)=%d", container.size()));
			return 2;
		}
		return 0;
	}

	public byte[] toASN1Object() {
		// Encodes an empty sequence, the form that fromASN1Object accepts with 0.
		return new OctetStringSequence().encode().getBytes();
	}

	public void setErrorDesc( String desc ) {
		// Entries are separated by newlines: setErrorDesc("A") followed by setErrorDesc("B") gives
		// "A\nB", and the text keeps growing until clearError.
		if( errorBuffer.length() < 1 ) {
			errorBuffer.append( desc );
		} else {
			errorBuffer.append( "\n" );
			errorBuffer.append( desc );
		}
	}
}
