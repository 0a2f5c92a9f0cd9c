package com.cylavik.paysdk;

/**
 * The outcome handed to the app: PayManagerInner's code, its message and the channel.
 */
public class PayResultData {
    public int code;
    public String message;
    public String channel;
}
