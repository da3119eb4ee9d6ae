/*
 * Unchecked exception that carries only a message, passed to RuntimeException.
 */
package com.bridelin.exception;

public class PacketEncryptionException extends RuntimeException {

	public PacketEncryptionException(String msg) {
		super(msg);
	}
	
}
