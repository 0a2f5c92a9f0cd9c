package login;

/**
 * The end of a sign-in call: the user (null for logout and logoff), or a code and message.
 */
public interface LoginCallback {
    void onSuccess(UserInfo userInfo);

    void onFailure(int code, String msg);
}
