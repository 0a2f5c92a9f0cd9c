package login;

import android.app.Activity;

import com.torsavex.awesome.uc.login.impl.jiguang.custom.LoginImplJiguangCustom;
import com.torsavex.awesome.uc.login.impl.mob.LoginImplMob;
import com.torsavex.awesome.usercenter.UserCenter;

/**
 * Starts the user center once the main page has loaded: its login implementations, with the
 * one-key login the server last configured, are attached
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
        UserCenter center = UserCenter.getInstance();
        // The login type the server configured: 7 is Jiguang's one-key login, any other Mob's.
        center.registerImpl(center.getConfig().getLoginType() == 7 ? new LoginImplJiguangCustom() : new LoginImplMob());
        center.start();
    }

    /** Whether the user center has started, with its one-key login. */
    static boolean isStarted() {
        return started;
    }
}
