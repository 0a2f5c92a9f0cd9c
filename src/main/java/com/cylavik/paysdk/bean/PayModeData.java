/*
 * Bean for one payment option: its amount, URLs, labels, display flags, an optional bank card and
 * a selection flag, plus a copy helper.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

@Keep
public class PayModeData {
    public long actualAmount;
    public String payUrl;
    public String payType;
    public String payDesc;
    public int fold;
    public String slogan;
    public int recommend;
    public String paySmsUrl;
    public String cardManageUrl;
    public String bandingCardUrl;
    public BankCardResponse.BankCard bankCard;
    public BankCardAddData bankCardAddData;
    public boolean isSelect;

    /**
     * Returns a fresh instance even for null input, then copies the plain fields. bankCard and
     * bankCardAddData are not copied and stay null in the result. Changing isSelect on the copy
     * leaves the original untouched.
     */
    public static PayModeData copy(PayModeData payModeData) {
        PayModeData payModeDataC = new PayModeData();
        if(payModeData != null) {
            payModeDataC.payUrl = payModeData.payUrl;
            payModeDataC.payType = payModeData.payType;
            payModeDataC.payDesc = payModeData.payDesc;
            payModeDataC.fold = payModeData.fold;
            payModeDataC.recommend = payModeData.recommend;
            payModeDataC.slogan = payModeData.slogan;
            payModeDataC.actualAmount = payModeData.actualAmount;
            payModeDataC.isSelect = payModeData.isSelect;
            payModeDataC.paySmsUrl = payModeData.paySmsUrl;
            payModeDataC.cardManageUrl = payModeData.cardManageUrl;
            payModeDataC.bandingCardUrl = payModeData.bandingCardUrl;
        }
        return payModeDataC;
    }
}
