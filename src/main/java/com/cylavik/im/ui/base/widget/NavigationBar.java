/*
 * Inflates the navigation bar layout into itself, keeps public references to its views, and offers
 * setters for titles, texts, icons and click listeners. The constructors that take attributes read
 * the background colour first, because initView applies barColor when it runs. initView also sizes
 * the top spacer to the system status bar height when that height can be found, and stacks the
 * children vertically. Most setters skip views the layout lacks. setUnreadNum rewrites the left
 * text with a bracketed count.
 */
package com.cylavik.im.ui.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavik.im.ui.R;

/**
 * Title bar with a status-bar spacer, left and right buttons and a centre title. The views are
 * looked up in guagua_layout_navigation_bar.
 */
public class NavigationBar extends LinearLayout {
    public LinearLayout mBtnLeft;
    public LinearLayout mBtnRight;

    public ImageView mLeftImg;
    public ImageView mRightImg;
    public View mSystemBar;
    public View mTitleBar;
    public TextView mLabelTv;
    public TextView mTvClosePage;
    public TextView mTvLeft;
    public TextView mTvRight;
    public TextView mTvCenterTitle;
    public View mWhiteLine;
    public View mRightLeftLayout;
    public ImageView mRightLeftImg;
    /**
     * White by default. The constructors given attributes read navTitleBarColor.
     */
    private int barColor = Color.parseColor("#ffffff");

    public NavigationBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.guagua_layout_navigation_bar, this);
        // Fields stay null wherever the layout lacks the matching id.
        mBtnLeft = view.findViewById(R.id.btn_left);
        mBtnRight = view.findViewById(R.id.btn_right);
        mLeftImg = view.findViewById(R.id.left_img);
        mRightImg = view.findViewById(R.id.right_img);
        mSystemBar = view.findViewById(R.id.system_bar);
        mTitleBar = view.findViewById(R.id.title_bar);
        mLabelTv = view.findViewById(R.id.label_tv);
        mTvClosePage = view.findViewById(R.id.tv_close_page);
        mTvLeft = view.findViewById(R.id.tv_left);
        mTvRight = view.findViewById(R.id.tv_right);
        mTvCenterTitle = view.findViewById(R.id.tv_center_title);
        mWhiteLine = view.findViewById(R.id.white_line);
        mRightLeftLayout = view.findViewById(R.id.btn_right_left);
        mRightLeftImg = view.findViewById(R.id.right_left_img);
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(barColor);
        int statusBarHeight = getStatusBarHeight();
        // A result of -1 means not found and leaves the spacer at its layout size; mSystemBar is
        // used without a null check here.
        if (statusBarHeight > 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight);
            mSystemBar.setLayoutParams(lp);
        }
        this.setOrientation(LinearLayout.VERTICAL);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Falls back to white when the attribute is missing; recycle releases the TypedArray once
        // the colour is read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
        barColor = ta.getColor(R.styleable.NavigationBar_navTitleBarColor, Color.parseColor("#ffffff"));
        ta.recycle();
    }

    private float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public void setRightLeftLayoutVisible(boolean isVisible) {
        if (null != mRightLeftLayout) {
            // GONE rather than INVISIBLE, so the hidden layout takes no space.
            mRightLeftLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public int getStatusBarHeight() {
        // Looks up the platform dimen by name; an id of 0 means it was not found.
        int statusBarHeightResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResId > 0) {
            return getResources().getDimensionPixelSize(statusBarHeightResId);
        } else {
            try {
                // Fallback reads the id through reflection on the platform's internal R class; any
                // failure is printed and the method returns -1.
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenObject = dimenClass.newInstance();
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height")
                        .get(dimenObject).toString());
                return getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public void setLeftTvText(String text) {
        if (null != mTvLeft) {
            mTvLeft.setText(text);
        }
    }

    public void setOnCloseListener(OnClickListener listener) {
        // Unlike the other setters, these three do not check for null and need the looked-up views.
        mTvClosePage.setOnClickListener(listener);
    }

    public void setOnLeftBtnClickListener(OnClickListener listener) {
        mBtnLeft.setOnClickListener(listener);
    }

    public void setOnRightBtnClickListener(OnClickListener listener) {
        mBtnRight.setOnClickListener(listener);
    }

    public void setOnRightLeftImgClickListener(OnClickListener listener) {
        if (mRightLeftImg != null) {
            mRightLeftImg.setOnClickListener(listener);
        }
    }

    public void setRightImgRes(int resId) {
        // Needs both the right button container and its image to be present.
        if (mBtnRight != null && mRightImg != null) {
            mRightImg.setImageResource(resId);
        }
    }

    public void setRightLeftImgRes(int resId) {
        // An id of 0 hides the layout, and any other id shows it.
        setRightLeftLayoutVisible(resId != 0);
        if (mRightLeftImg != null) {
            mRightLeftImg.setImageResource(resId);
        }
    }

    public void setRightTvText(String text) {
        if (mTvRight != null) {
            mTvRight.setText(text);
        }
    }

    public void setRightTvTextColor(int color) {
        if (mTvRight != null) {
            mTvRight.setTextColor(color);
        }
    }

    /**
     * Takes a drawable or colour resource id, not a colour value such as the one
     * setRightTvTextColor takes.
     */
    public void setSystemBarColor(int res) {
        if (mSystemBar != null) {
            mSystemBar.setBackgroundResource(res);
        }
    }

    public void setTitle(String name) {
        if (mTvCenterTitle != null) {
            mTvCenterTitle.setText(name);
        }
    }

    public void setTitleSize(int size) {
        if (mTvCenterTitle != null) {
            // setTextSize with a plain number treats it as scaled pixels (sp).
            mTvCenterTitle.setTextSize(size);
        }
    }

    /**
     * Removes any earlier count by cutting at the first '(' when both brackets are present, then
     * adds the new count: "Chats(5)" with 12 gives "Chats(12)" and with 150 gives "Chats(99+)". A
     * label that already holds brackets is cut at its first '(', and a negative number is shown as
     * it is.
     */
    public void setUnreadNum(int num) {
        if (mTvLeft != null && mTvLeft.getText() != null) {
            String text = mTvLeft.getText().toString();
            if (text.contains("(") && text.contains(")")) {
                text = text.split("\\(")[0];
            }

            if (num < 100) {
                this.setLeftTvText(String.valueOf(text + "(" + num + ")"));
            } else {
                this.setLeftTvText(String.valueOf(text + "(" + 99 + "+)"));
            }

        }
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView();
    }
}
