/*
 * Lists the permissions the app's own package requests, using PackageManager with GET_PERMISSIONS.
 */
package com.cylavik.tech.permission.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManifestUtils {

    /**
     * The permissions the app's manifest asks for; empty when there are none.
     */
    public static List<String> getRequestedPermissions(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                // Arrays.asList gives a fixed-size view of the array, so callers must not add to
                // or remove from it.
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A failed package lookup also lands here and gives an empty, growable list instead of
        // throwing.
        return new ArrayList<>();
    }
}
