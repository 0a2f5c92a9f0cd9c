package app.statusbar;

import android.os.Build;

public class AppUtils {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
