/* Stand-in type of the closed one-tap login SDK (Mob SecVerify): a failed operation's code and text. */
package com.mob.secverify.common.exception;

public class VerifyException extends Exception {
    private final int code;
    private final String extraDesc;

    public VerifyException(int code, String message, String extraDesc) {
        super(message);
        this.code = code;
        this.extraDesc = extraDesc;
    }

    public int getCode() {
        return code;
    }

    public String getExtraDesc() {
        return extraDesc;
    }
}
