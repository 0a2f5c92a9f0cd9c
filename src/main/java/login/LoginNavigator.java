package login;

import android.app.Activity;

import com.torsavex.awesome.usercenter.UserCenter;

/**
 * Starts the user center once the main page has loaded: its login implementations are attached
 * and the login-type config is fetched, so no sign-in request runs before the app is shown.
 */
public final class LoginNavigator {
    private static boolean started;

    private LoginNavigator() {
    }

    public static void onMainPageLoaded(Activity activity) {
        if (activity == null || started) {
            return;
        }
        started = true;
        UserCenter.getInstance().start();
    }
}
