/*
 * Handles the page's "pickVideo" bridge call: it gets one video, either by recording or from the
 * album, then uploads it and answers the page. checkParams runs first. It reads sourceType and the
 * duration limits, and it creates the upload helper that every later answer uses. asyncExecute
 * then requests permissions and branches on sourceType. Album picks come back through the picker
 * callback, recordings return through handleCameraResult, and both paths meet in handleSelected,
 * which passes the paths to uploadFiles.
 */
package app.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.camera.config.CameraConfig
import app.diagnostics.ImagePicker
import app.diagnostics.UploadHelper
import permission.PermissionRequester
import result.FilterResult
import filter.ItemFilter
import picker.PickerConfig
import picker.PickerManager
import app.ui.fragment.BaseFragment
import app.util.ToastUtils
import common.CollectionUtils
import com.torsavex.awesome.choosefile.config.MimeType
import com.torsavex.awesome.choosefile.internal.entity.Item
import com.jaldarix.camera2library.camera.Camera2RecordActivity
import com.cylavik.tech.permission.runtime.PermissionModel
import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import tech.cylavik.component.webviewbridge.WVJBWebViewClient
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

class PickVideoAction(private val mFragment: BaseFragment) : AsyncBaseJsAction() {
    private val tag = "PickImageAction"
    /**
     * Kept so that answers produced later, from the permission, picker or record-screen callbacks,
     * reach the request that started asyncExecute; each new call overwrites it.
     */
    private var responseCallback: WVJBWebViewClient.WVJBResponseCallback? = null

    /**
     * Size of the first selected file in megabytes, rounded to two decimals by handleSelected.
     */
    private var fileSizeMb: Float = 0f
    /**
     * Created in checkParams. asyncExecute's failure answers and the upload both use it, so
     * checkParams must run before them.
     */
    private lateinit var uploadImageHelper: UploadHelper
    private val params = HashMap<String, String>()
    //camera的值是camera  album的值是album
    private var sourceType: String = ""
    //视频的最小长度，默认10秒
    private var minDuration: Int = 10
    //视频的最大长度，默认60
    private var maxDuration: Int = 60

    @SuppressLint("CheckResult")
    override fun asyncExecute(activity: Activity, wvjbResponseCallback: WVJBWebViewClient.WVJBResponseCallback) {
        responseCallback = wvjbResponseCallback
        val audio = PermissionModel(Manifest.permission.RECORD_AUDIO, activity.getString(2131689519), activity.getString(2131689513))
        val storage = PermissionModel(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getString(2131689523), activity.getString(2131689516))
        val camera = PermissionModel(Manifest.permission.CAMERA, activity.getString(2131689520),  activity.getString(2131689514))
        val wStorage = PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(2131689525), activity.getString(2131689518))
        // All four permissions are requested together. Once they are granted, sourceType selects
        // camera or album, and any other value answers the page with a failure.
        PermissionRequester.with(activity as FragmentActivity).withPermissions(audio,camera, storage, wStorage).setCallbacks({ list ->
            if (sourceType == "camera") {
                // The limits are written to the shared CameraConfig before the record screen is
                // started with REQUEST_RECORD; its result is expected back through
                // handleCameraResult.
                CameraConfig.minRecordDuration = minDuration
                CameraConfig.maxRecordDuration = maxDuration
                Camera2RecordActivity.start(mFragment, REQUEST_RECORD, "提示：需横屏拍摄 最短${minDuration}秒 最长${maxDuration}秒")
            } else if (sourceType == "album") {
                // Album picks are limited to one MP4 or MPEG video.
                val config = PickerConfig.PickerConfigBuilder()
                    .choose(MimeType.of(MimeType.MP4, MimeType.MPEG))
                    .countable(true)
                    .maxSelectable(1)
                    //默认单视频
                    .showSingleMediaType(true)
                    .restrictOrientation(1)
                    .spanCount(3)
                    .thumbnailScale(0.85f)
                    .imageEngine(ImagePicker.PicassoImageLoader())
                    .theme(2131755247)
                    .build()
                config.addFilter(object : ItemFilter {
                    override fun filter(context: Context?, item: Item?): FilterResult? {
                        if (item == null) {
                            return null
                        }
                        // item.duration is compared in thousandths of a second, and one extra
                        // second is allowed at the top. With the defaults 10 and 60, durations
                        // from 10000 to 61000 pass, while 9999 or 61001 get a FilterResult with
                        // code 1 and the message. A null item yields null, the same as an accepted
                        // one.
                        if (item.duration >= minDuration * 1000 && item.duration <= (maxDuration + 1) * 1000) {
                        } else {
                            Log.d(tag, "filter: ${item.duration}")
                            return FilterResult(1, "不能选择超过${maxDuration}秒或小于${minDuration}秒钟的视频")
                        }
                        return null
                    }

                })
                // The config and the duration cap are set on the manager before pick is called, so
                // the filter above is registered by then.
                PickerManager.setConfig(config)
                PickerManager.getInstance().setMaxDuration(maxDuration, true)
                PickerManager.getInstance().pick(activity, object : PickerManager.PickCallback {
                    // A picker error shows its message, or an empty one, and answers the page with
                    // a failure that carries it.
                    override fun onError(i: Int, msg: String?) {
                        ToastUtils.show(msg ?: "")
                        responseCallback?.callback(uploadImageHelper.failureResult(msg))
                    }
                    // fromCamera is not read. Every result goes through handleSelected, which
                    // returns at once on a null or empty list.
                    override fun onResult(fromCamera: Boolean, images: List<String>?) {
                        handleSelected(activity,images)
                    }

                })
            } else {
                // Any sourceType other than "camera" and "album" ends here, including the "" that
                // checkParams leaves when the array is missing.
                responseCallback?.callback(uploadImageHelper.failureResult("不支持的sourceType"))
            }


        }, { granted, rationale -> onPermissionDenied(granted, rationale) })
    }

    /**
     * Shows a toast and answers the page with the refusal; neither list is read.
     */
    private fun onPermissionDenied(granted: List<PermissionModel>, rationale: List<PermissionModel>) {
        ToastUtils.show("请授予必要的权限")
        responseCallback?.callback(uploadImageHelper.failureResult("请授予必要的权限"))
    }

    @SuppressLint("CheckResult")
    private fun uploadFiles(activity: Activity, jsCallback: WVJBWebViewClient.WVJBResponseCallback, pickedImagesPath: List<String>) {
        // jsCallback is wrapped in the helper's UploadResponder and passed to upload together with
        // every picked path.
        uploadImageHelper.upload(activity, pickedImagesPath, uploadImageHelper.UploadResponder(jsCallback))
    }

    override fun getActionName() = "pickVideo"

    override fun checkParams(o: Any): Boolean {
        uploadImageHelper = UploadHelper()
        uploadImageHelper.setParams(o, 2)
        try {
            val jsonObject = UploadHelper.parseParams(o)
            // Takes the first array element, or "" without one. Unparsable params skip the duration
            // parsing below, leaving the earlier values, and the check still returns true.
            sourceType = jsonObject.optJSONArray("sourceType")?.optString(0) ?: ""

            // Missing keys fall back to 10 and 60. Only maxDuration is checked, so a value of 0 or
            // below, such as -5, becomes 15, while minDuration is taken as given.
            minDuration = jsonObject.optInt("minDuration", 10)
            maxDuration = jsonObject.optInt("maxDuration", 60)
            if (maxDuration <= 0) {
                maxDuration = 15
            }
        } catch (e: Exception) {

        }
        // Always true, whether or not the params parsed.
        return true

    }

    /**
     * The record screen's result (request REQUEST_RECORD): the saved video is uploaded, and a
     * recording left unsaved answers the page with the cancel.
     */
    fun handleCameraResult(activity: Activity, data: Intent?) {
        // A null Intent and an Intent without the save-path extra both count as a cancel.
        val videoPath = data?.getStringExtra(CameraConfig.extraVideoSavePath)
        if (videoPath == null) {
            responseCallback?.callback(uploadImageHelper.cancelResult())
            return
        }
        handleSelected(activity, listOf(videoPath))
    }

    /**
     * @param selectedList 相册选择或录制的视频路径，为空的话传null
     */
    fun handleSelected(activity: Activity, selectedList: List<String>?) {
        // A null or empty list returns here without calling responseCallback.
        if (CollectionUtils.isListEmpty(selectedList)) {
            return
        }
        var pickedImagesPath = arrayListOf<String>()
        var file: File? = null
        pickedImagesPath.clear()
        // All paths are uploaded, but only the first is measured for fileSizeMb.
        pickedImagesPath.addAll(selectedList!!)
        var path = selectedList?.let { it[0] }
        path?.let {
            file = File(path)
        }
        // Locale.US keeps the decimal separator a '.', so toFloat can parse the text. For example,
        // 3,407,872 bytes is 3.25 MB and formats as "3.25". A file under 1 MB, such as 524,288
        // bytes, formats as ".50", which parses to 0.5.
        val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
        fileSizeMb = df.format(file?.length()!! / (1024 * 1024 * 1f)).toFloat()
        // The upload starts only while a callback is stored.
        responseCallback?.let {
            uploadFiles(activity, it, pickedImagesPath)
        }

    }

    companion object {
        /** The record screen's request; uploadVideoV2's is 2100. */
        const val REQUEST_RECORD = 2101
    }
}
