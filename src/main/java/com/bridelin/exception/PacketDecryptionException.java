/*
 * Unchecked exception that carries only a message, passed to RuntimeException.
 */
package com.bridelin.exception;

public class PacketDecryptionException extends RuntimeException {

	public PacketDecryptionException(String msg) {
		super(msg);
	}
}
