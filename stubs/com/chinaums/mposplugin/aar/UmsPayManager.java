/*
 * Stand-in for the UMS POS plugin, which no registry serves. It takes no payment: startPay answers
 * -2 (cancelled) unless a test sets the next answer with setNextResult.
 */
package com.chinaums.mposplugin.aar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class UmsPayManager {

    public interface ResultListener {
        void onResult(int resultCode);
    }

    private static final UmsPayManager INSTANCE = new UmsPayManager();
    private static volatile Integer nextResult;

    private Bundle lastArgs;

    public static UmsPayManager getInstance() {
        return INSTANCE;
    }

    public static void setNextResult(Integer resultCode) {
        nextResult = resultCode;
    }

    public void init(Context context) {
    }

    /** The arguments of the last payment asked for. */
    public Bundle getLastArgs() {
        return lastArgs;
    }

    public void startPay(Activity activity, Bundle args, int requestCode, ResultListener listener) {
        lastArgs = args;
        Integer result = nextResult;
        nextResult = null;
        listener.onResult(result != null ? result : -2);
    }
}
