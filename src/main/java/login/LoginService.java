package login;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.cylavik.android.sellcar.base.openapi.event.LoginEvent;
import com.torsavex.awesome.uc.login.impl.weixin.LoginImplWeixin;
import com.torsavex.awesome.uc.ui.cylavik.DefaultUiComponent;
import com.torsavex.awesome.uc.ui.cylavik.R;
import com.torsavex.awesome.usercenter.LoginState;
import com.torsavex.awesome.usercenter.Request;
import com.torsavex.awesome.usercenter.UserCenter;

import app.device.DeviceInfoManager;
import app.diagnostics.AppInitializer;
import app.util.CookieHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's sign-in, handed on to the user center: SMS-code login through its screen, logout and
 * logoff (account deletion). Callbacks run on the main thread.
 */
public final class LoginService {
    private static final LoginService INSTANCE = new LoginService();

    /** The running login's observer; the user center holds observers only weakly. */
    private Observer<LoginState> pending;

    private LoginService() {
    }

    public static LoginService getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the user center and its screens; call once where the app initialises. The app key
     * and secret sign the ONLINE environment's requests; others sign with the test credentials.
     */
    public static void init(Application application) {
        DefaultUiComponent.Companion.getInstance().withConfig(new DefaultUiComponent.Config.Builder(application)
                .withMainTitle(application.getString(R.string.uc_login_title))
                .withSubTitle(application.getString(R.string.uc_login_desc))
                .withMainColor(ContextCompat.getColor(application, R.color.uc_main_color))
                .withAppLogo(ContextCompat.getDrawable(application, R.drawable.uc_app_logo))
                .withLoginBtn(ContextCompat.getDrawable(application, R.drawable.uc_login_btn_bg))
                .withCheckBox(ContextCompat.getDrawable(application, R.drawable.uc_checkbox))
                .build());
        String versionName;
        try {
            versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        UserCenter.getInstance().init(new UserCenter.Config.Builder(application)
                .withUiComponent(DefaultUiComponent.Companion.getInstance())
                .withDeviceId(() -> DeviceInfoManager.getInstance().getDeviceId())
                .withSource(AppInitializer.APP_ID)
                .withVersionId(versionName == null ? "" : versionName)
                .withAppKey("")
                .withAppSecret("")
                .build());
        UserCenter.getInstance().registerImpl(new LoginImplWeixin());
    }

    /**
     * Answers at once with the session while signed in; otherwise opens the one-key login, which
     * falls back to the SMS login screen where it cannot sign in, and answers when either signs in
     * (the cookie is set first) or is cancelled.
     */
    public void login(Activity activity, boolean dialogUi, LoginCallback callback) {
        UserInfo user = UserSession.loadUser();
        if (user != null) {
            callback.onSuccess(user);
            return;
        }
        Request request = new Request();
        // With no mode the user center picks its one-key login; before it has started, only the
        // SMS login is there.
        if (!LoginNavigator.isStarted()) {
            request.setMode("normal");
        }
        request.setDialogUi(dialogUi);
        pending = state -> {
            if (state.getCode() == 10000) {
                pending = null;
                CookieHelper.INSTANCE.syncCookies();
                EventBus.getDefault().post(new LoginEvent().setLoginStatus(1));
                callback.onSuccess(UserSession.loadUser());
            } else if (state.getCode() == 10001) {
                pending = null;
                callback.onFailure(10001, "cancel");
            }
        };
        UserCenter.getInstance().login(activity, request, pending);
    }

    /** Ends the session on the server; the local session and cookies go with it. */
    public void logout(LoginCallback callback) {
        UserCenter.getInstance().logout(state -> onEnd(state, 30001, 30002, callback));
    }

    /** Deletes the account on the server and ends the session. */
    public void logoff(LoginCallback callback) {
        UserCenter.getInstance().logoff(state -> onEnd(state, 40001, 40002, callback));
    }

    private static void onEnd(LoginState state, int success, int failure, LoginCallback callback) {
        if (state.getCode() == success) {
            CookieHelper.INSTANCE.clearAllCookies();
            EventBus.getDefault().post(new LoginEvent().setLoginStatus(0));
            callback.onSuccess(null);
        } else if (state.getCode() == failure) {
            LoginState.ErrorInfo error = state.getError();
            callback.onFailure(failure, error == null ? "" : error.getMessage());
        }
    }
}
