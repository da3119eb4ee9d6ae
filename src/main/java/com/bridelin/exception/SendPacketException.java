/*
 * Unchecked exception with four constructors that hand the message and cause straight to
 * RuntimeException.
 */
package com.bridelin.exception;

public class SendPacketException extends RuntimeException {

    public SendPacketException() {}
    public SendPacketException(String detailMessage) {super(detailMessage);}
    public SendPacketException(Throwable throwable) {super(throwable);}
    public SendPacketException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
