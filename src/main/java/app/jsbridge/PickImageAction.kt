/*
 * Serves the page's pickImage bridge call: checkParams builds a fresh UploadHelper and reads the
 * requested count, then asyncExecute requests camera and storage permissions, opens the image
 * picker for up to that count and uploads the picked paths through UploadHelper. The JS callback
 * is kept in a field so the picker result, which arrives later, can answer the same call. Picker
 * errors and permission denial answer it with UploadHelper's failure result. uploadImageHelper is
 * lateinit and set only in checkParams, so checkParams must run before asyncExecute reaches any
 * upload or failure path.
 */
package app.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.R
import app.diagnostics.ImagePicker
import app.diagnostics.UploadHelper
import app.ui.fragment.BaseFragment
import app.util.ToastUtils
import com.cylavik.tech.permission.runtime.PermissionModel
import common.CollectionUtils
import permission.PermissionRequester
import picker.PickerManager
import tech.cylavik.component.webviewbridge.WVJBWebViewClient.WVJBResponseCallback
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

/**
 * <pre>
 *     桥接：
 *      pickImage({'count':3}, function(data, responseCallback) {
 *      });
 *
 * </pre>
 */
class PickImageAction(private val mFragment: BaseFragment) : AsyncBaseJsAction() {
    private val logTag = "PickImageAction"
    /**
     * Reset to 1 by every checkParams call, then replaced by the call's "count" when one parses.
     */
    private var imageCount = 1
    /**
     * Created on the first non-empty pick and then reused: later picks clear it and refill it, so
     * it only ever holds the latest selection.
     */
    private var selectedPaths: MutableList<String>? = null

    private var callback: WVJBResponseCallback? = null
    private lateinit var uploadImageHelper: UploadHelper

    override fun getActionName(): String = "pickImage"

    @SuppressLint("CheckResult")
    private fun uploadImages(activity: Activity, callback: WVJBResponseCallback) {
        // UploadHelper uploads every selected path and answers JS through the responder built
        // around the callback.
        uploadImageHelper.upload(activity, selectedPaths, uploadImageHelper.UploadResponder(callback))
    }

    @SuppressLint("CheckResult")
    override fun asyncExecute(activity: Activity?, callback: WVJBResponseCallback?) {
        // A detached or removing fragment ends the call here, before the callback is stored, so JS
        // gets no answer.
        if (mFragment.isDetached) return
        if (mFragment.isRemoving) return
        this.callback = callback
        // activity must be non-null, because the !! throws before any permission request is made.
        val permissionCameraModel = PermissionModel(
            Manifest.permission.CAMERA,
            activity!!.getString(R.string.permission_camera),
            activity.getString(R.string.permission_camera_msg)
        )
        val permissionSaveModel = PermissionModel(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            activity.getString(R.string.permission_write_picture),
            activity.getString(R.string.permission_write_picture_msg)
        )
        val permissionReadModel = PermissionModel(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            activity.getString(R.string.permission_read),
            activity.getString(R.string.permission_read_picture_msg)
        )
        // All three permissions are requested together. On denial a toast is shown and JS gets
        // the refusal.
        PermissionRequester.with(activity as FragmentActivity).withPermissions(
            permissionCameraModel, permissionSaveModel, permissionReadModel
        ).setCallbacks({
            ImagePicker.pickImages(
                activity, imageCount, false, true,
                object : PickerManager.PickCallback {
                    override fun onResult(fromCamera: Boolean, result: List<String>?) {
                        //选择图片回调 直接上传
                        if (CollectionUtils.isListEmpty(result)) return
                        if (selectedPaths == null) {
                            selectedPaths = ArrayList(result!!)
                        } else {
                            selectedPaths!!.clear()
                            selectedPaths!!.addAll(result!!)
                        }
                        // Reads the stored field rather than the asyncExecute parameter, since
                        // this runs later from the picker.
                        if (this@PickImageAction.callback != null) {
                            uploadImages(
                                activity, this@PickImageAction.callback!!
                            )
                        }
                    }

                    override fun onError(code: Int, msg: String?) {
                        ToastUtils.show(msg ?: "")
                        this@PickImageAction.callback?.callback(uploadImageHelper.failureResult(msg))
                    }
                })
        }) { _, _ ->
            ToastUtils.show("请授予必要的权限")
            callback?.callback(uploadImageHelper.failureResult("请授予必要的权限"))
        }
    }

    override fun checkParams(o: Any): Boolean {
        // Reset first so that a call without "count" does not inherit the previous call's value.
        imageCount = 1
        uploadImageHelper = UploadHelper()
        // 1: 图片上传
        uploadImageHelper.setParams(o, 1)
        // Example: {'count':3} gives imageCount 3, and a missing key gives 1. A parse error leaves
        // it at 1, and the method still returns true, so the action always proceeds.
        try {
            val jsonArray = UploadHelper.parseParams(o)
            imageCount = jsonArray.optInt("count", 1)
        } catch (ignore: Exception) {
        }
        return true
    }
}
