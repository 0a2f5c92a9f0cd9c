/*
 * Serializable title and URL pair; @Keep preserves it through code shrinking.
 */
package com.cylavik.paysdk.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BankCardAddData implements Serializable {
    //标题
    public String title;

    public String url;
}
