/*
 * Sends a version check to a caller-supplied URL through the shared ApiClient and passes the reply
 * to VersionResponseCallback.
 */
package app.upgrade;

import api.ApiClient;

import java.util.Map;

final class CustomUrlVersionRequest {
    private final String baseUrl;

    CustomUrlVersionRequest(String url) {
        baseUrl = url;
    }

    public void checkVersion(Map<String, String> params, UpgradeCallback callback) {
        ApiClient.getInstance().getApi().checkVersion(baseUrl, params)
                .enqueue(new VersionResponseCallback(callback));
    }
}
