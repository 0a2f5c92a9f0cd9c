/*
 * Opens the system package installer for an APK file, wrapping its path in a content URI from the
 * app's FileProvider under the package name plus .fileprovider.
 */
package installer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an APK to the system installer through the app's file provider.
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    public static void install(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
