/*
 * Supplies the fixed business id, login type and token that uploads fall back to.
 */
package app.diagnostics;

public class UploadConfig {
    public static String getBizId() {
        return "8120";
    }

    public static int getLoginType() {
        return 2;
    }

    public static String getToken() {
        return "";
    }
}
