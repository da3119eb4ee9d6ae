/*
 * Message type with no fields, only an empty constructor over MessageBase.
 */
package com.minevo.app.security.aaplus.message;

public class MPRequest extends MessageBase {

	public MPRequest() {
		
	}
}
