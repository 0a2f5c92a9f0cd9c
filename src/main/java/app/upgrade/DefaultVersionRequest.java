/*
 * Sends a version check to the API's default endpoint and routes the reply through
 * VersionResponseCallback to the caller.
 */
package app.upgrade;

import api.ApiClient;

import java.util.Map;

final class DefaultVersionRequest {
    public void checkVersion(Map<String, String> params, UpgradeCallback callback) {
        ApiClient.getInstance().getApi().checkVersion(params)
                .enqueue(new VersionResponseCallback(callback));
    }
}
