package permission.sdk;

import android.content.Context;

public class PermissionSdk {

    /**
     * Requests need a live context to check and ask.
     */
    public static boolean isAvailable(Context context) {
        return context != null;
    }
}
