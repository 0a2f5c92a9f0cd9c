/*
 * RecyclerView with a pull-down header. While the list is at its top, dragging down grows a
 * FetchUpHeaderView. On release the header's spinner starts; if the header is no taller than 15dp
 * it animates back to 1dp and the spinner stops, otherwise it stays at that height with the
 * spinner running. Separately, a ScrollTracker taken from the context follows fling state, and
 * about 100 ms after a fling ends every attached child tree is walked and each Refreshable view is
 * refreshed. Until setFetchHeader is called, drags do not touch any header, and every touch is
 * passed on to the listener set from outside.
 */
package com.cylavik.im.ui.base.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import scroll.Refreshable;
import scroll.ScrollTracker;
import scroll.ScrollTrackerProvider;
import com.cylavik.im.ui.R;

public class FetchUpRecyclerView extends RecyclerView {
    /**
     * Turned on only by setFetchHeader, which also creates resetAnimator, so the touch code can
     * use both safely.
     */
    private boolean headerEnabled = false;
    private View.OnTouchListener touchListener;
    private FetchUpHeaderView fetchHeader;

    private ValueAnimator resetAnimator;
    /**
     * Raw screen Y already turned into header height; it advances by three times the applied
     * delta, so leftover movement carries over to the next event.
     */
    private float lastTouchY;

    /**
     * True while the header is taller than 15dp; read on release to choose between collapsing and
     * staying open.
     */
    private boolean refreshReady;
    private ScrollTracker scrollTracker;

    /**
     * The recursion visits every descendant of each attached child, so Refreshable views nested
     * deep inside items are reached too.
     */
    private Runnable resetRunnable = new Runnable() {
        private void resetChildren(View view) {
            if (null == view) {
                return;
            }
            // A view can be both Refreshable and a ViewGroup; it is refreshed first and then its
            // children are visited.
            if (view instanceof Refreshable) {
                ((Refreshable) view).refresh();
            }
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
                    resetChildren(viewGroup.getChildAt(i));
                }
            }
        }

        @Override
        public void run() {
            // Only children currently attached to this RecyclerView are walked; views in the
            // recycler's pools are not.
            for (int i = 0, size = getChildCount(); i < size; i++) {
                resetChildren(getChildAt(i));
            }

        }
    };

    public FetchUpRecyclerView(Context context) {
        super(context);
        initListeners();
    }

    private void initListeners() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Fetched lazily on the first state change; if the provider returns null, it is
                // asked again next time and no scroll handling happens.
                if (null == scrollTracker) {
                    scrollTracker = ScrollTrackerProvider.from(getContext());
                }
                if (null != scrollTracker) {
                    switch (state) {
                        // A fling marks scrolling and cancels any pending refresh pass so it
                        // cannot run mid-fling.
                        case SCROLL_STATE_SETTLING: {
                            removeCallbacks(resetRunnable);
                            scrollTracker.setIsScroll(true);
                            break;
                        }
                        // IDLE and DRAGGING share handling: once a marked fling stops, or a new
                        // drag catches it, one refresh pass is scheduled. Plain drags with no
                        // fling are skipped by the isScroll check.
                        case SCROLL_STATE_IDLE:

                        case SCROLL_STATE_DRAGGING: {
                            if (scrollTracker.isScroll()) {
                                scrollTracker.setIsScroll(false);
                                removeCallbacks(resetRunnable);
                                // Removing before posting keeps at most one pass pending.
                                postDelayed(resetRunnable, 100l);
                            }
                            break;
                        }
                        default:
                    }
                }
            }
        });
        // Calls the superclass directly because this class's override only stores the listener.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (headerEnabled && null != fetchHeader) {
                    switch (event.getAction()) {
                        // DOWN falls into MOVE with a delta of 0, so the header keeps its height
                        // but refreshReady is recomputed from it.
                        case MotionEvent.ACTION_DOWN: {
                            lastTouchY = event.getRawY();
                        }
                        // falls through to resize the header
                        case MotionEvent.ACTION_MOVE: {
                            // Resizes only while the list cannot scroll further up; otherwise it
                            // just tracks the finger, so a pull begins from where the top was
                            // reached.
                            if (!canScrollVertically(-1)) {
                                int height = fetchHeader.getHeight();
                                ViewGroup.LayoutParams lp = fetchHeader.getLayoutParams();
                                // The difference is cast and then divided by three, truncating
                                // toward zero: a 10px drag gives a delta of 3, lastTouchY moves by
                                // 9, and 1px carries over.
                                int delta = (int) (event.getRawY() - lastTouchY) / 3;
                                int newHeight = height + delta;
                                // A step that would pass 50dp keeps the current height instead of
                                // clamping to 50dp.
                                if (newHeight > getResources().getDimension(R.dimen.dimen_50dp)) {
                                    newHeight = height;
                                }
                                // Upward drags give a negative delta; this floor keeps the header
                                // at least 1px tall.
                                if (newHeight <= 0) {
                                    newHeight = 1;
                                }
                                lp.height = newHeight;
                                fetchHeader.setLayoutParams(lp);
                                if (newHeight > getResources().getDimension(R.dimen.dimen_15dp)) {
                                    refreshReady = true;
                                } else {
                                    refreshReady = false;
                                }
                                lastTouchY += delta * 3;
                            } else {
                                lastTouchY = event.getRawY();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        // Both branches start the spinner; only the collapse path stops it,
                        // through the animator's end callback.
                        case MotionEvent.ACTION_UP: {
                            lastTouchY = 0f;
                            fetchHeader.startLoading();
                            if (refreshReady) {
                                // no fetch listener can be registered, so there is nothing to notify
                            } else {
                                resetAnimator.setIntValues(fetchHeader.getHeight(),
                                        (int) getResources().getDimension(R.dimen.dimen_1dp));
                                resetAnimator.start();
                            }
                            break;
                        }
                        default:
                    }
                }

                // The outside listener sees every event after the header handling and supplies the
                // result; returning false lets RecyclerView process the touch as usual.
                if (null != touchListener) {
                    return touchListener.onTouch(v, event);
                }
                return false;
            }
        });
    }

    /**
     * The values set here are replaced on release, so the collapse animates from the header's
     * height at release to 1dp.
     */
    public void setFetchHeader(FetchUpHeaderView header) {
        this.fetchHeader = header;
        int oldHeight = header.getHeight();
        int newHeight = (int) getResources().getDimension(R.dimen.dimen_1dp);
        resetAnimator = ValueAnimator.ofInt(oldHeight, newHeight);
        resetAnimator.setDuration(300);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Changes the height on the existing LayoutParams in place, so requestLayout is
                // needed to apply it.
                fetchHeader.getLayoutParams().height = value;
                fetchHeader.requestLayout();
            }
        });
        resetAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Stops the spinner started on release once the header is back at 1dp.
                fetchHeader.stopLoading();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Set last, so the touch handler never sees headerEnabled true while resetAnimator is
        // still null.
        this.headerEnabled = true;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stores the listener instead of installing it, so the internal listener from
        // initListeners stays in place and passes each event on to this one.
        touchListener = l;
    }

    public void setFetchListener(FetchListener listener) {

    }

    public interface FetchListener {

    }

    public FetchUpRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public FetchUpRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }
}
