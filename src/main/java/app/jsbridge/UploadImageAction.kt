/*
 * Lets a web page pick up to a given number of images, using the camera or the gallery, and upload
 * them. checkParams runs first: it builds an UploadHelper with media type 1 and reads count.
 * asyncExecute stores the callback, requests camera and storage permissions, and opens ImagePicker
 * only when they are granted. onResult copies the selection into selectedImages, and uploadImages
 * passes them to the helper, whose responder answers the page. A picker error, an empty selection
 * or denied permissions each answer the stored callback with a failure result.
 */
package app.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.diagnostics.ImagePicker
import app.diagnostics.UploadHelper
import app.ui.fragment.BaseFragment
import app.util.ToastUtils
import com.cylavik.tech.permission.runtime.PermissionModel
import common.CollectionUtils
import org.json.JSONObject
import permission.PermissionRequester
import picker.PickerManager
import tech.cylavik.component.webviewbridge.WVJBWebViewClient
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

/**
 * 选择图片h5调用
 */
class UploadImageAction(private val fragment: BaseFragment) : AsyncBaseJsAction() {
    private val logTag = "UploadImageV2Action"
    /**
     * This is reset to 1 on each checkParams call and then overwritten by "count" when that field
     * can be read.
     */
    private var maxCount = 1
    /**
     * The listeners read this field rather than the parameter, so the most recent asyncExecute
     * call decides which page callback gets the answer.
     */
    private var callback: WVJBWebViewClient.WVJBResponseCallback? = null
    private lateinit var uploadImageHelper: UploadHelper
    /**
     * It stays null until the first result; after that the same list is reused and refilled.
     */
    private var selectedImages: MutableList<String>? = null

    @SuppressLint("CheckResult")
    private fun uploadImages(activity: Activity, callback: WVJBWebViewClient.WVJBResponseCallback?) {
        uploadImageHelper.upload(activity, selectedImages, uploadImageHelper.UploadResponder(callback))
    }

    @SuppressLint("CheckResult")
    override fun asyncExecute(activity: Activity?, callback: WVJBWebViewClient.WVJBResponseCallback?) {
        // A detached or removing fragment returns without calling the callback.
        if (fragment.isDetached || fragment.isRemoving) {
            return
        }
        this.callback = callback
        // The activity must be non-null here, and below it must also be a FragmentActivity for the
        // cast to succeed.
        val camera = PermissionModel(Manifest.permission.CAMERA, activity!!.getString(2131689520), activity.getString(2131689514))
        val storage = PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(2131689524), activity.getString(2131689517))
        val read_storage = PermissionModel(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getString(2131689523), activity.getString(2131689516))
        // The picker opens only from the grant callback. On denial the page sees a toast and gets
        // the refusal.
        PermissionRequester.with(activity as FragmentActivity).withPermissions(camera, storage, read_storage).setCallbacks({ permissionList ->
            ImagePicker.pickImages(activity, maxCount, false, true, object : PickerManager.PickCallback {
                override fun onError(errorCode: Int, errorMsg: String?) {
                    ToastUtils.show(errorMsg ?: "")
                    // The error is shown to the user and also reported to the page.
                    this@UploadImageAction.callback?.callback(uploadImageHelper.failureResult(errorMsg))
                }

                override fun onResult(fromTakePhoto: Boolean, images: List<String>?) {
                    // An empty or null selection answers the page with a failure result.
                    if (CollectionUtils.isListEmpty(images)) {
                        this@UploadImageAction.callback?.callback(uploadImageHelper.failureResult("未选择图片"))
                        return
                    }
                    // The first result copies the images into a new list. Later results clear the
                    // existing list and add the new images to it.
                    selectedImages = if (selectedImages == null) {
                        ArrayList(images!!)
                    } else {
                        selectedImages!!.clear()
                        selectedImages!!.addAll(images!!)
                        selectedImages
                    }
                    // With no stored callback, nothing is uploaded.
                    if (this@UploadImageAction.callback == null) {
                        return
                    }
                    uploadImages(activity, this@UploadImageAction.callback!!)
                }
            })
        }, { permissionList, deniedList ->
            ToastUtils.show("请授予必要的权限")
            // A denial answers the page with a failure result.
            this.callback?.callback(uploadImageHelper.failureResult("请授予必要的权限"))
        })
    }

    override fun checkParams(paramsObj: Any): Boolean {
        // Resetting before parsing means a missing or unreadable "count" leaves the limit at 1.
        maxCount = 1
        uploadImageHelper = UploadHelper()
        // The helper is always set up with media type 1, whatever the params say.
        uploadImageHelper.setParams(paramsObj, 1)
        try {
            val json: JSONObject = UploadHelper.parseParams(paramsObj)
            // For example, {"count":3} allows up to three images, and a params object without
            // "count" allows one.
            maxCount = json.optInt("count", 1)
        } catch (e: Exception) {
        }
        // Parameters are never rejected.
        return true
    }

    override fun getActionName(): String {
        return "uploadImageV2"
    }
}
