/*
 * Looks up a saved device fingerprint string. It checks a file under the app's private files
 * directory first. If that gives nothing and FingerprintStore reports storage ready, it then
 * checks a file on external storage. A file whose read throws is deleted, and a failed delete is
 * only logged, so the lookup falls through to the next source or to null. The value found, or
 * "null", is logged before returning.
 */
package device.fingerprint

import android.content.Context
import android.os.Environment
import android.util.Log
import com.torsavex.awesome.fingerprint.FingerprintLog
import java.io.File

object FingerprintReader {
    fun readFingerprint(context: Context): String? {
        val file = File(context.filesDir, "fingerprint_config")
        // The exists and isFile checks make a missing file or a directory yield null without an
        // error.
        var deviceFingerprint: String? = try {
            if (file.exists() && file.isFile) FingerprintStore.readFile(file) else null
        } catch (e: Exception) {
            FingerprintLog.error("readFromV2File internal error:%s", Log.getStackTraceString(e))
            try {
                if (file.exists() && file.isFile) {
                    file.delete()
                }
            } catch (e1: Exception) {
                FingerprintLog.error("readFromV2File internal delete error:%s", Log.getStackTraceString(e1))
            }
            null
        }

        // fall back to the copy on external storage
        if (deviceFingerprint == null && FingerprintStore.isStorageReady(context)) {
            val dir = File(Environment.getExternalStorageDirectory(), "/acmeapp/data/.a0f89")
            val externalFile: File = File(dir, "38sa89a8sda9")
            try {
                if (externalFile.exists() && externalFile.isFile) {
                    deviceFingerprint = FingerprintStore.readFile(externalFile)
                }
            } catch (e: Exception) {
                // After a failed external read the result stays null.
                FingerprintLog.error("readFromV2File external error:%s", Log.getStackTraceString(e))
                try {
                    if (externalFile.exists() && externalFile.isFile) {
                        externalFile.delete()
                    }
                } catch (e1: Exception) {
                    FingerprintLog.error("readFromV2File external delete error:%s", Log.getStackTraceString(e1))
                }
            }
        }

        FingerprintLog.debug("readFromV2File deviceFingerprint:%s", deviceFingerprint?:"null")
        return deviceFingerprint
    }
}
