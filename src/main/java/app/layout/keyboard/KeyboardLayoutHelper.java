/*
 * Watches an Activity's window for changes in visible height and, when resizing is enabled, sets
 * the height of the first content child to match. attach registers a global layout listener on the
 * decor view, and each layout pass calls adjustForKeyboard. That method compares the visible frame
 * height with the last height it recorded and treats a change larger than a quarter of the current
 * height as the keyboard showing or hiding. The listener stays registered, and getLayoutListener
 * returns it so a caller can remove it.
 */
package app.layout.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutHelper {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private boolean resizeEnabled;

    private View rootView;

    private int lastVisibleHeight;

    private int statusBarHeight;

    private int initialHeight;

    private boolean initialized = false;

    private FrameLayout.LayoutParams contentLayoutParams;

    public ViewTreeObserver.OnGlobalLayoutListener getLayoutListener() {
        return layoutListener;
    }

    /**
     * Get status bar height from the system dimension resource
     */
    private int getStatusBarHeight(Activity activity) {
        // If the system has no such dimension, getIdentifier returns 0, and getDimensionPixelSize
        // then throws Resources.NotFoundException.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Resize view height if keyboard cover the content
     */
    private void adjustForKeyboard(final View contentView) {
        Rect currentVisibleRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(currentVisibleRect);
        int currentVisibleHeightExcludeNavigation = currentVisibleRect.height();
        // The visible height at the first layout pass is kept as the keyboard-closed height that
        // the grow branch restores.
        if (!initialized) {
            initialHeight = currentVisibleHeightExcludeNavigation;
            initialized = true;
        }

        // The first pass only records a baseline, so no resize happens until a later layout
        // changes the visible height.
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = currentVisibleHeightExcludeNavigation;
            return;
        }

        if (lastVisibleHeight == currentVisibleHeightExcludeNavigation) {
            return;
        }

        // Small changes are ignored, and they leave lastVisibleHeight unchanged. For example, at a
        // visible height of 1200 the threshold is 300, so a drop from 2000 to 1200 is 800, which
        // counts as the keyboard opening.
        int valueToBeExceeded = currentVisibleHeightExcludeNavigation / 4;

        if ((lastVisibleHeight - currentVisibleHeightExcludeNavigation) > valueToBeExceeded) {
            // The content height is changed only when resizeEnabled is true. Otherwise just the
            // baseline moves.
            if (resizeEnabled) {
                contentLayoutParams.height = statusBarHeight + currentVisibleHeightExcludeNavigation;
                contentView.requestLayout();
            }
            lastVisibleHeight = currentVisibleHeightExcludeNavigation;
            return;
        }

        // A rise larger than the threshold counts as the keyboard closing, and the height returns
        // to the first recorded height rather than to the current frame.
        if ((currentVisibleHeightExcludeNavigation - lastVisibleHeight) > valueToBeExceeded) {
            if (resizeEnabled) {
                // As in the shrink branch, the status bar height is added back here.
                contentLayoutParams.height = statusBarHeight + initialHeight;
                contentView.requestLayout();
            }
            lastVisibleHeight = currentVisibleHeightExcludeNavigation;
        }
    }

    /**
     * Must run after the content view is set, since it takes child 0 of android.R.id.content. That
     * child's layout params must be FrameLayout.LayoutParams, or the cast fails.
     */
    public void attach(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        statusBarHeight = getStatusBarHeight(activity);

        View contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        layoutListener = () -> adjustForKeyboard(contentView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
