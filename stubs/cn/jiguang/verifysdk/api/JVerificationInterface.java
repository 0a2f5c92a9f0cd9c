/*
 * Stand-in for the closed one-key login SDK (Jiguang JVerification), which no public registry
 * serves. The SDK itself starts (8000), but one-key login needs the carrier's gateway, which
 * nobody serves here: the device is never verify-enabled, and every pre-fetch (7001) and login
 * token request (6001) fails, answered on the main thread as the SDK answers; the app then falls
 * back to its SMS login.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class JVerificationInterface {
    public static final int CODE_INIT_SUCCESS = 8000;
    public static final int CODE_PRELOGIN_FAILED = 7001;
    public static final int CODE_LOGIN_FAILED = 6001;
    private static final String UNAVAILABLE = "one-key login unavailable: no carrier gateway";

    private static volatile boolean initSuccess;
    private static volatile boolean debug;

    private JVerificationInterface() {
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    /** The stand-in sends nothing, so there is no transport to secure. */
    public static void setSecureControl(Context context, boolean enabled) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = true;
        post(() -> callback.onResult(CODE_INIT_SUCCESS, "init success"));
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** Whether the network lets a one-key login through: never without a carrier gateway. */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    /** Nothing is cached, since no pre-fetch succeeds. */
    public static void clearPreLoginCache(Context context) {
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        post(() -> listener.onResult(CODE_PRELOGIN_FAILED, UNAVAILABLE, "", "", new JSONObject()));
    }

    public static void loginAuth(Context context, int timeout, VerifyListener listener) {
        post(() -> listener.onResult(CODE_LOGIN_FAILED, UNAVAILABLE, "", new JSONObject()));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
