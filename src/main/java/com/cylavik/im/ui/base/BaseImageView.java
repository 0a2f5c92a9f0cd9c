/*
 * Image view base that holds the image URL and the placeholder, empty and error drawable ids for
 * subclasses to use; it adds no behavior to AppCompatImageView.
 */
package com.cylavik.im.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BaseImageView extends AppCompatImageView {

    protected String imageUrl;
    protected int placeholderRes;
    /**
     * These two start at -1, while placeholderRes starts at 0 until a subclass assigns it.
     */
    protected int emptyRes = -1;
    protected int errorRes = -1;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
