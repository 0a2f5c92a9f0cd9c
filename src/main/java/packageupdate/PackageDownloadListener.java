/*
 * Callback a handler receives with the path of a finished download.
 */
package packageupdate;

import com.torsavex.awesome.wvcache.remote.model.Package;

public interface PackageDownloadListener {
    void onDownloadFinished(Package packageInfo, String downloadFilePath);
}
