/*
 * Unchecked exception with the four usual constructors, each passing the message and cause
 * directly to RuntimeException unchanged.
 */
package com.bridelin.exception;

public class NetworkInitializeException extends RuntimeException {

    public NetworkInitializeException() {}
    public NetworkInitializeException(String detailMessage) {super(detailMessage);}
    public NetworkInitializeException(Throwable throwable) {super(throwable);}
    public NetworkInitializeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
