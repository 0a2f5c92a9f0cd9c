/*
 * Linear layout that fills itself by inflating loading_layout as its children, and does so the
 * same way from all three constructors.
 */
package com.cylavik.im.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylavik.im.ui.R;

public class LoadingLayout extends LinearLayout {

    public LoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this makes the inflated root a child of this LinearLayout, or adds its
        // children directly if the root is a merge tag.
        LayoutInflater.from(context).inflate(R.layout.loading_layout, this);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr)  {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
