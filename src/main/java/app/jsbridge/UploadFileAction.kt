/*
 * Lets a web page pick one file of a requested kind and upload it. checkParams must run first: it
 * builds a fresh UploadHelper, reads fileType from the params and gives the helper a media type
 * code derived from it. asyncExecute then makes sure storage permission is granted before it opens
 * a system GET_CONTENT picker filtered by the MIME type from fileType. ResultHandler turns the
 * chosen Uri into a file path and hands it to the helper, whose responder answers the page.
 * Because uploadHelper is lateinit and set only in checkParams, ResultHandler depends on that call
 * having happened.
 */
package app.jsbridge

import activityresult.FragmentResultLauncher
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.diagnostics.UploadHelper
import app.diagnostics.UriPathUtils
import org.json.JSONObject
import permission.PermissionHelper
import tech.cylavik.component.webviewbridge.WVJBWebViewClient
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

/**
 * 上传文件h5调用
 */
class UploadFileAction : AsyncBaseJsAction() {
    private var fileType: String? = ""
    private val mimePdf = "application/pdf"
    private val mimeVideo = "video/*"
    private val mimeImage = "image/*"
    private val mimeAny = "*/*"
    private lateinit var uploadHelper: UploadHelper
    private val mimeType: String
        private get() = when (fileType) {
            "video" -> {
                mimeVideo
            }
            "image" -> {
                mimeImage
            }
            "pdf" -> {
                mimePdf
            }
            else -> {
                mimeAny
            }
        }

    /**
     * The picker is launched only when the activity is a FragmentActivity; for any other activity
     * nothing opens and the callback is not called here.
     */
    private fun startFilePicker(activity: Activity?, callback: WVJBWebViewClient.WVJBResponseCallback?) {
        val pickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        pickerIntent.type = mimeType
        // OPENABLE keeps the picker to content that can be opened as a stream, which the path
        // lookup later relies on.
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE)
        if (activity is FragmentActivity) {
            val fragmentActivity = activity
            // The action itself is passed along so the handler can reach uploadHelper when the
            // result arrives.
            FragmentResultLauncher(fragmentActivity, 0x70)
                .startForResult(pickerIntent, ResultHandler(activity, callback, this))
        }
    }

    /**
     * 权限校验
     */
    override fun asyncExecute(activity: Activity?, callback: WVJBWebViewClient.WVJBResponseCallback?) {
        // With permission already granted the picker opens at once; otherwise it opens only from
        // the grant callback.
        if (PermissionHelper.getInstance().isStoragePermissionGranted) {
            startFilePicker(activity, callback)
        } else {
            PermissionHelper.getInstance().requestPermission(activity, {
                startFilePicker(activity, callback)
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * 读取fileType字段: pdf,image,video
     */
    override fun checkParams(paramsObj: Any?): Boolean {
        uploadHelper = UploadHelper()
        try {
            val json: JSONObject? = UploadHelper.parseParams(paramsObj)
            // If parsing throws, the exception is dropped and fileType keeps the value it already
            // had.
            fileType = json?.optString("fileType", "")
        } catch (e: Exception) {
        }
        // For example, "pdf" filters the picker to application/pdf but still maps to 0, the same
        // code as an unknown type.
        val mediaType = if (fileType == "image") {
            1
        } else if (fileType == "video") {
            2
        } else {
            0
        }
        uploadHelper.setParams(paramsObj, mediaType)
        // Parameters are never rejected.
        return true
    }

    override fun getActionName(): String {
        return "uploadFileV2"
    }

    class ResultHandler(private val activity: Activity, private val callback: WVJBWebViewClient.WVJBResponseCallback?, private val action: UploadFileAction) : FragmentResultLauncher.ResultListener2 {
        /**
         * Every outcome answers the callback: a path lookup failure or an exception gives a
         * failure result, and a success goes through the helper's responder.
         */
        override fun onActivityResult(requestCode: Int, data: Intent?) {
            try {
                var uri = data?.data
                if (uri == null) {
                    uri = Uri.parse("")
                }
                val files = ArrayList<String?>()
                // An exception from the path lookup becomes an empty path, so it ends in the
                // failure branch below.
                val path: String = try {
                    UriPathUtils.getPath(activity, uri)
                } catch (e: Exception) {
                    ""
                }
                if (TextUtils.isEmpty(path)) {
                    callback?.callback(action.uploadHelper.failureResult("获取文件路径失败"))
                    return
                }
                files.add(path)
                // Only one file is picked, so the list always holds a single path.
                action.uploadHelper.upload(activity, files, action.uploadHelper.UploadResponder(callback))
            } catch (e: Exception) {
                callback?.callback(action.uploadHelper.failureResult(e.message))
            }
        }
    }
}
