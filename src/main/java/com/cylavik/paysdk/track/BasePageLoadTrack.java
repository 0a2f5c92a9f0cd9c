/*
 * A BaseStatisticTrack whose event id is fixed to "pay_page_load".
 */
package com.cylavik.paysdk.track;

import android.content.Context;

public class BasePageLoadTrack extends BaseStatisticTrack {
    public BasePageLoadTrack(Context context) {
        super(context, "pay_page_load");
    }
}
