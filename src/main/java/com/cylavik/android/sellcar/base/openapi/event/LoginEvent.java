/*
 * Login status event carrying an int status and the source type that raised it; setLoginStatus
 * returns the event so it can be chained after construction.
 */
package com.cylavik.android.sellcar.base.openapi.event;

import java.io.Serializable;

public class LoginEvent implements Serializable {
    public static final int FROM_TYPE_DEFAULT = 0;
    public static final int FROM_TYPE_OPENAPI_CHECK = 1;

    public int status;

    public int fromType;


    public LoginEvent(int fromType) {
        this.fromType = fromType;
    }

    public int getStatus() {
        return status;
    }

    public LoginEvent setLoginStatus(int status) {
        this.status = status;
        return this;
    }

    /**
     * Leaves fromType at 0, the same value as FROM_TYPE_DEFAULT.
     */
    public LoginEvent() {
    }
}
