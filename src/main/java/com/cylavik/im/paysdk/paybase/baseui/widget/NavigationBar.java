/*
 * Builds a title bar from an inflated layout: a status-bar spacer on top, then a row with left and
 * right buttons (each with icon and text), a centered title, a close text and a divider line.
 * Every constructor runs initView, which inflates into this view, caches child references in
 * bindViews and sizes the spacer to the status-bar height, so each setter works on those cached
 * fields. Most setters check for a missing child and only change text, images, visibility or
 * listeners. setUnreadNum rewrites the left text with a parenthesized count.
 */
package com.cylavik.im.paysdk.paybase.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavik.im.paysdk.paybase.R;

import java.lang.reflect.Field;

public class NavigationBar extends LinearLayout {

    private TextView titleView;
    private LinearLayout leftBtn;
    private LinearLayout rightBtn;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView leftText;
    private TextView rightText;
    private TextView closeText;
    private View systemBar;
    private View whiteLine;
    private View titleBar;

    /**
     * Inflating with this view as root attaches the layout's views as children before bindViews
     * looks them up.
     */
    private void initView() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View v = factory.inflate(R.layout.baseui_layout_navigation_bar, this);
        bindViews(v);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(R.color.transparent));
        // Only a positive height replaces the spacer's params; when getStatusBarHeight returns -1
        // the spacer keeps the height from the layout.
        int systemBarSize = getStatusBarHeight();
        if (systemBarSize > 0) {
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, systemBarSize);
            systemBar.setLayoutParams(lp);
        }
        // Vertical orientation stacks the inflated children top to bottom, spacer first.
        setOrientation(VERTICAL);
    }

    /**
     * Must run after inflation; an id missing from the layout leaves its field null, which the
     * null-checked setters then skip.
     */
    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_center_title);
        leftBtn = (LinearLayout) v.findViewById(R.id.btn_left);
        rightBtn = (LinearLayout) v.findViewById(R.id.btn_right);
        leftImage = (ImageView) v.findViewById(R.id.iv_left);
        rightImage = (ImageView) v.findViewById(R.id.iv_right);
        leftText = (TextView) v.findViewById(R.id.tv_left);
        rightText = (TextView) v.findViewById(R.id.tv_right);
        closeText = (TextView) v.findViewById(R.id.tv_close);
        systemBar = v.findViewById(R.id.nav_system_bar);
        whiteLine = v.findViewById(R.id.white_line);
        titleBar = v.findViewById(R.id.title_bar);
    }

    /**
     * Returns the cached view itself, so changes a caller makes to it show directly on the bar.
     */
    public TextView getRightTextView() {
        return rightText;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setWhiteLineVisible(boolean isVisible) {
        if (whiteLine != null) {
            whiteLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * TextView.setTextSize treats the value as scaled pixels (sp).
     */
    public void setTitleSize(int title) {
        if (titleView != null) {
            titleView.setTextSize(title);
        }
    }

    /**
     * A null btnText keeps the current title, but both side texts are always written, so passing
     * null clears them. An image id of 0 hides that side's icon instead of loading it. Example: a
     * nonzero leftImageResId with rightImageResId 0 shows and sets the left icon and hides the
     * right one.
     */
    public void setBarContent(String btnText, String leftText, String rightText, int leftImageResId, int rightImageResId) {
        if (titleView != null) {
            if (btnText != null) {
                titleView.setText(btnText);
            }
            // Makes the whole bar visible each time content is set, even if a caller hid it
            // earlier.
            setVisibility(VISIBLE);
            this.leftText.setText(leftText);
            this.rightText.setText(rightText);
            if (leftImageResId != 0) {
                leftBtn.findViewById(R.id.iv_left).setVisibility(VISIBLE);
                ((ImageView) leftBtn.findViewById(R.id.iv_left)).setImageResource(leftImageResId);
            } else {
                leftBtn.findViewById(R.id.iv_left).setVisibility(GONE);
            }
            if (rightImageResId != 0) {
                rightBtn.findViewById(R.id.iv_right).setVisibility(VISIBLE);
                ((ImageView) rightBtn.findViewById(R.id.iv_right)).setImageResource(rightImageResId);
            } else
                rightBtn.findViewById(R.id.iv_right).setVisibility(GONE);
        }
    }

    public void setLeftTvText(String text) {
        if (this.leftText != null)
            this.leftText.setText(text);

    }

    /**
     * The listener is on the left button container, so clicks on its icon or its text both reach
     * it.
     */
    public void setOnLeftBtnClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setOnCloseListener(OnClickListener listener) {
        closeText.setOnClickListener(listener);
    }

    public void setOnRightBtnClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }

    /**
     * Reads the platform status_bar_height dimen in pixels. If the public lookup finds no id, it
     * uses reflection on the framework's internal dimen class. Any exception there is printed and
     * the result stays -1.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = -1;
        // 获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            try {
                // In the reflection path the static field holds a resource id, which is read
                // through toString and parsed before being resolved to pixels.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Replaces any "(...)" suffix on the left text with the new count, capped at 99+. Example:
     * "Chats(3)" with num 120 splits at the first "(" to "Chats" and becomes "Chats(99+)". With
     * num 5 it becomes "Chats(5)". A negative num also takes the under-100 branch.
     */
    public void setUnreadNum(int num) {
        if (leftText != null && leftText.getText() != null) {
            String title = leftText.getText().toString();
            // Both brackets must be present for the split. It keeps only the text before the first
            // "(", so anything after it is dropped; text lacking either bracket is kept whole.
            if (title.contains("(") && title.contains(")")) {
                title = title.split("\\(")[0];
            }
            if (num < 100) {
                setLeftTvText(String.valueOf(title + "(" + num + ")"));
            } else {
                setLeftTvText(String.valueOf(title + "(99+)"));
            }
        }
    }

    /**
     * The value goes to setBackgroundResource, so it must be a drawable or color resource id, not
     * an ARGB color.
     */
    public void setSystemBarColor(int color) {
        if (systemBar != null) {
            systemBar.setBackgroundResource(color);
        }
    }

    public void setRightTvText(String rightText) {
        if (this.rightText != null) {
            this.rightText.setText(rightText);
        }
    }

    /**
     * Unlike setSystemBarColor, this takes a resolved ARGB color value.
     */
    public void setRightTvTextColor(int color) {
        if (this.rightText != null) {
            this.rightText.setTextColor(color);
        }
    }

    /**
     * Only swaps the drawable and does not change the icon's visibility.
     */
    public void setRightImgRes(int resId) {
        if (rightBtn != null && rightImage != null) {
            rightImage.setImageResource(resId);
        }
    }

    /**
     * Each constructor ends in initView, so the views are bound before any setter can be called.
     */
    public NavigationBar(Context context) {
        super(context);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
}
