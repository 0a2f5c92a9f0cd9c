/*
 * Base for activities. It applies the default status-bar style, registers with ActivityStack for
 * its lifetime, and sets the content view from a View or layout id that the subclass supplies. It
 * also implements ScrollTracker by storing the scrolling flag in mIsScroll, and offers empty
 * loading and error hooks.
 */
package com.cylavik.im.ui.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import scroll.ScrollTracker;

import statusbar.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity implements ScrollTracker {

    private boolean mIsScroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //systembar style
        try {
            // A failure here is printed and logged, then ignored, so the activity still gets
            // registered and gets its content view.
            StatusBarUtils.setDefaultStatusBar(this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "set systemBar style error");
        }
        ActivityStack.addActivity(this);

        // Runs inside onCreate, so a subclass's getLayoutResource is called before any code that
        // follows its own super.onCreate call.
        setContentView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * Accepts a ready View or an Integer layout id; any other type, including null, throws
     * IllegalArgumentException. Inflating with no parent means the layout root's own layout_
     * attributes are not applied.
     */
    private void setContentView() {
        Object layoutResource = getLayoutResource();
        if (layoutResource instanceof View) {
            setContentView((View) layoutResource);
        } else if (layoutResource instanceof Integer) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            int layoutResId = (Integer) layoutResource;
            View contentView = layoutInflater.inflate(layoutResId, null);
            setContentView(contentView);
        } else {
            throw new IllegalArgumentException("Layout resource type is illegal!");
        }
    }

    protected abstract Object getLayoutResource();

    protected abstract void renderViewTree();

    /**
     * These hooks do nothing here; subclasses override the ones they need.
     */
    public void showLoading(boolean show, boolean canRetry) {
    }

    public void finishLoading() {

    }

    public void retryLoading() {

    }

    public void showError(String errorInfo, boolean canRetry) {
    }

    @Override
    public boolean isScroll() {
        return mIsScroll;
    }

    @Override
    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }
}
