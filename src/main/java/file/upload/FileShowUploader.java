/*
 * Turns uploaded file names into viewable URLs and delivers the result through an RxJava
 * Observable. Any operations given are converted and stored on the upload params first.
 * dispatchUpload then uses the gray model flags and the form of the first file name to choose
 * between building URLs locally through UploadUtils and an OkHttp GET to the show endpoint. Both
 * routes end in a StringMapCallback. A map of file name to URL is split into success and failure
 * models, and an error message is wrapped in a handler. Either way the emitter gets one handler
 * followed by completion.
 */
package file.upload;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torsavex.awesome.file.upload2.common.FilePrefixNameEnum;
import com.torsavex.awesome.file.upload2.model.GZFileShowConfigModel;
import com.torsavex.awesome.file.upload2.model.GZFileShowHandler;
import com.torsavex.awesome.file.upload2.model.GZShowFileModel;
import com.torsavex.awesome.file.upload2.model.GrayModel;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;
import com.torsavex.awesome.file.upload2.network.UploadRequestV2;

import common.CollectionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import upload.callback.StringMapCallback;

import uploadutil.UploadUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import aldatro.TechLogger;
import aldatro.TechLoggerFactory;
import aldatro.UploadApi;

public class FileShowUploader implements UploadApi {
    public Observable<GZFileShowHandler> getAddressableUrlObservable(final UploadParamsV2 uploadParamsV2, final List<String> fileNames, final List<Map<String, Object>> operations, final GrayModel grayModel) {
        // Nothing runs until subscription, and Observable.create runs the lambda again for each
        // subscriber, so each subscriber triggers its own lookup.
        return Observable.create(emitter -> getAddressableUrl2(fileNames, operations, uploadParamsV2, grayModel, emitter));
    }

    private void getAddressableUrl2(List fileNames, List operations, final UploadParamsV2 uploadParamsV2, final GrayModel grayModel, final ObservableEmitter<GZFileShowHandler> emitter) throws Exception {
        // The first entry returned by filterInvalidFileNames is what convertOperations receives,
        // together with the params' private flag.
        String invalidFileName = (String)UploadUtils.filterInvalidFileNames(fileNames).get(0);
        // The converted operation is stored on the params, so the log line and every dispatch
        // route below read it back through getOperation. With no operations, the params keep
        // whatever operation they already held.
        if (!CollectionUtils.isListEmpty(operations)) {
            uploadParamsV2.setOperation(UploadUtils.convertOperations(operations, invalidFileName, uploadParamsV2.isPrivate()));
        }

        this.getLogger().info(String.format("[getAddressableUrl()] operations:%s, covert-operations:%s", operations, uploadParamsV2.getOperation()));
        this.dispatchUpload(grayModel, uploadParamsV2, fileNames, new StringMapCallback() {
            public void onResult(Map<String, String> resultMap) {
                List<GZShowFileModel> successArray = new ArrayList();
                List<GZShowFileModel> failureArray = new ArrayList();
                GZFileShowHandler uploadHandle = new GZFileShowHandler();
                Iterator iterator = resultMap.keySet().iterator();

                while(iterator.hasNext()) {
                    String key = (String)iterator.next();
                    String checkedFileName = FilePrefixNameEnum.checkPrefixName(key);
                    String url = resultMap.get(key);
                    // Each key is a file name. A null or empty URL files that name under failures
                    // with a message, and any other URL counts as a success.
                    if (TextUtils.isEmpty(url)) {
                        failureArray.add(FileShowUploader.this.buildShowFileModel(uploadParamsV2, key, url, checkedFileName, "fileUrl is nullOrEmpty", grayModel));
                    } else {
                        successArray.add(FileShowUploader.this.buildShowFileModel(uploadParamsV2, key, url, checkedFileName, "", grayModel));
                    }
                }

                uploadHandle.setSuccessArray(successArray);
                uploadHandle.setFailureArray(failureArray);
                uploadHandle.setGzFileShowConfigModel(new GZFileShowConfigModel(uploadParamsV2));
                // onNext followed by onComplete makes this a single-item stream.
                emitter.onNext(uploadHandle);
                emitter.onComplete();
            }

            public void onError(String errorMsg) {
                // Errors also arrive as an item rather than through onError, so subscribers must
                // inspect the handler to tell failure from success.
                emitter.onNext(new GZFileShowHandler(errorMsg));
                emitter.onComplete();
            }
        });
    }

    /**
     * The gray model is checked first and wins over the name. With migrated set, a migrated-style
     * first name builds migrated URLs locally and any other name goes remote. With uploadToBos
     * set, the name picks Bos, migrated or remote. Without either flag, local-url names build
     * locally. Names matching none of the remote, remote-only, server-signed or server-resolved
     * forms try Bos, then migrated, then remote. Everything else goes remote. Only the first name
     * is inspected, so a mixed list follows that name's route.
     */
    private void dispatchUpload(GrayModel grayModel, UploadParamsV2 uploadParamsV2, List<String> fileNames, StringMapCallback callback) {
        // A missing https flag defaults to "0" for the locally built URLs, while requestRemoteUrl
        // sends the raw value.
        String renoteUrlHttps = TextUtils.isEmpty(uploadParamsV2.getHttps()) ? "0" : uploadParamsV2.getHttps();
        String firstFileName = fileNames.get(0);
        // If both flags are set, isMigrated is checked first and takes precedence over
        // isUploadToBos.
        if (grayModel != null && grayModel.isMigrated()) {
            if (!UploadUtils.isMigratedFileName(firstFileName)) {
                this.requestRemoteUrl(uploadParamsV2, fileNames, callback);
            } else {
                callback.onResult(UploadUtils.buildMigratedUrls(uploadParamsV2, fileNames, renoteUrlHttps));
            }
        } else if (grayModel != null && grayModel.isUploadToBos()) {
            if (UploadUtils.isBosFileName(firstFileName)) {
                callback.onResult(UploadUtils.buildBosUrls(uploadParamsV2.getOperation(), fileNames, renoteUrlHttps));
            } else if (UploadUtils.isMigratedFileName(firstFileName)) {
                callback.onResult(UploadUtils.buildMigratedUrls(uploadParamsV2, fileNames, renoteUrlHttps));
            } else {
                this.requestRemoteUrl(uploadParamsV2, fileNames, callback);
            }
        } else if (UploadUtils.isLocalUrlFileName(firstFileName)) {
            callback.onResult(UploadUtils.buildLocalUrls(uploadParamsV2.getOperation(), fileNames, renoteUrlHttps));
        } else if (!UploadUtils.isRemoteFileName(firstFileName) && !UploadUtils.isRemoteOnlyFileName(firstFileName) && !UploadUtils.isServerSignedFileName(firstFileName) && !UploadUtils.isServerResolvedFileName(firstFileName)) {
            if (UploadUtils.isBosFileName(firstFileName)) {
                callback.onResult(UploadUtils.buildBosUrls(uploadParamsV2.getOperation(), fileNames, renoteUrlHttps));
            } else if (UploadUtils.isMigratedFileName(firstFileName)) {
                callback.onResult(UploadUtils.buildMigratedUrls(uploadParamsV2, fileNames, renoteUrlHttps));
            } else {
                this.requestRemoteUrl(uploadParamsV2, fileNames, callback);
            }
        } else {
            this.requestRemoteUrl(uploadParamsV2, fileNames, callback);
        }

    }

    /**
     * Appends each name and a comma, then drops the last character, so ["a", "b"] gives "a,b". It
     * expects at least one name.
     */
    private String joinFileNames(List<String> fileNames) {
        StringBuilder files = new StringBuilder();
        Iterator iterator = fileNames.iterator();

        while(iterator.hasNext()) {
            String name = (String)iterator.next();
            files.append(name);
            files.append(",");
        }

        return files.substring(0, files.length() - 1);
    }

    private GZShowFileModel buildShowFileModel(UploadParamsV2 uploadParamsV2, String fileName, String url, String prefixName, String msg, GrayModel grayModel) {
        // https counts as on only for exactly "1". Without a gray model, the migrated and Bos
        // flags are false.
        return new GZShowFileModel(fileName, prefixName, url, "1".equals(uploadParamsV2.getHttps()), msg, grayModel != null && grayModel.isMigrated(), grayModel != null && grayModel.isUploadToBos());
    }

    private void requestRemoteUrl(final UploadParamsV2 uploadParamsV2, List<String> fileNames, final StringMapCallback callback) {
        // Query parameters are split into a common group (login type, app id, joined files) and an
        // upload group. Both go to buildUrl with the SHOW_V2 path. The GET carries the params'
        // cookie and runs asynchronously on the shared client.
        String files = this.joinFileNames(fileNames);
        Map<String, String> commonParams = new HashMap();
        Map<String, String> uploadParams = new HashMap();
        commonParams.put("login_type", String.valueOf(uploadParamsV2.getLoginType()));
        commonParams.put("app_id", uploadParamsV2.getBizId());
        commonParams.put("files", files);
        uploadParams.put("operation", UploadUtils.encodeOperation(uploadParamsV2.getOperation()));
        uploadParams.put("expire", String.valueOf(uploadParamsV2.getExpire()));
        uploadParams.put("redirect", uploadParamsV2.getRedirect());
        uploadParams.put("https", uploadParamsV2.getHttps());
        uploadParams.put("signature", uploadParamsV2.getSignature());
        uploadParams.put("appKey", uploadParamsV2.getAppKey());
        String appendCommonParameter = UploadRequestV2.buildUrl(UploadRequestV2.getInstance().getBaseUrl() + UploadRequestV2.URL_PATH.SHOW_V2.path, commonParams, uploadParams);
        Request request = (new Request.Builder()).url(appendCommonParameter).header("cookie", uploadParamsV2.getCookie()).get().build();
        UploadRequestV2.getInstance().getClient().newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                callback.onError(String.format("[requestRemoteUrl-onFailure] error:%s", Log.getStackTraceString(e)));
            }

            public void onResponse(Call call, Response response) {
                try {
                    // Success needs a 200 status and a body. The code is compared as text, so a
                    // numeric 200 and the string "200" both pass.
                    if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                        Map<String, Object> jsonMap = (Map)JSON.parseObject(JSON.parseObject(response.body().string()).toJSONString(), new TypeReference<Map<String, Object>>() {
                        });
                        if (String.valueOf(jsonMap.get("code")).equals("200")) {
                            // The data field is turned to text with String.valueOf and parsed as a
                            // map of file name to URL, which onResult then splits.
                            Map<String, String> data = (Map)JSON.parseObject(String.valueOf(jsonMap.get("data")), new TypeReference<Map<String, String>>() {
                            });
                            callback.onResult(data);
                        } else {
                            callback.onError(String.format("[requestRemoteUrl] bizError bizCode:%s", jsonMap.get("code")));
                        }
                    } else {
                        callback.onError(String.format("[requestRemoteUrl] httpError message:%s", TextUtils.isEmpty(response.message()) ? "unknown" : response.message()));
                    }
                } catch (Exception e) {
                    // Parse or read failures become an onError message holding the stack trace
                    // instead of escaping the OkHttp callback.
                    callback.onError(String.format("[requestRemoteUrl-catch] error: %s", Log.getStackTraceString(e)));
                } finally {
                    if (response.body() != null) {
                        // The body is closed on every path through the try, including the error
                        // paths.
                        response.body().close();
                    }
                }

            }
        });
    }

    public TechLogger getLogger() {
        // The logger is looked up on every call rather than held in a field.
        return TechLoggerFactory.getLogger(this);
    }
}
