/*
 * Wraps one SharedPreferences file behind a lazily created instance. init must run before any get
 * or put, because prefs stays null until then. Missing keys read as false, 0 or null. Writes use
 * apply, which updates memory at once and writes to disk later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SellCarPrefs {

    private static SellCarPrefs instance;

    private SharedPreferences prefs;

    public static SellCarPrefs getInstance() {
        if (instance == null) {
            instance = new SellCarPrefs();
        }

        return instance;
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public Long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void init(Context ctx) {
        prefs = ctx.getSharedPreferences("sell_car_data", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * value must be non-null, since it is unboxed for putLong.
     */
    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
