/*
 * Normalizes a path by turning each backslash into a forward slash and then replacing each "//"
 * with "/", returning null or empty input as given. The second replacement makes one pass, so
 * "a///b" becomes "a//b".
 */
package app.util.path;

import android.text.TextUtils;

public final class PathUtils {
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path.replaceAll("\\\\", "/").replace("//", "/");
    }
}
