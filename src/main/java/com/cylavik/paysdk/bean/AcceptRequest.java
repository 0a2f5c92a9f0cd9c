/*
 * Request body of PayRequest's offline transfer accept call, keyed by requestSn.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

@Keep
public class AcceptRequest {
    public String requestSn;
}
