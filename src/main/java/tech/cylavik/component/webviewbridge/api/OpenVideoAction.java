/*
 * Records a video with the system camera app, uploads it, and answers JavaScript with the uploaded
 * URL or an error code. asyncExecute stores the callback and launches capture into a temp .mp4
 * that is exposed through a FileProvider, using the activity given to the constructor. The host
 * must later call onSuccess, which rejects files over 20 MB and otherwise starts UploadTask. That
 * task shows a progress dialog, uploads in the background, and passes the result to handleResult,
 * which dismisses the dialog and calls back. Subclasses supply the request code, the provider
 * authority and the directory.
 */
package tech.cylavik.component.webviewbridge.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import tech.cylavik.component.uploadimage.UploadImageController;
import tech.cylavik.component.uploadimage.UploadImageController.UploadImageResult;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

public abstract class OpenVideoAction extends AsyncBaseJsAction {

    private static final String TAG = "OpenVideoAction";

    /**
     * Passed as EXTRA_VIDEO_QUALITY; it stays 1 unless the params carry "quality", and a value set
     * by one call persists into later calls that omit it.
     */
    private int mVideoQuality = 1;

    /**
     * Absolute path of the capture target; openCamera sets it and onSuccess clears it once the
     * upload starts, so each capture is uploaded at most once.
     */
    private String mCameraVideoPath;

    /**
     * Callback from the latest asyncExecute; the file-creation error, the size error and the
     * upload result are all answered through it.
     */
    private WVJBWebViewClient.WVJBResponseCallback wvjbResponseCallback;

    private boolean isPrivate = false;//上传文件是否为私有文件

    private ProgressDialog progressDialog;

    private Activity activity;

    private static final long MB_SIZE_20 = 20 * 1024 * 1024;

    /**
     * 后台上传视频的任务
     */
    private static class UploadTask extends AsyncTask<String, Void, UploadImageResult> {

        /**
         * A weak reference, so a pending task does not keep the action alive; each step does
         * nothing once the action has been collected.
         */
        private final WeakReference<OpenVideoAction> weakReference;

        public UploadTask(OpenVideoAction reference) {
            this.weakReference = new WeakReference<>(reference);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            OpenVideoAction action = weakReference.get();
            if (action != null) {
                action.showLoading();
            }
        }

        @Override
        protected UploadImageResult doInBackground(String... strings) {
            OpenVideoAction action = weakReference.get();
            if (action != null) {
                // All the given paths are uploaded as one list; onSuccess passes just the captured
                // video path, and isPrivate comes from checkParams.
                return UploadImageController.getInstance().uploadImages(Arrays.asList(strings), null, false, action.isPrivate);
            }
            return null;
        }

        @Override
        protected void onPostExecute(UploadImageResult uploadImageResult) {
            super.onPostExecute(uploadImageResult);
            OpenVideoAction action = weakReference.get();
            if (action != null) {
                action.handleResult(uploadImageResult);
            }
        }
    }

    /**
     * 创建本地文件
     * @return
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        String imageFileName = "cylavik_identification_";

        File storage = new File(getFileProviderDirectoryPath());

        // If the directory cannot be created, createTempFile throws IOException, which openCamera
        // answers with error -31002.
        if (!storage.exists()) {
            storage.mkdirs();
        }

        return File.createTempFile(imageFileName,  /* prefix */
                ".mp4",         /* suffix */
                storage      /* directory */
        );
    }

    private JSONObject getErrorJsonObject(String code, String message) {
        JSONObject errorJsonObject = new JSONObject();
        try {
            errorJsonObject.put("code", code);
            errorJsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJsonObject;
    }

    /**
     * For a URL whose last path segment is abc.mp4, key is "abc.mp4" and download_domain is the
     * text before the first occurrence of "abc.mp4"; any exception is caught, leaving only the
     * fields set so far.
     */
    private JSONObject getVideoSuccessJsonObject(final String url) {
        JSONObject totalUrlListJsonObject = new JSONObject();
        try {
            // 处理结果
            totalUrlListJsonObject.put("code", "0");
            totalUrlListJsonObject.put("url", url);

            Uri uri = Uri.parse(url);

            totalUrlListJsonObject.put("key", uri.getLastPathSegment());
            totalUrlListJsonObject.put("download_domain", url.substring(0, url.indexOf(uri.getLastPathSegment())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalUrlListJsonObject;
    }


    private void openCamera() {
        if (activity == null) {
            return;
        }

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, mVideoQuality);

        // When no app can handle video capture, nothing is launched and no reply is sent on this
        // path.
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            File photoFile =  null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Log.i(TAG, "create file error: " + getFileProviderDirectoryPath());
                wvjbResponseCallback.callback(getErrorJsonObject("-31002", "上传失败"));
            }
            Intent data = null;
            if (photoFile != null) {
                mCameraVideoPath = photoFile.getAbsolutePath();
                // The camera app writes through a content URI built with the subclass's authority,
                // so that provider must cover getFileProviderDirectoryPath.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        getFileProviderAuthority(),
                        photoFile);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                data = takeVideoIntent;
            }
            if (data != null) {
                activity.startActivityForResult(data, getRequestCode());
            }
        }
    }

    /**
     * 显示上传loading界面
     */
    private void showLoading() {
        // Created once and reused afterwards; it is indeterminate and not cancelable, so it stays
        // until handleResult or destroy dismisses it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, "提示", "正在上传请稍候...", true, false);
        }
        progressDialog.show();
    }


    /**
     * 控制该 Action 的执行
     * @param callback
     */
    @Override
    public void asyncExecute(Activity activity, WVJBWebViewClient.WVJBResponseCallback callback) {
        this.wvjbResponseCallback = callback;
        // openCamera uses the activity field set by the constructor and returns early once destroy
        // has cleared it.
        openCamera();
    }

    @Override
    public boolean checkParams(Object data) {
        // Always returns true, so any data, even a non-object, reaches asyncExecute; only the keys
        // that are present change the fields.
        if (data instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) data;
            if (jsonObject.has("quality")) {
                mVideoQuality = jsonObject.optInt("quality");
            }
            if (jsonObject.has("isPrivate")) {
                isPrivate = jsonObject.optBoolean("isPrivate", false);
            }
        }
        return true;
    }

    public void destroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        activity = null;
    }

    @Override
    public String getActionName() {
        return "openVideo";
    }


    /**
     * 处理上传结果
     * @param result
     */
    public void handleResult(UploadImageResult result) {
        // 隐藏进度条
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // 成功上传
        if (result != null  && result.resultCode == Activity.RESULT_OK) {
            String url = result.succeedUrlList.get(0);
            if (!TextUtils.isEmpty(url)) {
                wvjbResponseCallback.callback(getVideoSuccessJsonObject(url));
            } else {
                wvjbResponseCallback.callback(getErrorJsonObject("-31002", "上传失败"));
            }
        } else {
            wvjbResponseCallback.callback(getErrorJsonObject("-31002", "上传失败"));
        }
    }

    public void onSuccess(String path) {
        // path is only checked for null, and the upload uses mCameraVideoPath; a null path leaves
        // the recorded path set and uploads nothing.
        if (path == null || mCameraVideoPath == null) {
            return;
        }

        File file = new File(mCameraVideoPath);
        // 如果超过20M， 直接返回失败
        if (file.exists() && file.isFile() && file.length() > MB_SIZE_20) {
            wvjbResponseCallback.callback(getErrorJsonObject("-31001", "文件超过20M最大限制"));
            return;
        }
        UploadTask task = new UploadTask(this);
        task.execute(mCameraVideoPath);
        // Cleared after the task starts, so a repeated onSuccess for the same capture stops at the
        // null check.
        mCameraVideoPath = null;
    }

    public abstract int getClueId();
    public abstract int getBusinessId();
    public abstract int getRequestCode();
    public abstract String getFileProviderAuthority();
    public abstract String getFileProviderDirectoryPath();

    /**
     * Initializes the upload controller with the application context; a null activity throws
     * NullPointerException here.
     */
    public OpenVideoAction(Activity activity) {
        this.activity = activity;
        UploadImageController.getInstance().init(activity.getApplicationContext());
    }
}
