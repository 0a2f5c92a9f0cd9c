/*
 * Carries a web-view bridge upload request from its parameters to its reply. setParams fills a
 * shared UploadParamsV2.Builder from a JSON string or object, or from UploadConfig defaults, and
 * records the reply format and display options. upload must follow it: it hands the built
 * parameters to the GzFileUploader singleton, shows a progress dialog that the progress listener
 * updates, and keeps the activity weakly. The inner UploadResponder then dismisses the dialog and
 * answers the bridge callback with JSON built from the helper's fields. registerReporter
 * separately adds channel identifiers to each upload record and reports it.
 */
package app.diagnostics;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.torsavex.awesome.file.upload2.model.GZFileShowHandler;
import com.torsavex.awesome.file.upload2.model.GZShowFileModel;
import com.torsavex.awesome.file.upload2.model.GzUploadResultModel;
import com.torsavex.awesome.file.upload2.model.UploadParamsV2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.channel.ChannelStore;
import apm.monitor.MonitorDelegate;
import app.util.LogUtil;
import common.CollectionUtils;
import login.UserSession;
import upload.GzFileUploader;
import upload.callback.GzFileShowCallback;
import upload.callback.GzUploadResultCallback;
import upload.callback.ProgressListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

public class UploadHelper {
    /**
     * Null until setParams runs, and null again after a parse failure; upload refuses to start
     * while it is null. upload and onResults both build from this same instance.
     */
    public UploadParamsV2.Builder builder;
    private ProgressDialog progressDialog;
    /**
     * Taken from the "needShow" key. When true, onResults swaps file identifiers for display URLs
     * before it replies.
     */
    public boolean showFileList;
    /**
     * Chooses the reply shape in sendSuccess: 1 gives a list of files, 2 gives a file key with
     * size and name, and any other value gives a single file with size, name and extension. Only
     * values other than 1 record fileName and fileSizeKb.
     */
    public int fileType = 0;
    /**
     * Set from the "fileType" key of the params, which is an extension string rather than the
     * numeric fileType. successFileResult overwrites it when the returned value ends in a dotted
     * segment.
     */
    public String fileExtension;
    private boolean uploading = false;
    /**
     * Size in kilobytes of the last successful result whose local file exists, for example 1536
     * bytes gives 1.5.
     */
    private float fileSizeKb = 0.0f;
    /**
     * Last path segment of the first file passed to upload, for example "/sdcard/pics/a.jpg" gives
     * "a.jpg". It is not reset between uploads.
     */
    private String fileName = "";
    /**
     * Weak, so a pending upload does not keep the activity alive. upload sets it, and the progress
     * and dismiss paths read it.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Passed to the uploader through setGrayInfo in upload. Each (total, current) report re-shows
     * the dialog with a counter.
     */
    private ProgressListener progressListener = (total, current) -> onUploadProgress(total, current);

    private void onUploadProgress(int total, int current) {
        showUploadProgress(this.activityRef.get(), total, current);
    }

    /**
     * Installs a listener on the shared uploader that passes each upload record map to
     * reportUploadRecord.
     */
    public static void registerReporter() {
        GzFileUploader.getInstance().setListener(map -> reportUploadRecord(map));
    }

    /**
     * Mutates the given map by adding guid, smId and oaid from the current channel, then reports
     * it as "file_upload_record" stamped with the current time. Any exception from the channel
     * lookup, the map or the report drops the record.
     */
    private static void reportUploadRecord(Map map) {
        try {
            ChannelStore.ChannelManager companion = ChannelStore.ChannelManager;
            map.put("guid", companion.getChannel().getGuid());
            map.put("smId", companion.getChannel().getSmId());
            map.put("oaid", companion.getChannel().getOaId());
            MonitorDelegate.reportEvent("file_upload_record", System.currentTimeMillis(), map);
        } catch (Exception unused) {
            // Reporting is best-effort
        }
    }

    /**
     * Each call replaces the builder. If a String is not valid JSON, the exception is logged and
     * the builder is cleared, so a later upload fails before starting.
     */
    public void setParams(Object obj, int fileType) {
        this.fileType = fileType;
        // A fresh builder is made before parsing, so no setting from an earlier call carries over.
        this.builder = new UploadParamsV2.Builder();
        try {
            // Null when obj is neither a String nor a JSONObject, including a null obj, and that
            // case selects the defaults.
            JSONObject parseParams = parseParams(obj);
            if (parseParams != null) {
                applyParams(parseParams, this.builder, fileType);
            } else {
                applyDefaults(this.builder, fileType);
            }
        } catch (Exception e) {
            LogUtil.debug("UploadHelper", e.getMessage());
            this.builder = null;
        }
    }

    /**
     * A String is parsed and may throw JSONException. A JSONObject is returned as the same
     * instance, and any other type yields null.
     */
    public static JSONObject parseParams(Object obj) throws JSONException {
        if (obj instanceof String) {
            return new JSONObject((String) obj);
        }
        if (obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        return null;
    }

    /**
     * Defaults use UploadConfig for bizId, loginType and token, with https "1", public, compressed
     * and an expiry of 600. It also resets showFileList and fileExtension so values from an
     * earlier setParams do not linger.
     */
    private void applyDefaults(UploadParamsV2.Builder builder, int fileType) {
        builder.bizId(UploadConfig.getBizId()).loginType(UploadConfig.getLoginType()).token(UploadConfig.getToken()).fileType(fileType).https("1").isPrivate(false).compressed(true).expire(600);
        this.showFileList = false;
        this.fileExtension = "";
    }

    /**
     * Each missing key falls back to a default. bizId and loginType fall back to UploadConfig, but
     * token falls back to the logged-in session's token. The boolean isHttps maps to "1" or "0".
     * For example, {"isHttps":false,"needShow":true,"fileType":"pdf"} gives https "0",
     * showFileList true and fileExtension "pdf", with everything else at its default.
     */
    private void applyParams(JSONObject jSONObject, UploadParamsV2.Builder builder, int fileType) {
        builder.bizId(jSONObject.optString("bizId", UploadConfig.getBizId())).loginType(jSONObject.optInt("loginType", UploadConfig.getLoginType())).token(jSONObject.optString("token", UserSession.getToken())).fileType(fileType).https(jSONObject.optBoolean("isHttps", true) ? "1" : "0").isPrivate(jSONObject.optBoolean("isPrivate", false)).compressed(jSONObject.optBoolean("compressed", true)).expire(jSONObject.optInt("expire", 600));
        this.showFileList = jSONObject.optBoolean("needShow", false);
        this.fileExtension = jSONObject.optString("fileType", "");
    }

    public void upload(Activity activity, List<String> list, UploadResponder responder) {
        UploadParamsV2.Builder builder = this.builder;
        // A missing builder or an empty file list sends a failure reply straight away, without
        // showing a dialog or starting anything.
        if (builder == null || CollectionUtils.isListEmpty(list)) {
            responder.sendFailure("上传失败，请检查传参");
            return;
        }
        // The names are stored on the shared builder, so the later build() in onResults carries
        // them too.
        builder.fileNames(list);
        if (!this.uploading) {
            // The activity is kept for the responder's dismiss calls and for progress updates,
            // which arrive without an activity.
            this.activityRef = new WeakReference<>(activity);
            showProgressAsync(activity, "上传中", false);
        }
        try {
            if (this.fileType != 1) {
                // With no separator the whole entry is used as the name. A null first entry throws
                // here, is swallowed, and leaves the previous fileName in place.
                int lastIndexOf = list.get(0).lastIndexOf(File.separator);
                if (lastIndexOf == -1) {
                    this.fileName = list.get(0);
                } else {
                    this.fileName = list.get(0).substring(lastIndexOf + 1);
                }
            }
        } catch (Exception unused) {
        }
        // Parameters are built from the builder as it stands now. The responder receives the
        // result, and progressListener receives progress.
        GzFileUploader.getInstance().startUpload(new GzFileUploader.UploadRequest.UploadRequestBuilder(activity, this.builder.build(), responder).setGrayInfo(this.progressListener).build());
    }

    /**
     * Inner class that reads and writes the enclosing helper's state. Each send method does
     * nothing when the bridge callback is null.
     */
    public class UploadResponder implements GzUploadResultCallback {
        private WVJBWebViewClient.WVJBResponseCallback callback;

        /**
         * Handled as a failure whatever the lists and code hold: the dialog is dismissed and the
         * message is returned to the bridge.
         */
        @Override
        public void onUploaded(List<GzUploadResultModel> successList, List<GzUploadResultModel> failList, int code, String message) {
            UploadHelper.this.dismissProgressAsync(UploadHelper.this.activityRef.get());
            sendFailure(message);
        }

        @Override
        public void onResults(List<GzUploadResultModel> successList) {
            // Identifiers are kept in success order. This list is reused below to hold URLs when
            // showFileList is set.
            final List<String> fileIds = new ArrayList<>();
            for (GzUploadResultModel gzUploadResultModel : successList) {
                File file = gzUploadResultModel.file;
                // fileSizeKb is overwritten for each existing file, so the last one wins.
                if (file != null && file.exists() && UploadHelper.this.fileType != 1) {
                    UploadHelper.this.fileSizeKb = (gzUploadResultModel.file.length() * 1.0f) / 1024.0f;
                }
                fileIds.add(gzUploadResultModel.fileIdentifier);
            }
            if (UploadHelper.this.showFileList) {
                // The reply waits for this callback, which supplies display URLs for the
                // identifiers using a fresh build of the same parameters.
                GzFileUploader.getInstance().showFileList(UploadHelper.this.builder.build(), fileIds, null, new GzFileShowCallback() {
                    @Override
                    public void onFileShow(GZFileShowHandler handler) {
                        // The identifier list is cleared and refilled with URLs. An empty success
                        // array is answered as a cancel rather than a failure.
                        fileIds.clear();
                        UploadHelper.this.dismissProgressAsync(UploadHelper.this.activityRef.get());
                        List<GZShowFileModel> successArray = handler.getSuccessArray();
                        if (CollectionUtils.isListEmpty(successArray)) {
                            sendCancel();
                            return;
                        }
                        for (GZShowFileModel gZShowFileModel : successArray) {
                            fileIds.add(gZShowFileModel.getFileUrl());
                        }
                        sendSuccess(fileIds);
                    }

                    @Override
                    public void onError(String msg) {
                        UploadHelper.this.dismissProgressAsync(UploadHelper.this.activityRef.get());
                        sendFailure(msg);
                    }
                });
                // Returning here stops the direct reply below, so the bridge is answered only
                // once.
                return;
            }
            UploadHelper.this.dismissProgressAsync(UploadHelper.this.activityRef.get());
            sendSuccess(fileIds);
        }

        /**
         * Sends every entry when fileType is 1. Otherwise only the first entry is sent, together
         * with the size and name recorded earlier.
         */
        void sendSuccess(List<String> list) {
            WVJBWebViewClient.WVJBResponseCallback wVJBResponseCallback = this.callback;
            if (wVJBResponseCallback != null) {
                if (UploadHelper.this.fileType == 1) {
                    this.callback.callback(UploadHelper.this.successFilesResult(list));
                } else if (UploadHelper.this.fileType == 2) {
                    this.callback.callback(UploadHelper.this.successFileKeyResult(list.get(0), UploadHelper.this.fileSizeKb));
                } else {
                    wVJBResponseCallback.callback(UploadHelper.this.successFileResult(list.get(0), UploadHelper.this.fileSizeKb));
                }
            }
        }

        /**
         * Wraps the message in failureResult, which uses code -32002.
         */
        void sendFailure(String message) {
            WVJBWebViewClient.WVJBResponseCallback wVJBResponseCallback = this.callback;
            if (wVJBResponseCallback != null) {
                wVJBResponseCallback.callback(UploadHelper.this.failureResult(message));
            }
        }

        /**
         * Sends cancelResult, which uses code -32001.
         */
        void sendCancel() {
            WVJBWebViewClient.WVJBResponseCallback wVJBResponseCallback = this.callback;
            if (wVJBResponseCallback != null) {
                wVJBResponseCallback.callback(UploadHelper.this.cancelResult());
            }
        }

        /**
         * A null callback is accepted and turns every reply into a no-op.
         */
        public UploadResponder(WVJBWebViewClient.WVJBResponseCallback wVJBResponseCallback) {
            this.callback = wVJBResponseCallback;
        }
    }

    /**
     * Posts to the activity's UI thread because the dialog must be touched there, so this may be
     * called from any thread.
     */
    public void showProgressAsync(Activity activity, final String message, final boolean cancelable) {
        activity.runOnUiThread(() -> showProgressOnUiThread(activity, message, cancelable));
    }

    private void showProgressOnUiThread(Activity activity, String message, boolean cancelable) {
        showProgressDialog(activity, message, cancelable);
    }

    public void dismissProgressAsync(final Activity activity) {
        activity.runOnUiThread(() -> dismissProgressOnUiThread(activity));
    }

    private void dismissProgressOnUiThread(Activity activity) {
        dismissProgressDialog(activity);
    }

    /**
     * Reuses a single dialog, so each progress update only changes the message of the dialog
     * already on screen. An empty message keeps the previous text, and a null or finishing
     * activity shows nothing.
     */
    public void showProgressDialog(Activity activity, String message, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(activity);
        }
        if (!TextUtils.isEmpty(message)) {
            this.progressDialog.setMessage(message);
        }
        this.progressDialog.setCancelable(cancelable);
        this.progressDialog.show();
    }

    public void dismissProgressDialog(Activity activity) {
        Dialog dialog = this.progressDialog;
        // A hidden dialog, or one whose activity is finishing, is not dismissed, but the field is
        // still cleared so the next show builds a dialog for the activity passed then.
        if (dialog == null) {
            return;
        }
        if (!activity.isFinishing() && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * For example, current 2 and total 5 give a message ending in "2 / 5".
     */
    public void showUploadProgress(Activity activity, int total, int current) {
        showProgressAsync(activity, "上传中：" + current + " / " + total, false);
    }

    /**
     * Put with a string key and an int or string value is not expected to throw. Any JSONException
     * is rethrown unchecked, as in the other result builders.
     */
    public JSONObject cancelResult() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("code", -32001);
            jSONObject.put("message", "取消上传");
            return jSONObject;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public JSONObject failureResult(String msg) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("code", -32002);
            jSONObject.put("message", msg);
            return jSONObject;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reply shape is {code 0, message, data:{file, size, fileName, fileType}}. data is attached
     * before it is filled, and the later puts still show because the object is stored by
     * reference. This call also updates the fileExtension field.
     */
    public JSONObject successFileResult(String file, float size) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("code", 0);
            jSONObject.put("message", "上传成功");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject.put("data", jSONObject2);
            jSONObject2.put("file", file);
            jSONObject2.put("size", size);
            jSONObject2.put("fileName", this.fileName);
            // The extension is everything after the first dot of the last path segment, so
            // "http://host.com/b.tar.gz" gives "tar.gz". A value without a dot there keeps the
            // extension from setParams.
            String lastSegment = TextUtils.isEmpty(file) ? "" : file.substring(file.lastIndexOf('/') + 1);
            if (lastSegment.contains(".")) {
                this.fileExtension = lastSegment.substring(lastSegment.indexOf(".") + 1);
            }
            jSONObject2.put("fileType", this.fileExtension);
            return jSONObject;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * data.files holds every entry in list order, with no size or name.
     */
    public JSONObject successFilesResult(List<String> list) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("code", 0);
            jSONObject.put("message", "上传成功");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject.put("data", jSONObject2);
            jSONObject2.put("files", new JSONArray(list));
            return jSONObject;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike successFileResult, size is put on the top-level object, next to code, rather than
     * inside data.
     */
    public JSONObject successFileKeyResult(String key, float size) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("code", 0);
            jSONObject.put("message", "上传成功");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject.put("data", jSONObject2);
            jSONObject.put("size", size);
            jSONObject2.put("fileKey", key);
            jSONObject2.put("fileName", this.fileName);
            return jSONObject;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
