/*
 * ListView that refreshes its visible Refreshable descendants once a fling ends. It installs its
 * own scroll listener at construction and keeps any caller's listener in a field, forwarding every
 * event to it after its own handling. During a fling it sets the ScrollTracker flag and cancels
 * any pending refresh. When scrolling stops it clears the flag and posts childChecker, which walks
 * the view tree under each child and calls refresh on every Refreshable it finds.
 */
package com.cylavik.im.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import scroll.Refreshable;
import scroll.ScrollTracker;
import scroll.ScrollTrackerProvider;

public class BaseListView extends ListView {

    private ScrollTracker scrollAware;
    private OnScrollListener scrollListener;
    private Runnable childChecker = new Runnable() {

        // Depth-first walk: a view that is both Refreshable and a ViewGroup is refreshed before
        // its descendants.
        private void refreshAvatarViews(View view) {
            if (view == null) {
                return;
            }

            if (view instanceof Refreshable) {
                ((Refreshable) view).refresh();
            }

            if (view instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) view;
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    refreshAvatarViews(parent.getChildAt(i));
                }
            }
        }

        @Override
        public void run() {
            // Only the rows currently attached to the list are visited.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                refreshAvatarViews(getChildAt(i));
            }
        }
    };

    public BaseListView(Context context) {
        super(context);
        initScrollListener();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public BaseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }


    /**
     * Must go through super.setOnScrollListener, because this class's override only stores the
     * listener.
     */
    public void initScrollListener() {

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int a, int b, int c) {
                if (scrollListener != null) {
                    scrollListener.onScroll(absListView, a, b, c);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {

                //只有惯性滚动才标记为滚动中
                if (scrollAware == null) {
                    // Resolved on the first state change. If the provider returns null, the lookup
                    // is retried on later events and the flag logic is skipped.
                    scrollAware = ScrollTrackerProvider.from(getContext());
                }
                if (scrollAware != null) {
                    //fling
                    if (state == OnScrollListener.SCROLL_STATE_FLING) {
                        removeCallbacks(childChecker);
                        scrollAware.setIsScroll(true);
                    } else if (scrollAware.isScroll()) {
                        // Reached for any non-fling state, but only while the flag is true.
                        // Example: FLING then IDLE sets the flag true, then false, and posts
                        // childChecker 100 ms later; a new fling within that time removes the
                        // pending post.
                        scrollAware.setIsScroll(false);

                        // Removing first keeps at most one refresh pending.
                        removeCallbacks(childChecker);
                        //停止滚动之后延迟刷新子视图
                        postDelayed(childChecker, 100);
                    }
                }

                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(absListView, state);
                }
            }
        });
    }

    /**
     * Stores the listener instead of replacing the internal one, so fling handling stays
     * installed; null just stops forwarding.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }



}
