package style;

/**
 * The login screen's custom look, which LoginConfig.getAuthInfo hands out; none is set.
 */
public class LoginStyle {
}
