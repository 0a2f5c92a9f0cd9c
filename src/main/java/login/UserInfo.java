package login;

/**
 * The signed-in user as the app reads it: token, user id, the newer long user id, phone and the
 * masked phone.
 */
public class UserInfo {
    public String token;
    public String userId;
    public String newUserId;
    public String phone;
    public String phoneMask;
}
