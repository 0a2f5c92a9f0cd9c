/*
 * Sets the status bar color and whether its icons are dark or light. A static initializer picks
 * one ColorStatusBarImpl for the process, wrapping a DarkModeHelper. Below API 26, when the
 * manufacturer and build version checks pass, that helper is a reflective vendor one; otherwise it
 * uses the platform light-status-bar flag. Each call first passes the base implementation, which
 * skips repeats of the last request. It then colors the window and asks the helper to switch the
 * icons.
 */
package permission.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description:  状态栏设置
 */
public final class StatusBarUtils {

    /**
     * Switches the status bar icons between dark and light; isDarkModeSupported tells the color
     * implementation whether it can rely on that switch.
     */
    interface DarkModeHelper {
        boolean isDarkModeSupported();
        void setDarkMode(Activity activity, boolean dark);
    }

    interface StatusBarImpl {
        boolean setStatusBarColor(Activity activity, int color, boolean darkMode,
                                  boolean force);
    }

    static class BaseStatusBarImpl implements StatusBarImpl {
        /**
         * layoutFullscreen lets content draw under the status bar; useMaskColor puts a mask color
         * in place of a transparent request when the icons cannot change.
         */
        boolean layoutFullscreen = false;
        boolean darkModeSupported = false;
        boolean useMaskColor = true;
        DarkModeHelper darkModeHelper;

        /**
         * Starts at -1, so a first request for any other color is applied.
         */
        int lastColor = -1;
        boolean lastLightMode;

        @Override
        public boolean setStatusBarColor(Activity activity, int color, boolean darkMode,
                                         boolean force) {
            if (activity == null) {
                return false;
            }
            // Returning false tells subclasses to stop: an identical repeat is skipped unless
            // force is set.
            if (lastColor == color && lastLightMode == darkMode && !force) {
                return false;
            }
            lastColor = color;
            lastLightMode = darkMode;
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The color subclass always sets layoutFullscreen, so for it the layout visibility
            // flags below are added.
            if (!layoutFullscreen) {
                return true;
            }
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
            return true;
        }
    }

    // 从5.0开始支持设置状态栏颜色
    static class ColorStatusBarImpl extends BaseStatusBarImpl {
        ColorStatusBarImpl(DarkModeHelper d) {
            darkModeHelper = d;
            layoutFullscreen = true;
            darkModeSupported = darkModeHelper != null && darkModeHelper.isDarkModeSupported();
            useMaskColor = !darkModeSupported;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean setStatusBarColor(Activity activity, int color, boolean darkMode,
                                         boolean force) {
            if (!super.setStatusBarColor(activity, color, darkMode, force)) {
                return false;
            }
            Window window = activity.getWindow();
            // Translucent status must be cleared and system bar backgrounds drawn for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // On API 22 with the platform helper, support is false and useMaskColor is true, so a
            // transparent dark request gets the mask; from API 23 the color stays 0 and the icons
            // switch.
            if (color == 0 && darkMode && useMaskColor) {
                // set mask color for black icon
                color = 0x4c000000;
            }
            window.setStatusBarColor(color);
            if (darkModeHelper != null) {
                darkModeHelper.setDarkMode(activity, darkMode);
            }
            return true;
        }
    }

    static StatusBarImpl impl;

    static {
        // The API 26 branch and the final fallback both use the platform-flag helper; only the
        // middle branch uses the reflective one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            impl = new ColorStatusBarImpl(new M23DarkModeImpl());
        } else if (MiuiDarkModeImpl.isXiaomiDevice() && MiuiDarkModeImpl.isMiuiVersionOk()) {
            impl = new ColorStatusBarImpl(new MiuiDarkModeImpl());
        } else {
            impl = new ColorStatusBarImpl(new M23DarkModeImpl());
        }
    }

    static class M23DarkModeImpl implements DarkModeHelper {

        @Override
        public boolean isDarkModeSupported() {
            // Reports support from M on, so with this helper useMaskColor is false there.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void setDarkMode(Activity activity, boolean dark) {
            Window window = activity.getWindow();
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            // The light-status-bar flag gives dark icons, so dark=true sets it and false clears
            // it, with other visibility bits kept.
            if (dark) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }

    static class MiuiDarkModeImpl implements DarkModeHelper {

        Method extraFlagsMethod;
        Field extraFlagField;
        Class<?> miuiLayoutParams;
        boolean supported = false;

        /**
         * supported becomes true only if both the vendor layout params class and its dark-mode
         * field resolve.
         */
        MiuiDarkModeImpl() {
            try {
                miuiLayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                extraFlagField = miuiLayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            } catch (Exception e) {
                // ignore
            }
            if (miuiLayoutParams == null || extraFlagField == null) {
                supported = false;
                return;
            }

            extraFlagField.setAccessible(true);
            supported = true;
        }

        static boolean isMiuiVersionOk() {
            String version = Build.VERSION.INCREMENTAL;
            String[] parts = version.split("\\.");
            if (parts.length != 3 || parts[0].contains("V")) {
                if (parts.length > 3 && parts[0].contains("V")) {
                    try {
                        int thrid = Integer.valueOf(parts[0].substring(1));
                        if (thrid >= 9) {
                            return false;
                        } else {
                            return true;
                        }
                    } catch (Exception ex) {
                    }
                }

                return true;
            }
            try {
                int first = Integer.valueOf(parts[0]);
                int seconde = Integer.valueOf(parts[1]);
                int thrid = Integer.valueOf(parts[2]);
                if (first > 7 || seconde > 7 || thrid >= 13) {
                    return false;
                }
            } catch (Exception ex) {
            }

            return true;
        }

        static boolean isXiaomiDevice() {
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }

        @Override
        public boolean isDarkModeSupported() {
            return supported;
        }

        @Override
        public void setDarkMode(Activity activity, boolean dark) {
            try {
                Window window = activity.getWindow();
                int flag = extraFlagField.getInt(miuiLayoutParams);
                if (extraFlagsMethod == null) {
                    extraFlagsMethod = window.getClass().getMethod("setExtraFlags", int.class,
                            int.class);
                }
                // The flag is always the second argument; the first is the flag to turn dark icons
                // on or 0 to turn them off. The method lookup is cached after the first call, and
                // any failure is swallowed.
                extraFlagsMethod.invoke(window, dark ? flag : 0, flag);
            } catch (Exception e) {
                // ignore
            }
        }
    }


    /**
     * making status bar transparent on Activity running in Android Lollipop and above
     */
    public static void makeStatusBarTransparent(Activity activity) {
        // force=true bypasses the repeat check, so a second call still applies the change again.
        impl.setStatusBarColor(activity, 0, true, true);
    }

}
