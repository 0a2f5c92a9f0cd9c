package device.fingerprint

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import java.io.File

/**
 * Reads the stored device fingerprint files.
 */
object FingerprintStore {
    /** The file's first line, trimmed; null when it is empty. */
    fun readFile(file: File): String? = file.readLines().firstOrNull()?.trim()?.ifEmpty { null }

    /** External storage is mounted and the app may read it. */
    fun isStorageReady(context: Context): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() &&
            context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
}
