package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

/**
 * A booked channel order: the channel (payMode), the pay order id and what the channel app needs.
 */
@Keep
public class ChannelOrderData {
    public String payMode;
    public String payOrderId;
    public String appData;
}
