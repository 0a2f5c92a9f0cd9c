/*
 * Wraps one private-mode SharedPreferences file, looked up by name from a context.
 */
package app.statusbar;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file of the app.
 */
public final class SharedPrefsHelper {

    private final SharedPreferences preferences;

    private SharedPrefsHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefsHelper getHelper(Context context, String name) {
        // Each call builds a new wrapper, while the platform hands back the same preferences
        // object for the same name.
        return new SharedPrefsHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
