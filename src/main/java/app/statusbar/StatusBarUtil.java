/*
 * Styles Android status bars by laying content out behind the bar, setting its colour and
 * switching its icons between light and dark. A static block picks one shared style per process,
 * wrapping either the system dark-icon handler or a reflective MIUI handler. Calls go through
 * setWindowStyle into that style. Its base class skips repeat calls for the same window, colour
 * and mode, and the subclass then sets the colour and icon mode.
 */
package app.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import common.AppContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 全局沉浸式状态栏工具
 */

public final class StatusBarUtil {

    // 获取Application context 使用
    private static final Context appContext = AppContext.getInstance().getContext();

    //状态栏高度，未计算时为 -1
    private static int statusBarHeight = -1;
    private static int lastComputedHeight = -1;

    /**
     * Used only when a transparent bar is requested in dark mode and dark icons are unsupported.
     * Its 0x4C alpha (76 of 255, about 30%) over black gives the bar a dark tint.
     */
    public static int defaultColor = 0x4C000000;
    /**
     * 当前设备使用的状态栏样式
     */
    static StatusBarStyle style;

    static {
        // Android 8.0 及以上使用系统接口，符合版本要求的小米设备使用 MIUI 私有接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both this branch and the final fallback use the system handler, so only pre-O Xiaomi
            // devices on an accepted MIUI build take the MIUI path.
            style = new DarkModeStatusBarStyle(new MarshmallowDarkModeHandler());
        } else if (MiuiDarkModeHandler.isXiaomiDevice() && MiuiDarkModeHandler.isMiuiVersionSupported()) {
            style = new DarkModeStatusBarStyle(new MiuiDarkModeHandler());
        } else {
            style = new DarkModeStatusBarStyle(new MarshmallowDarkModeHandler());
        }
    }

    /**
     * Looks up the platform status_bar_height dimen by name and caches its pixel size. If the
     * resource is missing, the cache stays -1, so every call repeats the lookup and returns -1.
     */
    public static int getStatusBarHeight() {
        if (statusBarHeight < 0) {
            Context context = appContext;
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * Passes colour 0, which equals Color.TRANSPARENT, so dark mode without dark-icon support ends
     * up with defaultColor. isTranslucent becomes the fourth setStyle argument, which forces an
     * unchanged style to be applied again.
     */
    public static void setActivityStyle(Activity act, boolean isDarkMode, boolean isTranslucent) {
        if (act == null) {
            return;
        }
        setWindowStyle(act.getWindow(), 0, isDarkMode, isTranslucent);
    }

    public static void setWindowStyle(Window window, int color, boolean isDarkMode, boolean isTranslucent) {
        style.setStyle(window, color, isDarkMode, isTranslucent);
    }

    /**
     * Every style built here is a DarkModeStatusBarStyle, which sets layoutFullscreen, so this
     * returns true; it says nothing about dark-icon support.
     */
    public static boolean isSupported() {
        return style.isSupported();
    }

    static class MiuiDarkModeHandler implements DarkModeHandler {
        Method setExtraFlagsMethod;
        Class<?> managerClass;
        Field darkModeField;
        boolean supported = false;

        /**
         * supported becomes true only if both the layout-params class and the dark-mode field were
         * found; setDarkMode relies on both.
         */
        MiuiDarkModeHandler() {
            try {
                managerClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                darkModeField = managerClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            } catch (Exception e) {
                //ignore
            }
            if (managerClass != null && darkModeField != null) {
                darkModeField.setAccessible(true);
                supported = true;
            } else {
                supported = false;
            }
        }

        static boolean isMiuiVersionSupported() {
            String miuiVersion = Build.VERSION.INCREMENTAL;
            String[] versionNumList = miuiVersion.split("\\.");
            if (versionNumList.length == 3 && !versionNumList[0].contains("V")) {
                try {
                    int first = Integer.valueOf(versionNumList[0]);
                    int second = Integer.valueOf(versionNumList[1]);
                    int third = Integer.valueOf(versionNumList[2]);
                    if (first > 7 || second > 7 || third >= 13) {
                        return false;
                    }
                } catch (Exception e) {
                    //ignore
                }
            } else if (versionNumList.length > 3 && versionNumList[0].contains("V")) {
                try {
                    int version = Integer.valueOf(versionNumList[0].substring(1));
                    if (version >= 9) {
                        return false;
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
            return true;
        }

        static boolean isXiaomiDevice() {
            return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        }

        @Override
        public boolean isSupported() {
            return supported;
        }

        @Override
        public boolean setDarkMode(Window window, boolean isDarkMode) {
            try {
                // For a static field, getInt ignores its argument. The flag is passed as the mask
                // to setExtraFlags(value, mask), so only that bit is set or cleared.
                int darkMode = darkModeField.getInt(managerClass);
                if (setExtraFlagsMethod == null) {
                    // Looked up on the first window and cached for later windows; any reflective
                    // failure makes the method return false.
                    setExtraFlagsMethod = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                }
                int value = isDarkMode ? darkMode : 0;
                setExtraFlagsMethod.invoke(window, value, darkMode);
                return true;
            } catch (Exception e) {
                // ignore
            }
            return false;
        }
    }

    static class MarshmallowDarkModeHandler implements DarkModeHandler {
        @Override
        public boolean isSupported() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }

        @Override
        @TargetApi(23)
        public boolean setDarkMode(Window window, boolean isDarkMode) {
            // Sets or clears bit 0x2000 in the decor view's visibility flags and leaves every
            // other bit as it was.
            int flags = window.getDecorView().getSystemUiVisibility();
            if (isDarkMode) {
                flags |= 0x00002000;
            } else {
                flags &= ~0x00002000;
            }
            window.getDecorView().setSystemUiVisibility(flags);
            return true;
        }
    }

    static class DarkModeStatusBarStyle extends BaseStatusBarStyle {

        /**
         * A null or unsupported handler makes useTranslucentColor true, which lets setStyle fall
         * back to defaultColor.
         */
        DarkModeStatusBarStyle(DarkModeHandler darkModeHandler) {
            this.darkModeHandler = darkModeHandler;
            layoutFullscreen = true;
            darkModeSupported = darkModeHandler == null ? false : darkModeHandler.isSupported();
            useTranslucentColor = !darkModeSupported;
        }

        @TargetApi(21)
        @Override
        public boolean setStyle(Window window, int color, boolean darkMode, boolean useLightStatusBar) {
            // False means a null window or an unchanged style, so nothing further is applied.
            if (super.setStyle(window, color, darkMode, useLightStatusBar) == false) {
                return false;
            }
            // Clearing the translucent flag and enabling system bar backgrounds lets
            // setStatusBarColor take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // For example, colour 0 with darkMode true and no handler support gives defaultColor;
            // a non-zero colour, or darkMode false, is used as given.
            if (color == Color.TRANSPARENT && darkMode && useTranslucentColor) {
                window.setStatusBarColor(defaultColor);
            } else {
                window.setStatusBarColor(color);
            }

            // The handler is called even if it reported no support, and its result is not checked.
            if (darkModeHandler != null) {
                darkModeHandler.setDarkMode(window, darkMode);
            }

            return true;
        }
    }

    static class BaseStatusBarStyle implements StatusBarStyle {

        boolean lastDarkMode;
        DarkModeHandler darkModeHandler;
        boolean layoutFullscreen = false;
        boolean darkModeSupported = false;
        boolean useTranslucentColor = true;
        int lastColor = -1;
        /**
         * Held weakly so that the style, which lives as long as the class, does not keep a closed
         * window alive.
         */
        WeakReference<Window> lastWindow;

        @Override
        public boolean isSupported() {
            return layoutFullscreen;
        }

        public boolean setStyle(Window window, int color, boolean isDarkMode, boolean isTranslucent) {
            if (window == null) {
                return false;
            }
            // Repeat calls with the same color and mode are skipped unless the fourth argument is
            // true. The last values are kept together with the window they were applied to, so the
            // check applies only to that same window.
            if ((lastWindow != null && lastWindow.get() == window
                    && lastColor == color && lastDarkMode == isDarkMode) && !isTranslucent) {
                return false;
            }
            lastWindow = new WeakReference<Window>(window);
            lastColor = color;
            lastDarkMode = isDarkMode;
            // The status bar is shown again before it is styled.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (!layoutFullscreen) {
                return true;
            }

            // ORs in the stable and fullscreen layout flags so content draws under the bar;
            // existing bits are kept.
            int flags = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            return true;
        }
    }

    interface StatusBarStyle {
        boolean isSupported();

        boolean setStyle(Window window, int color, boolean isDarkMode, boolean isTranslucent);
    }

    /**
     * isSupported is read by DarkModeStatusBarStyle's constructor; setDarkMode reports whether the
     * icon mode was written.
     */
    interface DarkModeHandler {
        boolean isSupported();

        boolean setDarkMode(Window window, boolean isDarkMode);
    }
}
