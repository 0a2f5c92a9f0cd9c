package app.statusbar;

import android.os.Environment;

/**
 * Whether shared (external) storage can be written.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
