package login;

import android.text.TextUtils;

import com.torsavex.awesome.usercenter.UserCenter;

/**
 * The session kept by the user center, read as the app's UserInfo.
 */
public final class UserSession {

    private UserSession() {
    }

    /** The signed-in user, or null while signed out. */
    public static UserInfo loadUser() {
        UserCenter.UserInfo info = UserCenter.getInstance().getUserInfo();
        if (TextUtils.isEmpty(info.token)) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.token = info.token;
        user.userId = info.userIdShort;
        user.newUserId = info.userId;
        user.phone = info.phone;
        user.phoneMask = info.phone_x;
        return user;
    }

    /** The session token, empty while signed out. */
    public static String getToken() {
        return UserCenter.getInstance().getUserInfo().token;
    }

    public static boolean isLoggedIn() {
        return UserCenter.getInstance().isLoggedIn();
    }
}
