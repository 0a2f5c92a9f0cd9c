/*
 * Serializable bean for a user's bank-card data: identity fields, a phone number and a list of
 * nested BankCard entries. @Keep on both classes stops code shrinking from renaming or removing
 * them or their fields. BankCard.getBankDesc builds a bank-name label for a single card.
 */
package com.cylavik.paysdk.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class BankCardResponse implements Serializable {

    public String appId;
    public String realName;
    public int certType;
    public String certNum;
    public String customerNo;
    public int authFlag;
    public String phone;
    public List<BankCard> bankCards;

    @Override
    public String toString() {
        return "BankCardResponse{" +
                "appId='" + appId + '\'' +
                ", realName='" + realName + '\'' +
                ", certType=" + certType +
                ", certNum=" + certNum +
                ", customerNo='" + customerNo + '\'' +
                ", authFlag=" + authFlag +
                ", phone='" + phone + '\'' +
                ", bankCards=" + bankCards +
                '}';
    }

    @Keep
    public static class BankCard implements Serializable {

        public String acctNo;
        public String creditCardNum;
        public String phone;
        public String bank;
        public String bankName;
        public String cardExp;
        public String securityCode;
        public long authTime;
        public int cardId;
        public int state;
        public String cardType;
        public int defaultFlag;
        public String customerNo;
        public String iconUrl;

        public int localOrder = 0;

        /**
         * Appends the last four characters of creditCardNum in full-width parentheses. For
         * example, bankName "X Bank" with number "6222001234" gives "X Bank（1234）". A null number,
         * or one shorter than four characters, yields bankName alone, which may itself be null.
         */
        public String getBankDesc(){
            String last4Card = null;
            if (creditCardNum != null && creditCardNum.length() >= 4){
                last4Card = creditCardNum.substring(creditCardNum.length() - 4);
            }
            if (TextUtils.isEmpty(last4Card)){
                return bankName;
            }else {
                return String.format("%s（%s）", bankName, last4Card);
            }
        }

        @Override
        public String toString() {
            // Lists the card fields except iconUrl and localOrder.
            return "BankCard{" +
                    "defaultFlag=" + defaultFlag +
                    ", cardType='" + cardType + '\'' +
                    ", securityCode='" + securityCode + '\'' +
                    ", bankName='" + bankName + '\'' +
                    ", authTime=" + authTime +
                    ", cardExp='" + cardExp + '\'' +
                    ", bank='" + bank + '\'' +
                    ", acctNo='" + acctNo + '\'' +
                    ", creditCardNum='" + creditCardNum + '\'' +
                    ", phone='" + phone + '\'' +
                    ", cardId=" + cardId +
                    ", state=" + state +
                    ", customerNo='" + customerNo + '\'' +
                    '}';
        }
    }
}
