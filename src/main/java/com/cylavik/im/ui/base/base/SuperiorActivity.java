/*
 * Base activity that creates a presenter, binds ButterKnife views and manages one progress dialog
 * that both show methods share. onCreate creates the presenter before the superclass runs, then
 * binds views and calls renderViewTree. onDestroy unbinds and dismisses any dialog that is showing
 * before the superclass teardown. showProgressDialog and dismissProgressDialog do nothing once the
 * activity is finishing.
 */
package com.cylavik.im.ui.base.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cylavik.im.ui.base.BaseActivity;
import com.cylavik.im.ui.base.GenericMarker;
import dialog.DialogFactory;

/**
 * 代表着基本功能的Activity，progressDialog方法内置
 * <p>
 * presenter 需自行初始化
 */
public abstract class SuperiorActivity<T extends GenericMarker> extends BaseActivity {
    /**
     * Null until the first showProgressDialog call and reused after that, so later calls cannot
     * change the cancelable flag or message set by the first one.
     */
    protected ProgressDialog mDialog;

    /**
     * Null until onCreate binds views, and onDestroy calls it without a null check, so onCreate
     * must have reached the bind.
     */
    private Unbinder mUnBinder;
    protected T mPresenter;

    public abstract T createPresenter();

    public void dismissProgressDialog() {
        // While finishing, the dialog is left as it is; onDestroy dismisses it later.
        if (isFinishing()) {
            return;
        }
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The returned presenter becomes mPresenter. This runs before super.onCreate, so it must
        // not rely on anything set up there.
        mPresenter = createPresenter();
        super.onCreate(savedInstanceState);
        // Binding after super.onCreate lets the superclass set up the view first; renderViewTree
        // then runs with the bound fields filled in.
        mUnBinder = ButterKnife.bind(this);
        renderViewTree();
    }

    @Override
    protected void onDestroy() {
        mUnBinder.unbind();
        // Dismissing before super.onDestroy stops the dialog from outliving the window it was
        // attached to.
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showProgressDialog(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (null == mDialog) {
            mDialog = DialogFactory.createProgressDialog(this, cancelable);
        }
        // The null check covers a factory that returns null; a dialog already on screen is not
        // shown twice.
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void showProgressDialog(boolean cancelable, String message) {
        if (isFinishing()) {
            return;
        }
        if (null == mDialog) {
            mDialog = DialogFactory.createProgressDialog(this, cancelable, message);
        }
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
