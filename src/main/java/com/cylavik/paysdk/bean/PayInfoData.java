package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The cashier's order: amount (fen), time left (ms), product title, payer and the pay modes.
 */
@Keep
public class PayInfoData {
    public long amount;
    public long excessTime;
    public String product;
    public String userName;
    public List<PayModeData> payMode;
    public List<CashierGwData> cashierGw;
}
