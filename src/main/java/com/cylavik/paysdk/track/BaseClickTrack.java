/*
 * A BaseStatisticTrack whose event id is fixed to "pay_click".
 */
package com.cylavik.paysdk.track;

import android.content.Context;

public class BaseClickTrack extends BaseStatisticTrack {
    public BaseClickTrack(Context context) {
        super(context, "pay_click");
    }
}
