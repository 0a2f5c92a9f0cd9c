/*
 * Replaces null or empty strings with "unknown".
 */
package apm.reporter;

import android.text.TextUtils;

public class StringDefaults
{
    public static String valueOrUnknown(String value) {
        return TextUtils.isEmpty(value) ? "unknown" : value;
    }
}
