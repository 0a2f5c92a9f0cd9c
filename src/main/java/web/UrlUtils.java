package web;

import android.net.Uri;

/**
 * Parts of a page URL for the APM web events; a URL without the part gives "".
 */
public class UrlUtils {
    public static String getDomain(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    public static String getPath(String url) {
        String path = url == null ? null : Uri.parse(url).getPath();
        return path == null ? "" : path;
    }
}
