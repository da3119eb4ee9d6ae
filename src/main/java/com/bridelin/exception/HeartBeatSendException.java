/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.bridelin.exception;

public class HeartBeatSendException extends RuntimeException {

    public HeartBeatSendException() {}
    public HeartBeatSendException(String detailMessage) {super(detailMessage);}
    public HeartBeatSendException(Throwable throwable) {super(throwable);}
    public HeartBeatSendException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
