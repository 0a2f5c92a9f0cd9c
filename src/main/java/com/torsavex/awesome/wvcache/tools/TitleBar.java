/*
 * Custom title bar that inflates its own layout with a back icon, a title and optional right-side
 * text. The title and right text come from the wvcacheTitle and wvcacheRightText XML attributes at
 * construction and can be changed later. Clicks on the back icon and the right text are forwarded
 * to a single OnTitleBarClickListener when one is set. The view consumes every touch so that
 * touches do not pass through to views beneath it.
 */
package com.torsavex.awesome.wvcache.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 自定义标题栏
 */
public class TitleBar extends FrameLayout {

    private ImageView backIcon;
    private TextView titleView;
    private TextView rightTextView;
    private OnTitleBarClickListener clickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * All constructors chain down to the three-argument one, so initView runs exactly once,
     * whichever constructor the inflater uses.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wvcache_debug_title_bar, this, true);

        // The two attribute strings are copied into locals before recycle, because the TypedArray
        // must not be used after it is recycled.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);
        final String title = typedArray.getString(R.styleable.TitleBar_wvcacheTitle);
        final String rightStr = typedArray.getString(R.styleable.TitleBar_wvcacheRightText);
        typedArray.recycle();

        backIcon = (ImageView) findViewById(R.id.wvcacheDebugHeaderBackIv);
        titleView = (TextView) findViewById(R.id.wvcacheDebugHeaderTitleTv);
        rightTextView = (TextView) findViewById(R.id.wvcacheDebugHeaderCmdTv);

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClicked(view);
            }
        });

        // These calls run after the child views are looked up, because both setters use them. A
        // missing attribute yields null, which setRightText ignores and setTitle shows as empty
        // text.
        setRightText(rightStr);
        setTitle(title);
    }

    private void onBackClicked(View view) {
        if (clickListener != null) {
            clickListener.onBackClick();
        }
    }

    private void onRightClicked(View view) {
        if (clickListener != null) {
            clickListener.onRightClick();
        }
    }

    public void showTitle(String title, boolean anim) {
        // An empty title clears the text but leaves the view's visibility unchanged.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);

            // Fades the title in from fully transparent to opaque using the default animation
            // duration.
            if (anim) {
                titleView.setAlpha(0.0f);
                titleView.animate().alpha(1.0f).start();
            }
        }
    }

    /**
     * Returning true claims every touch on the bar, including touches outside the icon and the
     * right text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消费所有触摸事件，避免事件透传
        return true;
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        clickListener = onTitleBarClickListener;
    }

    /**
     * Null or empty text is ignored, so any earlier right text and its visibility stay as they
     * were.
     */
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        rightTextView.setText(text);
        rightTextView.setVisibility(View.VISIBLE);
    }


    /**
     * setTitle always fades the title in; call showTitle with false to skip the animation.
     */
    public void setTitle(String title) {
        showTitle(title, true);
    }

    /**
     * Resolves the string resource and then takes the same animated path.
     */
    public void setTitle(int resId) {
        setTitle(getResources().getString(resId));
    }

    public interface OnTitleBarClickListener {
        void onBackClick();

        void onRightClick();
    }
}
