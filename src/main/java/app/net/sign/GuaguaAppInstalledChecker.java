package app.net.sign;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Whether the dynamic-password app is installed: some app answers its guagua:// links.
 */
public final class GuaguaAppInstalledChecker {

    private GuaguaAppInstalledChecker() {
    }

    public static boolean isInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("guagua://dynamicpwd"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
