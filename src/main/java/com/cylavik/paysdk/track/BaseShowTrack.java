/*
 * A BaseStatisticTrack whose event id is fixed to "pay_show".
 */
package com.cylavik.paysdk.track;

import android.content.Context;

public class BaseShowTrack extends BaseStatisticTrack {
    public BaseShowTrack(Context context) {
        super(context, "pay_show");
    }
}
