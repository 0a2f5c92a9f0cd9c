/*
 * Singleton that validates download parameters, prepares the save and cache folders and builds a
 * DownloadRequest that writes into a temp file. Depending on the archive, it first fetches a
 * private URL, or for the second private kind makes sure access and secret keys are stored, before
 * handing the request to DownloadClient. On success the temp file is renamed onto the target path.
 * The keys, their expiry and the last type passed in are shared fields that later downloads and
 * the getters read.
 */
package download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torsavex.awesome.file.download.protocol.FileResponse;
import com.torsavex.awesome.file.download.protocol.Response.State;
import com.torsavex.awesome.network.EnvironmentConfig;
import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.network.fastjson.ResponseCallback;

import app.download.task.DownloadRequest;
import app.network.api.DownloadClient;
import app.network.api.PigeonRestClient;
import app.network.api.ResultCallback;
import app.network.api.SpectreApiClient;
import download.util.SequenceCounter;
import download.util.StorageHelper;

import download.callback.DownloadTokenCallback;
import app.network.model.DownloadTokenResponse;
import app.network.model.PrivateUrlResponse;

import download.files.FileUtils;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {

    /**
     * The access key, secret key and expiry are filled only by a successful token response; until
     * then the getters return the defaults.
     */
    private String accessKey;
    private String secretKey;
    private long tokenExpireTime;
    /**
     * Holds the type from the most recent downloadFile call, including the empty string passed by
     * downloadFileSimple.
     */
    private String domain;

    /**
     * Read once at construction from the global environment; it picks which default keys the
     * getters return.
     */
    private volatile boolean testMode = EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.TEST;

    /**
     * The holder class is loaded only when getInstance first runs, and the JVM initialises it
     * once, so the manager is created lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static final DownloadManager instance = new DownloadManager();

        public static DownloadManager get() {
            return instance;
        }
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.get();
    }

    private DownloadManager() {
    }

    /**
     * The client writes to the request's temp file; a finish in state OK renames it onto the
     * target path, and the listener hears the target path, the sizes and the client's message.
     */
    private void download(final DownloadRequest req, final DownloadListener listener) {
        DownloadClient.getInstance().download(req, new DownloadClient.DownloadCallback() {
            @Override
            public void onFinish(DownloadRequest request, FileResponse resp) {
                // A missing request or response is reported as REQUEST_FAILED and nothing is
                // renamed.
                if (null == resp || null == request) {
                    if (null != listener) {
                        listener.onError(State.REQUEST_FAILED.ordinal(),
                                "The req or resp is null, please check the instance.", "");
                    }
                    return;
                }
                State state = resp.getState();
                // The delete runs only when the rename succeeds.
                if (state == State.OK) {
                    File src = new File(request.getFileSave());
                    File dest = new File(request.getTargetPath());
                    if (FileUtils.rename(src, dest)) {
                        FileUtils.delete(request.getFileSave());
                    } else {
                        // A failed rename turns a finished download into REQUEST_FAILED and leaves
                        // the temp file in place.
                        state = State.REQUEST_FAILED;
                    }
                }
                if (null != listener) {
                    listener.onFinish(state, request.getId(), resp.getErrCode(), resp.getTotalSize(),
                            resp.getDownloadSize(), req.getTargetPath(), resp.getMessage());
                }
                // For a force-restart request that did not end OK, new keys are fetched in the
                // background with no callback, replacing the stored ones.
                if (request.isForceRestart() && state != State.OK) {
                    requestDownloadToken(null);
                }
            }

            @Override
            public void onProgress(DownloadRequest request, FileResponse resp) {
                if (null != listener && null != resp && null != request) {
                    listener.onProgress(request.getId(), resp.getDownloadSize(), req.getTargetPath());
                }
            }
        });
    }

    private void fetchPrivateUrl(String archiveId, final ResultCallback<PrivateUrlResponse> callback) {
        PigeonRestClient.getInstance().getService().fetchUrl(archiveId).enqueue(new ResponseCallback<BaseResponse<PrivateUrlResponse>>() {
            @Override
            protected void onFail(int errorCode, String errorMsg) {
                if (null != callback) {
                    callback.onFail(errorCode, errorMsg);
                }
            }

            @Override
            protected void onSuccess(BaseResponse<PrivateUrlResponse> response) {
                if (null != callback) {
                    // The callback receives the data field as it is, which may be null.
                    callback.onSuccess(response.data);
                }
            }
        });
    }

    private void requestDownloadToken(final DownloadTokenCallback callback) {
        // The expiry is in seconds, one day from now; at 1,000,000,000 s it is 1,000,086,400.
        long expireTime = System.currentTimeMillis() / 1000 + 86400;
        SpectreApiClient.getInstance().getService().createToken(expireTime).enqueue(new Callback<DownloadTokenResponse>() {
            @Override
            public void onFailure(Call<DownloadTokenResponse> call, Throwable t) {
                t.printStackTrace();
                if (null != callback) {
                    callback.onError(-1, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<DownloadTokenResponse> call, Response<DownloadTokenResponse> response) {
                Log.i("DownLoadManager", "postDownloadToken response : " + response + ", body : " + (null != response ? response.body() : ""));
                // A response without a body is still reported as success with null data, and
                // downloadFile turns that into a REQUEST_FAILED finish.
                if (null == response || null == response.body()) {
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                    return;
                }
                DownloadTokenResponse data = response.body();
                // The stored keys are overwritten before the callback runs, so a download started
                // from onSuccess already sees the new keys through the getters.
                accessKey = data.accessKey;
                secretKey = data.secretKey;
                tokenExpireTime = data.tokenExpireTime;
                if (null != callback) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    public void downloadFile(Context context, String downloadUrl, String savePath, String
            saveName, String archiveId, String type, boolean isContinue, boolean isNeedLoading,
                             final String cacheFileDirPath, final DownloadListener listener) {

        // onStart fires before validation, so a listener sees it even when the parameters are
        // rejected.
        if (null != listener) {
            listener.onStart();
        }

        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(savePath) ||
                TextUtils.isEmpty(saveName)) {
            if (null != listener) {
                // The id is -1 because no request id has been assigned yet, and the reported path
                // is built from the raw arguments.
                listener.onFinish(State.INVALID_PARAMS, -1, 0, 0, 0, savePath
                        + File.separator + saveName, "The request params are invalid");
            }
            return;
        }
        domain = type;

        File saveFileDir = new File(savePath);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();
        }
        // With no cache folder given, the temp file goes into the StorageHelper download folder.
        final File cacheFileDir = new File(TextUtils.isEmpty(cacheFileDirPath) ? StorageHelper.getInstance().getDownloadDir(context) : cacheFileDirPath);
        if (!cacheFileDir.exists()) {
            cacheFileDir.mkdirs();
        }

        // The url hash prefix keeps the same download on the same temp file across calls, so a
        // continued download finds its partial file, e.g. "1a2b3c_a.pdf".
        String tempName = Integer.toHexString(downloadUrl.hashCode()) + "_" + saveName;
        final String tempFile = cacheFileDir.getPath() + File.separator + tempName;
        // The separator is added only when missing, so both "/sdcard/docs" and "/sdcard/docs/"
        // with "a.pdf" give "/sdcard/docs/a.pdf".
        final String targetFile = savePath.endsWith(File.separator) ? savePath + saveName : savePath + File.separator + saveName;
        // Without continue, any partial temp file from an earlier run is removed so the download
        // starts from zero.
        if (!isContinue) {
            FileUtils.delete(tempFile);
        }
        // The id is taken before any asynchronous step, so progress and finish callbacks for this
        // call all carry the same id.
        final int id = SequenceCounter.nextId();
        final DownloadRequest req = new DownloadRequest(downloadUrl, saveName, tempFile, targetFile);
        req.setId(id);
        req.setPostContentType(type);
        if (StorageHelper.getInstance().isKsPrivate(archiveId)) {
            // The private URL is requested for downloadUrl; the request's URL is replaced only
            // when a non-empty URL comes back.
            fetchPrivateUrl(downloadUrl, new ResultCallback<PrivateUrlResponse>() {
                @Override
                public void onSuccess(PrivateUrlResponse privateUrl) {
                    if (null == privateUrl || TextUtils.isEmpty(privateUrl.url)) {
                        if (null != listener) {
                            listener.onError(-1, "The cloud private url is null or empty.", "");
                        }
                        return;
                    }
                    req.setUrl(privateUrl.url);
                    download(req, listener);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    if (null != listener) {
                        listener.onError(errorCode, errorMsg, "");
                    }
                }
            });
        } else {
            boolean isPrivate = StorageHelper.getInstance().isSpectrePrivate(archiveId);
            req.setForceRestart(isPrivate);
            // This kind of private download never resumes and always restarts, whatever isContinue
            // says.
            req.setBreakpointResume(isPrivate ? false : isContinue);
            if (isPrivate) {
                // A token is requested only when a key is still missing; keys already stored are
                // reused without checking tokenExpireTime.
                if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey)) {
                    requestDownloadToken(new DownloadTokenCallback() {
                        @Override
                        public void onError(int code, String message) {
                            // A failed token request still starts the download with whatever keys
                            // are stored.
                            download(req, listener);
                        }

                        @Override
                        public void onSuccess(DownloadTokenResponse data) {
                            // A null token means an empty response, so the download is skipped and
                            // the listener gets REQUEST_FAILED with the request's id.
                            if (null != data) {
                                download(req, listener);
                            } else if (null != listener) {
                                listener.onFinish(State.REQUEST_FAILED, id, -1, 0, 0,
                                        req.getTargetPath(), "The requested token is invalid");
                            }
                        }
                    });
                } else {
                    download(req, listener);
                }
            } else {
                download(req, listener);
            }
        }
    }

    public void downloadFileSimple(Context context, String downloadUrl, String savePath,
                                   String saveName, boolean isContinue, String cacheFileDirPath, DownloadListener listener) {
        // Empty archive id and type take the non-private path and clear the stored domain; the
        // loading flag is not read by downloadFile.
        downloadFile(context, downloadUrl, savePath, saveName,
                "", "", isContinue, false, cacheFileDirPath, listener);
    }

    public String getAccessKey() {
        // The fetched key wins; until a token response arrives the test or production default is
        // returned.
        return !TextUtils.isEmpty(accessKey) ? accessKey : getDefaultAccessKey();
    }

    public String getDefaultAccessKey() {
        return testMode ? "YOUR_TEST_ACCESS_KEY" : "YOUR_ACCESS_KEY";
    }

    public String getDefaultSecretKey() {
        return testMode ? "YOUR_TEST_SECRET_KEY"
                : "YOUR_SECRET_KEY";
    }

    public String getSecretKey() {
        return !TextUtils.isEmpty(secretKey) ? secretKey : getDefaultSecretKey();
    }

    public String getDomain() {
        return domain;
    }
}
