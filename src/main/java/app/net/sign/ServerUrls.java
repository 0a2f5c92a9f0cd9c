/*
 * Returns the base host, choosing the release host unless the debug environment is requested.
 */
package app.net.sign;

public class ServerUrls {

    public static String getBaseUrl(boolean inDebugEnvironment) {
        String host;
        if (inDebugEnvironment) {
            host = "";
        } else {
            host = "https://staffsso.example/";
        }
        return host;
    }
}
