/*
 * View with only a context constructor: getBuilder returns null, Builder has no members, and
 * onDraw throws a NullPointerException through throw null.
 */
package com.torsavex.wuxian.saas.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public final class WaterMarkView extends View {

    public WaterMarkView(Context context) {
        super(context);
    }

    public Builder getBuilder(){
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        throw null;
    }

    public static final class Builder {

    }
}
