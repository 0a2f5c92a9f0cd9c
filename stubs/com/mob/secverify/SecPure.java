/*
 * Stand-in for the closed one-tap login SDK (Mob SecVerify), which no public registry serves.
 * One-tap login needs the carrier's gateway, which nobody serves here, so every pre-fetch and
 * verification ends in onFailure with the SDK's "unavailable" answer, on the main thread as the
 * SDK answers; the app then falls back to its SMS login.
 */
package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;

public final class SecPure {
    /** The SDK's code for a one-tap login the device or network cannot give. */
    public static final int CODE_UNAVAILABLE = 6119140;

    private SecPure() {
    }

    /** The stand-in answers at once, so no pre-fetch runs into a timeout. */
    public static void setPreVerifyTimeout(long timeoutMillis) {
    }

    public static void preVerify(OperationCallback<PreVerifyResult> callback, boolean cache) {
        fail(callback);
    }

    public static void verify(OperationCallback<VerifyResult> callback) {
        fail(callback);
    }

    private static void fail(OperationCallback<?> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(
                new VerifyException(CODE_UNAVAILABLE, "one-tap login unavailable", "no carrier gateway")));
    }
}
