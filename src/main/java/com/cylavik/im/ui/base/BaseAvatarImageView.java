/*
 * Avatar variant of BaseImageView that uses the default single-avatar drawable as its placeholder
 * and can be asked to reload through Refreshable, as BaseListView does after a fling ends.
 */
package com.cylavik.im.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import scroll.Refreshable;

import com.cylavik.im.ui.R;

public class BaseAvatarImageView extends BaseImageView implements Refreshable {

    private boolean autoLoad = false;
    private Object avatarSource;

    /**
     * Reloads only when imageUrl is non-null, starts with "http" and autoLoad is true; a local
     * path is skipped.
     */
    @Override
    public void refresh() {
        if (imageUrl != null && imageUrl.startsWith("http") && autoLoad) {
            loadAvatar(imageUrl, avatarSource);
        }
    }

    public BaseAvatarImageView(Context context) {
        super(context);
        initDefaults();
    }

    public BaseAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public BaseAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    /**
     * Runs after the superclass constructor in each constructor, so the placeholder is set before
     * any load.
     */
    private void initDefaults() {
        placeholderRes = R.drawable.iv_default_single_avatar;

    }

    private void loadAvatar(final String imageUrl, Object source) {

    }

}
