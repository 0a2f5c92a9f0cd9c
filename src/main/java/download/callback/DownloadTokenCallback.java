package download.callback;

import app.network.model.DownloadTokenResponse;

/**
 * Result of asking the storage server for a download token; onSuccess may get null when the
 * server answered without a body.
 */
public interface DownloadTokenCallback {
    void onSuccess(DownloadTokenResponse data);

    void onError(int code, String message);
}
