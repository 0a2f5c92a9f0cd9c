/*
 * Stand-in for the data-collection consent switch of the closed Jiguang core SDK, which no public
 * registry serves. The stand-in collects nothing, so the consent only is kept.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {
    private static volatile boolean auth;

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean granted) {
        auth = granted;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
