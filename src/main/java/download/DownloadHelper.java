/*
 * Static listener-notification helper whose method body makes no calls.
 */
package download;

public final class DownloadHelper {

    public static void notifyListener(DownloadListener listener) {
    }
}
