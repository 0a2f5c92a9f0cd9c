/*
 * Returns "/c/d" for a path like "/a/b/c/d" that splits into exactly five parts, and an empty
 * string otherwise.
 */
package download.util;

public class PathUtils {
    public static String getKeyPath(String path) {
        String[] parts = path.split("\\/");
        if (parts == null || parts.length == 0) {
            return "";
        }
        if (parts.length == 5) {
            return "/" + parts[3] + "/" + parts[4];
        }
        return "";
    }
}
