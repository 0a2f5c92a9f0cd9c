/*
 * Sets an activity's status bar color and icon style by delegating to one StatusBarColorSetter
 * chosen once when the class loads. The setter first clears fullscreen, lays content out behind
 * the bar and skips repeated requests. It then colors the bar and hands the light-icon choice to a
 * DarkModeStrategy. Api23DarkModeStrategy toggles the platform light-status-bar flag, while
 * MiuiDarkModeStrategy finds a vendor window flag by reflection and applies it through
 * setExtraFlags. The repeat-request cache lives in the single static setter, so calls from every
 * activity share it.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {
    private static final Context appContext = ContextHolder.getAppContext();

    private static int unsetFlag = -1;
    private static int unsetColor = -1;
    /**
     * Fallback bar color painted for transparent light requests when the strategy cannot switch
     * icons; public and mutable, so a change affects only later calls.
     */
    public static int defaultStatusBarColor = 0x4C000000;

    static StatusBarColorSetter colorSetter;

    static {
        // On API 26 and above the platform flag is used even on devices that pass the vendor
        // check. Example: an API 22 device that fails the vendor check gets Api23DarkModeStrategy,
        // whose isSupported is false, so needsFallbackColor becomes true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            colorSetter = new Api21StatusBarColorSetter(new Api23DarkModeStrategy());
        } else if (MiuiDarkModeStrategy.isXiaomiDevice() && MiuiDarkModeStrategy.isMiuiVersionSupported()) {
            colorSetter = new Api21StatusBarColorSetter(new MiuiDarkModeStrategy());
        } else {
            colorSetter = new Api21StatusBarColorSetter(new Api23DarkModeStrategy());
        }
    }

    /**
     * Passes fitsSystem as true, so this call is never skipped as a repeat and may fall back to
     * defaultStatusBarColor.
     */
    public static void setTransparentStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.TRANSPARENT, true, true);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean light,
                                         boolean fitsSystem) {
        colorSetter.setStatusBarColor(activity, color, light, fitsSystem);
    }

    interface StatusBarColorSetter {
        boolean setStatusBarColor(Activity activity, int color, boolean light,
                                  boolean fitsSystem);
    }

    /**
     * Holds the shared steps and the last-request cache; on its own it only clears fullscreen,
     * because systemUiFlagsEnabled starts false and only the subclass sets it.
     */
    static class BaseStatusBarColorSetter implements StatusBarColorSetter {
        boolean systemUiFlagsEnabled = false;
        DarkModeStrategy darkModeStrategy;
        boolean darkModeSupported = false;
        boolean needsFallbackColor = true;
        int lastColor = unsetColor;
        boolean lastLightMode;
        /**
         * Weak so the cache never keeps a finished activity alive; once that activity is
         * collected, the identity check simply fails.
         */
        WeakReference<Activity> lastActivity;

        @Override
        public boolean setStatusBarColor(Activity activity, int color, boolean light,
                                         boolean fitsSystem) {
            if (activity == null) {
                return false;
            }

            // Skips a repeat of the last color and light mode on the same activity unless
            // fitsSystem is set, which always forces a reapply. Returning false also stops the
            // subclass from changing anything.
            if (lastActivity != null && lastActivity.get() == activity
                    && lastColor == color && lastLightMode == light && !fitsSystem) {
                return false;
            }
            lastActivity = new WeakReference<>(activity);
            lastColor = color;
            lastLightMode = light;

            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (!systemUiFlagsEnabled) {
                return true;
            }
            // ORs into the current visibility bits so bits set elsewhere, such as the
            // light-status-bar bit, survive; LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content
            // draw under the bar.
            int flag = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(flag);
            return true;
        }
    }

    static class Api21StatusBarColorSetter extends BaseStatusBarColorSetter {
        Api21StatusBarColorSetter(DarkModeStrategy darkModeStrategy) {
            this.darkModeStrategy = darkModeStrategy;
            systemUiFlagsEnabled = true;
            darkModeSupported = darkModeStrategy != null && darkModeStrategy.isSupported();
            needsFallbackColor = !darkModeSupported;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean setStatusBarColor(Activity activity, int color, boolean light,
                                         boolean fitsSystem) {
            // A false from the base (null activity or repeated request) stops here before any
            // color or icon change.
            if (!super.setStatusBarColor(activity, color, light, fitsSystem)) {
                return false;
            }

            Window window = activity.getWindow();
            // Window.setStatusBarColor takes effect only when translucent status is off and the
            // window draws system bar backgrounds, so both flags are changed first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Example: Color.TRANSPARENT with light true on a strategy that cannot change icon
            // color paints defaultStatusBarColor instead of a see-through bar; any other color, or
            // a supported strategy, gets exactly the requested color.
            if (color == Color.TRANSPARENT && light && needsFallbackColor) {
                window.setStatusBarColor(defaultStatusBarColor);
            } else {
                window.setStatusBarColor(color);
            }
            if (darkModeStrategy != null) {
                darkModeStrategy.setDarkMode(activity, light);
            }
            return true;
        }
    }

    interface DarkModeStrategy {
        // Check if the ROM supports dark mode
        boolean isSupported();

        // Enable or disable dark mode
        boolean setDarkMode(Activity activity, boolean enable);
    }

    static class Api23DarkModeStrategy implements DarkModeStrategy {
        @Override
        public boolean isSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean setDarkMode(Activity activity, boolean enable) {
            Window window = activity.getWindow();
            int oldVis = window.getDecorView().getSystemUiVisibility();
            int newVis = oldVis;
            // Only the LIGHT_STATUS_BAR bit changes: enable ORs it in, disable masks it out, and
            // every other visibility bit is kept.
            newVis = enable ? (newVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) :
                    (newVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.getDecorView().setSystemUiVisibility(newVis);
            return true;
        }
    }

    /**
     * Resolves a vendor LayoutParams class and its dark-mode field once in the constructor,
     * swallowing any lookup failure; supported is true only if both were found.
     */
    static class MiuiDarkModeStrategy implements DarkModeStrategy {
        Class<?> clazzLayoutParams;
        Field field;
        Method extraFlagMethod;
        boolean supported = false;

        MiuiDarkModeStrategy() {
            try {
                clazzLayoutParams = Class.forName("android.view.MiuiWindowManager" +
                        "$LayoutParams");
                field = clazzLayoutParams.getField(
                        "EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            } catch (Exception e) {
            }
            if (clazzLayoutParams == null || field == null) {
                supported = false;
            } else {
                field.setAccessible(true);
                supported = true;
            }
        }

        @Override
        public boolean isSupported() {
            return supported;
        }

        @Override
        public boolean setDarkMode(Activity activity, boolean enable) {
            boolean ret;
            try {
                Window window = activity.getWindow();

                // If the constructor lookup failed, field is null here and the resulting exception
                // is caught below, so the method returns false.
                int darkModeFlag = field.getInt(clazzLayoutParams);
                if (extraFlagMethod == null) {
                    Class<?> clazz = window.getClass();
                    extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
                }
                extraFlagMethod.invoke(window, enable ? darkModeFlag : 0, darkModeFlag);
                ret = true;
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }

        static boolean isXiaomiDevice() {
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }


        static boolean isMiuiVersionSupported() {
            String incrementalVersion = Build.VERSION.INCREMENTAL;
            String[] parts = incrementalVersion.split("\\.");
            if (parts.length == 3 && !parts[0].contains("V")) {
                try {
                    int majorVersion = Integer.valueOf(parts[0]);
                    int minorVersion = Integer.valueOf(parts[1]);
                    int tinyVersion = Integer.valueOf(parts[2]);
                    return majorVersion <= 7 &&
                            minorVersion <= 7 &&
                            tinyVersion < 13;

                } catch (Exception exception) {
                    return true;
                }
            } else if (parts.length > 3 && parts[0].contains("V")) {
                try {
                    int version = Integer.valueOf(parts[0].substring(1));
                    return !(version >= 9);
                } catch (Exception exception) {
                    return true;
                }
            } else {
                return true;
            }
        }
    }
}
