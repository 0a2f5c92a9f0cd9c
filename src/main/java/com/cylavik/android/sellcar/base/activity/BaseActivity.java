/*
 * Base screen class that keeps a process-wide list of live BaseActivity instances in creation
 * order. onCreate sets up a transparent status bar, a reusable progress dialog and a lifecycle
 * provider. isResume tracks whether the screen is in the foreground. Instances join the list in
 * onCreate and leave it in finish or onDestroy. onResume drops every entry above the resumed one,
 * so the end of the list stays the top screen that exit and getTopActivity read.
 */
package com.cylavik.android.sellcar.base.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import app.util.StatusBarUtil;

import appstate.AppStateManager;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    /**
     * True between onResume and onPause.
     */
    public boolean isResume;

    private ProgressDialog mProgressDialog;

    /**
     * Null until onCreate runs, so bindUntil must not be called before then.
     */
    private LifecycleProvider<Lifecycle.Event> provider;

    /**
     * Copy-on-write list, so index reads are not disturbed by removals from finish and onDestroy;
     * index 0 is the oldest entry.
     */
    private static final List<BaseActivity> sActivityStack = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the provider and dialog exist; subclasses may override it to change how the
        // status bar is handled.
        immersive();
        provider = AndroidLifecycle.createLifecycleProvider(this);
        //去除默认黑色背景
        getWindow().setBackgroundDrawable(null);
        mContext = this;
        sActivityStack.add(this);
        // Each activity has one dialog that every showProgressDialog call reuses. A touch outside
        // it never closes it, and whether back cancels it follows the cancelable flag.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected void immersive() {
        StatusBarUtil.setTransparentStatusBar(this);
    }

    public void onRestartLive(){
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        clearActivitiesAbove();
    }

    // 删除上层Activity
    private void clearActivitiesAbove() {
        final List<BaseActivity> activityList = sActivityStack;
        if (activityList == null || activityList.isEmpty()) {
            return;
        }
        // Example: with the list [A, B, C], when B resumes curIndex is 1, which is less than 2, so
        // subList(2, 3) = [C] is removed. Removed activities are only dropped from the list here,
        // not finished.
        int stackSize = activityList.size();
        int curIndex = activityList.indexOf(this);
        // If the activity is not in the list (-1), or is already last, nothing changes.
        if (curIndex > -1 && curIndex < stackSize - 1) {
            int startIndex = curIndex + 1;
            final List<BaseActivity> willRemove = activityList.subList(startIndex, stackSize);
            if (!willRemove.isEmpty()) {
                activityList.removeAll(willRemove);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        sActivityStack.remove(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        AppStateManager.getInstance().onActivityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing in both finish and onDestroy keeps the list right whichever way the activity
        // ends; the second remove finds nothing.
        sActivityStack.remove(this);
        Dialog dialog = mProgressDialog;
        if (null != dialog && dialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // With the field null, later show and hide calls do nothing.
        mProgressDialog = null;
    }



    public void showProgressDialog() {
        showProgressDialog("加载中...");
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Skips showing while the activity is finishing, so no dialog is put on a window that is
        // going away.
        if (null != mProgressDialog && !isFinishing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        Dialog dialog = mProgressDialog;
        if (null != dialog && dialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }


    public static void exit(int stopIndex) {
        // Finishes entries from the top down to stopIndex inclusive. Example: with size 4 and
        // stopIndex 1, it finishes indices 3, 2 and 1 and keeps 0. Counting downward keeps the
        // lower indices valid while each finish removes its entry.
        for (int index = sActivityStack.size() - 1; index >= stopIndex; index--) {
            BaseActivity activity = sActivityStack.get(index);
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public static void exit() {
        // The same top-down walk with stopIndex 0, finishing every listed activity.
        for (int index = sActivityStack.size() - 1; index >= 0; index--) {
            BaseActivity activity = sActivityStack.get(index);
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public static BaseActivity getTopActivity() {
        int index = sActivityStack.size() - 1;
        // Null when the list is empty.
        return (index) >= 0 ? sActivityStack.get(index) : null;
    }

    public <T> LifecycleTransformer<T> bindUntil() {
        // Streams composed with this transformer complete at ON_DESTROY.
        return provider.bindUntilEvent(Lifecycle.Event.ON_DESTROY);
    }
}
