/*
 * Unchecked exception offering no-arg, message, cause, and message-plus-cause constructors, each
 * delegating to the matching RuntimeException constructor.
 */
package com.bridelin.exception;

public class RealtimePacketReceiveException extends RuntimeException {

    public RealtimePacketReceiveException() {}
    public RealtimePacketReceiveException(String detailMessage) {super(detailMessage);}
    public RealtimePacketReceiveException(Throwable throwable) {super(throwable);}
    public RealtimePacketReceiveException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
