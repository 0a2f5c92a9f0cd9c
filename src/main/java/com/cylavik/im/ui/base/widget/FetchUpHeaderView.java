/*
 * Header row that shows a loading image which can spin, centred and only 1dp tall to begin with.
 * Each constructor inflates fetch_up_header into this view and configures the LoadingImageView
 * found there with a fixed image and a 45-degree step. startLoading and stopLoading pass straight
 * through to that view. FetchUpRecyclerView resizes this header while the user pulls and shrinks
 * it back to 1dp afterwards.
 */
package com.cylavik.im.ui.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cylavik.im.ui.R;

public class FetchUpHeaderView extends LinearLayout {
    private int imageRes = R.drawable.petal_loading;
    private LoadingImageView loadingView;
    private int rollSpeed = 45;
    public FetchUpHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.fetch_up_header, this);
        loadingView = findViewById(R.id.loading_image_view);
        loadingView.setImageRes(imageRes);
        loadingView.setRollSpeed(rollSpeed);
        // Starting at 1dp matches the height FetchUpRecyclerView's collapse animation returns it
        // to.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.dimen_1dp)));
        setGravity(Gravity.CENTER);
    }

    public void startLoading() {
        loadingView.startLoading();
    }

    public void stopLoading() {
        loadingView.stopLoading();
    }

    public FetchUpHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public FetchUpHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
