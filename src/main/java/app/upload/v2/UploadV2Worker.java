/*
 * Uploads local files to storage in two stages. First, requestSign asks the sign endpoint for
 * per-file upload credentials; it does this asynchronously through the shared OkHttp client.
 * Second, uploadFiles takes an UploadSignsV2, the type requestSign delivers on success, and sends
 * each file by PUT or multipart POST, blocking on each request. uploadFiles pairs each path with
 * its entry by file name, uploads the pairs one after another, optionally confirms each success
 * through notifyUploadSuccess, and reports outcomes to MonitorReporter through the fill* builder
 * helpers. Because uploadFiles calls execute() on the calling thread, it has to run off the
 * Android main thread.
 */
package app.upload.v2;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torsavex.awesome.file.upload2.model.GrayModel;
import com.torsavex.awesome.file.upload2.model.GzUploadResultModel;
import com.torsavex.awesome.file.upload2.model.MonitorContext;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;
import com.torsavex.awesome.file.upload2.model.UploadSignsV2;
import com.torsavex.awesome.file.upload2.network.UploadFileService;
import com.torsavex.awesome.file.upload2.network.UploadRequestV2;

import common.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import monitor.MonitorReporter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import aldatro.UploadApi;
import upload.callback.GzUploadResultCallback;
import upload.callback.ProgressListener;
import upload.callback.UploadSignInfo;
import upload.callback.UploadSignsCallback;

/**
 * Keeps no per-upload state in fields; every list and result lives in local variables of each
 * call, so one instance can serve several uploads.
 */
public class UploadV2Worker implements UploadApi {
    /**
     * Media type given to file parts in addFileField; PUT bodies use application/octet-stream from
     * buildRequestBody instead.
     */
    public static final MediaType EMPTY_MEDIA_TYPE = MediaType.parse("");

    /**
     * Builds a GET request whose query comes from the two maps handed to buildUrl, sends it with
     * the login cookie and returns at once. The outcome arrives later on the callback from
     * OkHttp's dispatcher thread, so callers that update UI must switch threads.
     */
    public void requestSign(final UploadParamsV2 param, final UploadSignsCallback callback) {
        Map<String, String> paramsMap = new HashMap<>();
        Map<String, String> extraParamsMap = new HashMap<>();

        paramsMap.put("login_type", String.valueOf(param.getLoginType()));
        paramsMap.put("private", param.getPrivate());
        paramsMap.put("app_id", param.getBizId());
        // All file names go in one string, so one sign request covers the whole batch; uploadFiles
        // later looks entries up by file name.
        paramsMap.put("file_names", param.getSignFileString());
        paramsMap.put("cover", param.getCover());

        extraParamsMap.put("expire", String.valueOf(param.getExpire()));
        extraParamsMap.put("persistent_ops", param.getPersistentOps());
        extraParamsMap.put("persistent_notify_url", param.getPersistentNotifyUrl());
        extraParamsMap.put("channel", param.getChannel());
        extraParamsMap.put("token", param.getToken());
        String postUrl = UploadRequestV2.buildUrl(
                UploadRequestV2.getInstance().getBaseUrl() + UploadRequestV2.URL_PATH.SIGN_V2.path,
                paramsMap, extraParamsMap);
        // 创建一个Request
        Request request = new Request.Builder()
                .url(postUrl)
                .header("cookie", param.getCookie())
                .get()
                .build();
        UploadRequestV2.getInstance().getClient()
                .newCall(request)
                .enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network-level failures such as no connection or a timeout map to
                        // -4000006, the same code used below for a non-200 business code.
                        callback.onFailure(-4000006,
                                String.format("[signV2()-onFailure] error:%s", e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        try {
                            // Only an HTTP 200 with a body is parsed; any other status goes to the
                            // else branch with -4000004.
                            if (response.isSuccessful() && response.code() == 200 && response.body() != null) {
                                JSON jo = JSON.parseObject(response.body().string());
                                // The parsed JSON is re-serialized and read back as a plain map,
                                // so code and data can be fetched by key whatever their JSON type.
                                Map<String, Object> objectMap = JSON.parseObject(
                                        jo.toJSONString(),
                                        new TypeReference<Map<String, Object>>() {
                                        }
                                );
                                // The business code is compared through its string form, so 200
                                // and "200" both pass; a missing code becomes "null", fails
                                // Integer.valueOf and lands in the catch with -4000002.
                                if (Integer.valueOf(String.valueOf(objectMap.get("code")))
                                        .equals(200)) {
                                    // The data value is turned back into text with String.valueOf
                                    // and then parsed into UploadSignsV2.
                                    UploadSignsV2 signs = JSON.parseObject(
                                            String.valueOf(objectMap.get("data")),
                                            UploadSignsV2.class);
                                    // A 200 reply without per-file entries still counts as
                                    // failure, since uploadFiles could not match any file against
                                    // an empty paramsDict.
                                    if (CollectionUtils.isMapEmpty(signs.paramsDict)) {
                                        callback.onFailure(-4000004,
                                                String.format("[signV2()] paramsDict is empty, sign:%s", signs));
                                        return;
                                    }
                                    callback.onSuccess(signs);
                                } else {
                                    callback.onFailure(-4000006,
                                            String.format("[signV2()] bizCode:%s, jo:%s", objectMap.get("code"), jo));
                                }
                            } else {
                                // The body is not read on this path, so closing it here frees the
                                // connection; the status code stays readable for the message.
                                response.close();
                                callback.onFailure(-4000004,
                                        String.format("[signV2()] httpCode:%s", response.code()));
                            }
                        } catch (Exception e) {
                            // Parsing errors, such as malformed JSON or a non-numeric code, end
                            // here with -4000002.
                            callback.onFailure(-4000002,
                                    String.format("[signV2()-catch] error:%s", e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Runs synchronously: every HTTP call inside uses execute(), and the result is delivered
     * through the callback before the method returns.
     */
    public void uploadFiles(final UploadParamsV2 param,
                            UploadSignsV2 sign,
                            GrayModel grayUploadToBosModel,
                            final ProgressListener listener,
                            final GzUploadResultCallback callback) {

        // 1 获取 file list, 如果大小不一致, 直接回调错误
        List<UploadItem> uploadItems = new ArrayList<>();
        // Each path is matched to its sign entry by the name getFileName derives from it; paths
        // with no entry are dropped here and caught by the size check below.
        for (String filePath : param.getFileNames()) {
            String fileName = UploadParamsV2.getFileName(filePath);
            UploadSignsV2.AvatarPngEntry entry = sign.paramsDict.get(fileName);
            if (entry != null) {
                uploadItems.add(new UploadItem(filePath, entry));
            }
        }
        // Any unmatched file cancels the whole batch before anything is sent: for example, 3 paths
        // with only 2 matching entries give 2 items against 3 names, so onUploaded gets null lists
        // and -4000004.
        if (param.getFileNames() == null
                || uploadItems.isEmpty() || uploadItems.size() != param.getFileNames().size()) {
            String msg = "[uploadV2()] mSignsIsNull or localFileIsNull or sizeNotSame.";
            callback.onUploaded(null, null,
                    -4000004, msg);

            // Monitor events are built through a builder lambda; the fill* helpers below decide
            // which fields each kind of event carries.
            MonitorContext monitorContext = MonitorContext.Companion.build(
                    builder -> fillMissingSignsError(param, builder));
            MonitorReporter.report(param, monitorContext);
            return;
        }

        // 2 准备上传
        UploadResultSync synResult = null;
        List<GzUploadResultModel> uploadSuccessList = new ArrayList<>();
        List<GzUploadResultModel> uploadFailureList = new ArrayList<>();
        List<FailureItem> failureItems = new ArrayList<>();
        // Fixed total passed to the progress listener alongside the running success count.
        int needUploadFileSize = uploadItems.size();

        for (UploadItem needUploadItem : uploadItems) {
            boolean uploadSuccess = false;
            Response<ResponseBody> upResp = null;
            // Start time of this file's attempt, used for the cost in fillResultContext.
            long start = System.currentTimeMillis();
            String failMsg = null;
            String path = UploadItem.getFilePath(needUploadItem);
            File localFile = new File(path);
            UploadSignsV2.AvatarPngEntry sEntry = UploadItem.getEntry(needUploadItem);
            // A missing or unreadable file fails only that item and is reported with -4000011; the
            // loop goes on with the rest of the batch.
            if (!localFile.canRead() || !localFile.exists()) {
                String readFailMsg = String.format("[uploadV2()] fileNotExistOrCannotRead path:%s, exists:%s, canRead:%s",
                                localFile.getAbsolutePath(), localFile.exists(), localFile.canRead());

                failureItems.add(new FailureItem(sEntry.dbKey, readFailMsg));
                uploadFailureList.add(new GzUploadResultModel(sEntry.dbKey, false, localFile));

                MonitorContext monitorContext = MonitorContext.Companion.build(
                        builder -> fillSignFailure(readFailMsg, sign, needUploadItem, param, builder));
                MonitorReporter.report(param, monitorContext);
                continue;
            }

            try {
                // 2.1 PUT 上传
                if (Objects.equals(sign.method, "PUT")) {
                    RequestBody requestBody = buildRequestBody(localFile, null);
                    upResp = UploadFileService.getInstance()
                            .putFile(sign.host, sEntry.headers, sEntry.dbKey, requestBody)
                            .execute();
                }
                // 2.2 POST 表单上传
                else if (Objects.equals(sign.method, "POST")
                        && sEntry.values != null) {
                    List<MultipartBody.Part> parts = new ArrayList<>();
                    addPostFields(sEntry, parts, localFile, null);
                    upResp = UploadFileService.getInstance()
                            .postFile(sign.host, parts)
                            .execute();
                } else {
                    failMsg = String.format("[uploadV2()] methodInvalid Or sign.valuesIsNull method:%s", sign.method);
                }
            } catch (Exception e) {
                // Any exception while building or executing the request is caught per file, with
                // its stack trace as the message, so one bad file does not stop the batch.
                failMsg = String.format("[uploadV2()-catch] error:%s", Log.getStackTraceString(e));
            }

            // 2.3 上传成功
            if (upResp != null && upResp.isSuccessful() && upResp.code() == 200) {
                // 当灰度模型不为 null, 检查是否需要上传bos
                boolean isUploadBos = grayUploadToBosModel != null && grayUploadToBosModel.isUploadToBos();
                // When the gray model asks for it, the upload is confirmed to the server by a
                // blocking call and counts as a success only if that confirmation succeeds. With a
                // null model, the storage upload alone is enough.
                if (isUploadBos) {
                    synResult = notifyUploadSuccess(param, sEntry);
                    // onFileUploaded runs after the confirmation call whatever its result, and
                    // only on this branch.
                    onFileUploaded(localFile.getPath());
                    if (synResult.isSuccess()) {
                        uploadSuccess = true;
                    } else {
                        failMsg = synResult.getMessage();
                    }
                } else {
                    uploadSuccess = true;
                }
            }
            // 上传成功, 并同步成功
            if (uploadSuccess) {
                uploadSuccessList.add(
                        new GzUploadResultModel(sEntry.dbKey, true, localFile));

                // Progress counts successes only: with 3 items where the second fails, the
                // listener sees (3, 1) and then (3, 2).
                if (listener != null) {
                    listener.onProgress(needUploadFileSize, uploadSuccessList.size());
                }
            } else {
                // failMsg can still be null here, for example after a non-200 storage response;
                // FailureItem.toString turns that into an empty message.
                failureItems.add(new FailureItem(sEntry.dbKey, failMsg));
                uploadFailureList.add(new GzUploadResultModel(sEntry.dbKey, false, localFile));
            }

            // From here the monitor message is the response's HTTP message whenever a response
            // exists, while the failure list above keeps the message captured earlier.
            if (upResp != null) {
                failMsg = upResp.message();
            }
            // 上报监控
            final boolean finalIsSuccess = uploadSuccess;
            final String finalMessage = failMsg;
            final Response<ResponseBody> finalResponse = upResp;
            MonitorContext monitorContext = MonitorContext.Companion.build(
                    builder -> fillMonitorContext(finalIsSuccess,
                            finalMessage,
                            sign, needUploadItem, start, param, localFile, finalResponse, builder)
            );
            MonitorReporter.report(param, monitorContext);
        }

        // 判断是否需要回调错误, 否则直接返回成功列表
        if (uploadSuccessList.size() != uploadItems.size()) {
            String msg = String.format("[uploadV2-failure] list:%s", failureItems);
            callback.onUploaded(uploadSuccessList, uploadFailureList, -4000003, msg);
        } else {
            callback.onResults(uploadSuccessList);
        }
    }

    /**
     * Per-file failure record whose JSON toString goes into the -4000003 message; the list's
     * toString joins these objects inside brackets.
     */
    private static final class FailureItem {
        private final String dbKey;
        private final String message;

        public FailureItem(String dbKey, String message) {
            this.dbKey = dbKey;
            this.message = message;
        }

        @Override
        public String toString() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("dbKey", dbKey);
                // A null message becomes an empty string so the message key is still present in
                // the JSON.
                jo.put("message", message == null ? "" : message);
            } catch (JSONException e) {
                // no-op
            }
            return jo.toString();
        }
    }

    /**
     * Event for a batch rejected before upload; it carries only the code, message and endpoint,
     * with no per-file data.
     */
    private static MonitorContext.MonitorContextBuilder fillMissingSignsError(final UploadParamsV2 param,
                                                                              MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(-4000004);
        builder.setErrMessage("mSignsIsNull or localFileIsNull or sizeNotSame.");
        builder.setEndPoint(param.getEndPoint());
        return builder;
    }

    /**
     * Event for a file that could not be read: carries the sign result for that path but no
     * timing, size or request id.
     */
    private static MonitorContext.MonitorContextBuilder fillSignFailure(String failMsg, UploadSignsV2 sign, UploadItem needUploadItem, UploadParamsV2 param, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(-4000011);
        builder.setErrMessage(failMsg);
        builder.setSignResult(sign, UploadItem.getFilePath(needUploadItem));
        builder.setEndPoint(param.getEndPoint());
        return builder;
    }


    public static MonitorContext.MonitorContextBuilder fillMonitorContext(boolean success, String failMsg, UploadSignsV2 sign, UploadItem needUploadItem, long start, UploadParamsV2 param, File localFile, Response response, MonitorContext.MonitorContextBuilder builder) {
        return fillResultContext(success, failMsg, sign, needUploadItem, start, param, localFile, response, builder);
    }

    /**
     * Per-upload event: code 0 on success, otherwise -4000002 whatever the cause. End is taken
     * when this method runs, so start 1000 and end 1250 give a cost of 250 ms.
     */
    private static MonitorContext.MonitorContextBuilder fillResultContext(boolean success, String failMsg, UploadSignsV2 sign, UploadItem needUploadItem, long start, UploadParamsV2 param, File localFile, Response response, MonitorContext.MonitorContextBuilder builder) {
        builder.setErrorCode(success ? 0 : -4000002);
        builder.setErrMessage(failMsg);
        builder.setSignResult(sign, UploadItem.getFilePath(needUploadItem));
        builder.setStart(start);
        builder.setEndPoint(param.getEndPoint());
        long end = System.currentTimeMillis();
        builder.setEnd(end);
        builder.setCost(end - start);
        if (localFile != null) {
            builder.setSize(localFile.length());
        }
        // The request id is set only when a storage response exists; failures before sending leave
        // it out.
        if (response != null) {
            builder.setReqId(response);
        }
        return builder;
    }

    /**
     * Form fields are sent as text/plain parts with no file name.
     */
    public static void addFormField(List<MultipartBody.Part> parts, String key, String value) {
        parts.add(MultipartBody.Part.createFormData(key,
                null, RequestBody.create(MediaType.parse("text/plain"), value)));
    }

    /**
     * File part named after the local file, so the server receives its file name.
     */
    public static void addFileField(List<MultipartBody.Part> parts, String key, File file) {
        RequestBody body = RequestBody.create(EMPTY_MEDIA_TYPE, file);
        parts.add(MultipartBody.Part.createFormData(key, file.getName(), body));
    }

    /**
     * Chooses the form layout from whichever credential is present. A non-empty access-key id
     * gives the policy/signature form with acl private; otherwise a token gives the key/token
     * form. In both, the file part is added last. If both are empty, parts stays empty.
     */
    public void addPostFields(UploadSignsV2.AvatarPngEntry sEntry, List<MultipartBody.Part> parts, File localFile, UploadSignInfo signInfo) {
        if (!TextUtils.isEmpty(sEntry.values.kSSAccessKeyId)) {
            addFormField(parts, "KSSAccessKeyId", sEntry.values.kSSAccessKeyId);
            addFormField(parts, "Policy", sEntry.values.policy);
            addFormField(parts, "Signature", sEntry.values.signature);
            addFormField(parts, "key", sEntry.values.key);
            addFormField(parts, "acl", "private");
            addFileField(parts, "file", localFile);
        } else if (!TextUtils.isEmpty(sEntry.values.token)) {
            addFormField(parts, "key", sEntry.values.key);
            addFormField(parts, "token", sEntry.values.token);
            addFileField(parts, "file", localFile);
        }
    }

    /**
     * PUT body streams the file as application/octet-stream.
     */
    public RequestBody buildRequestBody(File file, UploadSignInfo signInfo) {
        return RequestBody.create(MediaType.parse("application/octet-stream"), file);
    }

    /**
     * Blocking POST to the upload-callback endpoint for one dbKey; all parameters travel in the
     * URL. Every outcome, including exceptions, comes back as an UploadResultSync rather than a
     * throw.
     */
    private UploadResultSync notifyUploadSuccess(final UploadParamsV2 params, UploadSignsV2.AvatarPngEntry sEntry) {
        UploadResultSync result = new UploadResultSync();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("login_type", String.valueOf(params.getLoginType()));
        paramsMap.put("token", params.getToken());
        paramsMap.put("appKey", params.getAppKey());
        paramsMap.put("signature", params.getSignature());
        paramsMap.put("app_id", String.valueOf(params.getBizId()));
        paramsMap.put("key", sEntry.dbKey);
        String postUrl = UploadRequestV2.buildUrl(
                UploadRequestV2.getInstance().getBaseUrl() + UploadRequestV2.URL_PATH.UPLOAD_CALLBACK.path,
                        paramsMap);
        // The body is empty; the POST carries nothing beyond the URL query.
        RequestBody requestBody = RequestBody.create(null, "");
        Request request = new Request.Builder()
                .url(postUrl)
                .post(requestBody)
                .header("cookie", params.getCookie())
                .build();

        try {
            okhttp3.Response okResponse = UploadRequestV2.getInstance().getClient()
                    .newCall(request)
                    .execute();
            if (okResponse.isSuccessful() && okResponse.code() == 200
                    && okResponse.body() != null) {
                JSON jo = JSON.parseObject(okResponse.body().string());
                Map<String, Object> objectMap = JSON.parseObject(jo.toJSONString(),
                        new TypeReference<Map<String, Object>>() {
                        });
                // Only a code whose text is exactly 200 succeeds; a missing code throws inside the
                // try and becomes a failure with the stack trace.
                if ("200".equals(objectMap.get("code").toString())) {
                    result.setSuccess(true);
                    result.setMessage("");
                } else {
                    result.setSuccess(false);
                    result.setMessage(String.format("[uploadSuccessCallBack-fail] bizCode:%s",
                            objectMap.get("code")));
                }
            } else {
                result.setSuccess(false);
                result.setMessage(String.format("[uploadSuccessCallBack-fail] httpCode(%s) Or bodyIsNull",
                        okResponse.code()));
                // Closed only on this branch; the success branch reads the body with string(),
                // which closes it.
                okResponse.close();
            }
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMessage(String.format("[uploadSuccessCallBack-catch] error:%s",
                    Log.getStackTraceString(e)));
        }
        return result;
    }

    /**
     * Result holder for notifyUploadSuccess; it starts as a failure with a null message until one
     * branch sets both.
     */
    private static class UploadResultSync {
        private boolean success = false;
        private String message;

        public UploadResultSync() {
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "UploadResultSyncModel{" +
                    "success=" + success +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Pairs a local path with its sign entry so each loop iteration has both; the static accessors
     * read the private fields.
     */
    static final class UploadItem {
        private final UploadSignsV2.AvatarPngEntry entry;
        private final String filePath;

        public UploadItem(final String filePath, UploadSignsV2.AvatarPngEntry sEntry) {
            this.filePath = filePath;
            this.entry = sEntry;
        }

        static String getFilePath(UploadItem item) {
            return item.filePath;
        }

        static UploadSignsV2.AvatarPngEntry getEntry(UploadItem item) {
            return item.entry;
        }
    }

    /**
     * Empty hook called after each confirmation call in uploadFiles; subclasses can override it,
     * and it runs on the thread that called uploadFiles.
     */
    public void onFileUploaded(String localFilePath) {
        // 上传文件成功 回调
    }
}
