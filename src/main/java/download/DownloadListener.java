/*
 * Callbacks a download reports through: start, progress by request id, a final state with sizes
 * and target path, or an error code with messages.
 */
package download;

import com.torsavex.awesome.file.download.protocol.Response;

public interface DownloadListener {

    void onStart();

    void onProgress(int id, long downloadSize, String savePath);

    /**
     * The trailing messages are varargs, so callers may pass none or several.
     */
    void onFinish(Response.State state, int id, int errCode, long totalSize, long downloadSize, String savePath, String... msg);

    void onError(int errCode, String errMessage, String... msg);
}
