package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

/**
 * An offline transfer's channel order.
 */
@Keep
public class PayResult4BankCon {
    public String channelOrderId;
}
