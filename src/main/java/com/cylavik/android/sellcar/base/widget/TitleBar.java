/*
 * Custom title bar that inflates the title_bar layout into itself through data binding and then
 * shows a title, a left icon, right text and a right icon. The constructor chain ends in
 * readAttributes, which reads the TitleBar XML attributes and pushes them through the same public
 * setters that callers use later, so every setter relies on binding having been set there first.
 * Each setter ties a view's visibility to its content. A positive left icon inside an Activity
 * also gets a back action that hides the keyboard and finishes the Activity. setInfo layers a
 * TitleBarConfig on top of this state.
 */
package com.cylavik.android.sellcar.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import app.util.KeyboardUtil;

import com.cylavik.android.sellcar.base.R;
import com.cylavik.android.sellcar.base.model.TitleBarConfig;

import image.ImageLoader;

import databinding.TitleBarBinding;

/**
 * 标题栏
 */

public class TitleBar extends RelativeLayout {

    /**
     * Kept so the back action can cast it to Activity; bindBackClick checks the type before
     * binding.
     */
    private final Context context;
    private TitleBarBinding binding;


    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
    }

    /**
     * Binds the back action only for a positive resource id in an Activity; otherwise any listener
     * already on the left icon stays. A later setLeftIcon call with a positive id replaces a
     * listener set through setLeftIconClickListener, so custom listeners must be set after the
     * icon.
     */
    private void bindBackClick(int leftIconResId) {
        if ((leftIconResId == R.drawable.ic_common_header_back || leftIconResId > 0)
                && context instanceof Activity) {
            setLeftIconClickListener(this::onBackClicked);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // Inflation comes first because every setter below reads binding; attachToRoot true makes
        // the layout a child of this view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.title_bar, this, true);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

        String title = typedArray.getString(R.styleable.TitleBar_title);
        String leftText = typedArray.getString(R.styleable.TitleBar_leftText);
        // Without attributes the left icon falls back to the back drawable and the right icon to
        // -1, which setRightIcon treats as hidden.
        int leftIconResId = typedArray.getResourceId(R.styleable.TitleBar_leftIcon, R.drawable.ic_common_header_back);
        boolean showLeftIcon = typedArray.getBoolean(R.styleable.TitleBar_showLeftIcon, true);
        String rightText = typedArray.getString(R.styleable.TitleBar_rightText);
        int rightIconResId = typedArray.getResourceId(R.styleable.TitleBar_rightIcon, -1);
        typedArray.recycle();

        binding.title.setText(title);
        // Order matters: setLeftIcon sets visibility from the id, then setLeftIconVisibility
        // overrides it. So showLeftIcon false hides even the default back icon, and true shows the
        // view even for an id of 0.
        setLeftIcon(leftIconResId);
        setLeftIconVisibility(showLeftIcon);
        setRightText(rightText);
        setRightIcon(rightIconResId);
    }

    /**
     * Hides the keyboard, then finishes the hosting Activity.
     */
    private void onBackClicked(View view) {
        KeyboardUtil.hideKeyboard((Activity) context);
        ((Activity) context).finish();
    }

    /**
     * Null or empty fields leave the current state as it is. Right text and icon are only ever
     * shown here, never hidden. A null noTitle is filled from the current visibility and written
     * back into the caller's info. Color strings go through Color.parseColor, which throws on text
     * it cannot parse.
     */
    public void setInfo(TitleBarConfig info) {
        if (info == null) {
            return;
        }
        if (info.noTitle == null) {
            info.noTitle = getVisibility() == View.GONE;
        }
        if (info.noTitle) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.title)) {
                binding.title.setText(info.title);
            }
            if (!TextUtils.isEmpty(info.rightBtnText)) {
                binding.rightText.setText(info.rightBtnText);
                binding.rightText.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(info.rightBtnTextColor)) {
                binding.rightText.setTextColor(Color.parseColor(info.rightBtnTextColor));
            }
            if (!TextUtils.isEmpty(info.backgroundColor)) {
                binding.titleBarLayout.setBackgroundColor(Color.parseColor(info.backgroundColor));
            }
            if (!TextUtils.isEmpty(info.rightBtnIcon)) {
                ImageLoader
                        .with(getContext())
                        .load(info.rightBtnIcon)
                        .into(binding.rightIcon);
                binding.rightIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLeftIcon(int resId) {
        // Ids of 0 or below hide the icon, leave the old image in place and bind no back action.
        binding.leftIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        if (resId > 0) {
            binding.leftIcon.setImageResource(resId);
        }
        bindBackClick(resId);
    }

    public void setLeftIconClickListener(View.OnClickListener listener) {
        binding.leftIcon.setOnClickListener(listener);
    }

    public void setLeftIconVisibility(boolean visible) {
        binding.leftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightIcon(int resId) {
        binding.rightIcon.setVisibility(resId > 0 ? View.VISIBLE : View.GONE);
        if (resId > 0) {
            binding.rightIcon.setImageResource(resId);
        }
    }

    public void setRightIconClickListener(View.OnClickListener listener) {
        binding.rightIcon.setOnClickListener(listener);
    }

    public void setRightText(String content) {
        // Empty or null text hides the label; the text is set either way.
        binding.rightText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        binding.rightText.setText(content);
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        binding.rightText.setOnClickListener(listener);
    }

    public void setRightTextVisibility(boolean visible) {
        // Changes only visibility; the current text is kept.
        binding.rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        binding.title.setText(title);
    }

    public void setTitle(int resId) {
        binding.title.setText(resId);
    }

    public void setTitleBarVisibility(boolean visible) {
        // Hides only the inner titleBarLayout, while setInfo with noTitle hides the whole TitleBar
        // view.
        binding.titleBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
