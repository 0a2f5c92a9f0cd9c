/*
 * Reports true as soon as one argument is null or empty. An empty argument list gives false.
 */
package com.cylavik.paysdk.util;

import android.text.TextUtils;

public final class Strings {
    private Strings() {
    }

    public static boolean anyEmpty(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
