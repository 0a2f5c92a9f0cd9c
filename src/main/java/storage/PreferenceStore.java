/*
 * Wraps one SharedPreferences file behind a lazily created, double-checked singleton. The first
 * getInstance call creates it, and only the application context of the caller's context is kept.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the debug tool, kept in the "wvcache_debug" preferences.
 */
public final class PreferenceStore {

    private static volatile PreferenceStore instance;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("wvcache_debug", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        // commit writes before returning, blocking the caller, and its success flag is ignored.
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
