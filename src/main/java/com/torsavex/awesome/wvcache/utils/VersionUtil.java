package com.torsavex.awesome.wvcache.utils;

import android.text.TextUtils;

public final class VersionUtil {

    /**
     * Compares dot-separated numeric parts, so "1.10" is newer than "1.9"; a part that is not a
     * number compares as text. An empty local version is always older.
     */
    public static boolean isNewer(String remote, String local) {
        if (TextUtils.isEmpty(remote)) {
            return false;
        }
        if (TextUtils.isEmpty(local)) {
            return true;
        }
        String[] r = remote.split("\\."), l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            String a = i < r.length ? r[i] : "0", b = i < l.length ? l[i] : "0";
            int cmp;
            try {
                cmp = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                cmp = a.compareTo(b);
            }
            if (cmp != 0) {
                return cmp > 0;
            }
        }
        return false;
    }
}
