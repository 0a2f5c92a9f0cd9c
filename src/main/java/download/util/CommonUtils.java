/*
 * Small static helpers: HTTP-style GMT date formatting, checks for null-or-empty and digit-only
 * strings, and a test that a path names a file inside an existing directory.
 */
package download.util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {



    public static String formatHttpDate(Date date) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public  static boolean isEmpty(String value) {
        if (value == null) {
            return true;
        }

        if (value.length() <= 0) {
            return true;
        }

        return false;
    }

    public  static boolean isCreatableFilePath(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }

        String file = File.separator;
        int index = path.lastIndexOf(file);
        // Rejects a path with no separator or only a leading one ("/a.txt" gives index 0), and a
        // path ending in the separator. Otherwise the result is true only when the full path is
        // not a directory and its parent part is an existing directory.
        if (index == 0 || index == -1) {
            return false;
        }
        if (index + 1 == path.length()) {
            return false;
        }
        File tmpNode = new File(path);
        if (tmpNode.isDirectory()) {
            return false;
        }

        String tmpPath = path.substring(0, index);
        tmpNode = new File(tmpPath);
        if (tmpNode.isDirectory()) {
            return true;
        }

        return false;
    }

    // 判断字符串是否是数字
    public static boolean isNumeric(String value) {
        if(isEmpty(value)) {
            return  false;
        }
        // The empty string is already rejected above, so "*" here still needs at least one digit.
        // Signs and decimal points fail, e.g. "-1" or "1.5".
        return value.matches("^[0-9]*$");
    }
}
