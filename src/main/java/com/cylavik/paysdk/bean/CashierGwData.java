package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

/**
 * One online bank of the cashier's gateway list.
 */
@Keep
public class CashierGwData {
    public int order;
    public String bankCode;
    public String bankName;
    public String iconUrl;
    public String slogan;
    public String terminalType;
}
