/*
 * A BaseStatisticTrack whose event id is fixed to "pay_beseen".
 */
package com.cylavik.paysdk.track;

import android.content.Context;

public class BaseBeseenTrack extends BaseStatisticTrack {
    public BaseBeseenTrack(Context context) {
        super(context, "pay_beseen");
    }
}
