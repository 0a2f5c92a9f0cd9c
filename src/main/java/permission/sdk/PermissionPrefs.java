/*
 * Keeps the set of permission names the SDK has already asked for in a private preferences file,
 * merging each new batch into the stored set.
 */
package permission.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionPrefs {

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("permission_sdk", Context.MODE_PRIVATE);
    }

    public static Set<String> getRequestedPermissions(Context context) {
        SharedPreferences pref = getPrefs(context);
        // The set from getStringSet must not be modified in place, so callers get a copy.
        Set<String> set = pref.getStringSet("requested_permission_set", new HashSet<String>());
        if (set == null) {
            return new HashSet<>();
        }
        return new HashSet<>(set);
    }

    public static void saveRequestedPermissions(Context context, List<String> permissions) {
        SharedPreferences pref = getPrefs(context);
        Set<String> set = pref.getStringSet("requested_permission_set", new HashSet<String>());
        if (set == null) {
            set = new HashSet<>();
        } else {
            set = new HashSet<>(set);
        }
        // Set semantics drop duplicates, so a name saved twice is stored once.
        set.addAll(permissions);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet("requested_permission_set", set);
        editor.apply();
    }

}
