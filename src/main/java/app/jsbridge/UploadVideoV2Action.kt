/*
 * Serves the page's uploadVideoV2 bridge call. checkParams creates the UploadHelper and reads
 * sourceType and the duration limits. asyncExecute then requests audio, camera and storage
 * permissions and, depending on sourceType, either starts the recording screen or opens a video
 * picker filtered by duration. Picker results reach handleAlbumResult, while handleCameraResult
 * takes the recording's result Intent. Both record the file size in MB and pass the paths to
 * UploadHelper, which answers the stored JS callback. On API 30 and above a recording is first
 * copied into MediaStore in the background and the copy is uploaded. Below API 30 the original
 * file is uploaded while it is registered in MediaStore in parallel.
 */
package app.jsbridge

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.R
import app.camera.config.CameraConfig
import app.diagnostics.ImagePicker
import app.diagnostics.UploadHelper
import app.ui.fragment.BaseFragment
import app.util.ToastUtils
import com.torsavex.awesome.choosefile.config.MimeType
import com.jaldarix.camera2library.camera.Camera2RecordActivity
import com.cylavik.tech.permission.runtime.PermissionModel
import common.CollectionUtils
import permission.PermissionRequester
import picker.PickerConfig
import picker.PickerManager
import result.FilterResult
import executor.TaskExecutor
import executor.Callbacks.UploadResultCallback
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import tech.cylavik.component.webviewbridge.WVJBWebViewClient.WVJBResponseCallback
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

/**
 * 上传视频
 * <pre>
 *     demo :
 *      uploadVideoV2({sourceType:['album','camera'],"minDuration":1,"maxDuration":15}, function(data, responseCallback) {
 *      });
 *
 * </pre>
 */
class UploadVideoV2Action(private val mFragment: BaseFragment) : AsyncBaseJsAction() {

    private val logTag = "UploadVideoV2Action"

    /**
     * Set only in checkParams, so every failure and cancel answer needs checkParams to have run
     * first.
     */
    private lateinit var uploadImageHelper: UploadHelper

    /**
     * Expected to be "camera" or "album"; any other value, including the empty default, ends in a
     * failure answer.
     */
    private var sourceType = ""

    private var callback: WVJBResponseCallback? = null

    /**
     * These initial values apply only until checkParams parses successfully, after which optInt
     * defaults of 1 and 60 are used instead.
     */
    private var minDuration = 10
    private var maxDuration = 60
    private var fileSizeMb = 0.0f

    private val pathCache = HashMap<String, String>()
    private var isFromCamera = false


    override fun getActionName(): String = "uploadVideoV2"

    @SuppressLint("CheckResult")
    override fun asyncExecute(activity: Activity, wvjbResponseCallback: WVJBResponseCallback) {
        // Stored so that the picker and recording results, which arrive later, answer this same
        // call.
        this.callback = wvjbResponseCallback
        val permissionCameraModel = PermissionModel(
            Manifest.permission.RECORD_AUDIO, activity.getString(R.string.permission_record_audio),
            activity.getString(R.string.permission_rec_audio_msg)
        )
        val permissionReadModel = PermissionModel(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            activity.getString(R.string.permission_read),
            activity.getString(R.string.permission_read_picture_msg)
        )
        val permissionCameraModule = PermissionModel(
            Manifest.permission.CAMERA, activity.getString(R.string.permission_camera),
            activity.getString(R.string.permission_camera_msg)
        )
        val permissionSaveModel = PermissionModel(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            activity.getString(R.string.permission_write),
            activity.getString(R.string.permission_save_msg)
        )
        // All four permissions are requested together. Denying any of them shows a toast and
        // answers JS with a failure.
        PermissionRequester.with(activity as FragmentActivity)
            .withPermissions(
                permissionCameraModel, permissionCameraModule,
                permissionReadModel, permissionSaveModel
            )
            .setCallbacks({
                // Only the first entry of the sourceType array is used. A value other than camera
                // or album answers the page with a failure.
                if (sourceType == "camera") {
                    // The limits are written into CameraConfig before the recorder starts, and the
                    // same values appear in the on-screen hint text.
                    CameraConfig.minRecordDuration = minDuration
                    CameraConfig.maxRecordDuration = maxDuration
                    Camera2RecordActivity.start(
                        mFragment, 2100,
                        "提示：需横屏拍摄 最短" + minDuration + "秒 最长" + maxDuration + "秒"
                    )
                } else if (sourceType == "album") {
                    // The picker shows MP4 and MPEG videos only, allows one selection and offers a
                    // capture entry.
                    val permissionSaveModelInner = PickerConfig.PickerConfigBuilder()
                        .choose(MimeType.of(MimeType.MP4, MimeType.MPEG))
                        .capture(true)//设置是否显示相机
                        .maxSelectable(1)//设置最大选择数量
                        .spanCount(3)
                        .thumbnailScale(0.85f)//设置预览比例
                        .imageEngine(ImagePicker.PicassoImageLoader())//设置图片加载器
                        .theme(R.style.DcsdkPictureStyle)//设置皮肤
                        .build()
                    // item.duration is compared in milliseconds, and the upper bound allows one
                    // extra second. Example: with limits 1 and 15, a 800 ms clip is rejected, a
                    // 15500 ms clip passes and a 16001 ms clip is rejected. A FilterResult carries
                    // the rejection message, and null lets the item through.
                    permissionSaveModelInner.addFilter { _, item ->
                        if (item == null) return@addFilter null
                        //过滤时间
                        if (item.duration < minDuration * 1000 || item.duration > (maxDuration + 1) * 1000) {
                            Log.d(logTag, "filter: " + item.duration)
                            return@addFilter FilterResult(
                                1,
                                "不能选择超过" + maxDuration + "秒或小于" + minDuration + "秒钟的视频"
                            )
                        }
                        return@addFilter null
                    }
                    PickerManager.setConfig(permissionSaveModelInner)
                    PickerManager.getInstance().setMaxDuration(maxDuration, true)
                    PickerManager.getInstance().pick(activity, object : PickerManager.PickCallback {
                        override fun onResult(fromCamera: Boolean, outputPath: List<String>?) {
                            // All picked paths go to handleAlbumResult, which uploads them.
                            handleAlbumResult(activity, outputPath)
                        }

                        // A picker failure shows a toast and answers JS with it.
                        override fun onError(code: Int, msg: String?) {
                            ToastUtils.show(msg ?: "")
                            callback?.callback(uploadImageHelper.failureResult(msg))
                        }
                    })
                } else {
                    // Reached when sourceType is neither camera nor album, for example when the
                    // sourceType array was missing.
                    callback?.callback(uploadImageHelper.failureResult("不支持的sourceType"))
                }
            }) { _, _ ->
                ToastUtils.show("请授予必要的权限")
                callback?.callback(uploadImageHelper.failureResult("请授予必要的权限"))
            }
    }

    /**
     * A recording left unsaved (no path) answers JS with the cancel; does nothing when sourceType
     * is album.
     */
    fun handleCameraResult(activity: Activity, data: Intent?) {
        // The elements are nullable because the background save reports its path through a
        // nullable callback parameter.
        val uploadList = ArrayList<String?>()
        if ("album" != sourceType) {
            val videoPath = data?.getStringExtra(CameraConfig.extraVideoSavePath)
            // No saved path in the Intent means no recording was kept, so JS receives the cancel
            // result.
            if (videoPath == null) {
                callback?.callback(uploadImageHelper.cancelResult())
                return
            }
            isFromCamera = true
            val fileImage = File(videoPath)
            // The byte count is divided by 1048576 and formatted with two decimals, then parsed
            // back. Example: 5,767,168 bytes gives 5.5, which becomes "5.50" and then 5.5f.
            // Locale.US keeps the decimal separator a dot so that toFloat can parse it.
            fileSizeMb = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
                .format(fileImage.length() / (1024f * 1024)).toFloat() //换算成Mb
            //相机文件保存
            if (Build.VERSION.SDK_INT < 30) {
                if (videoPath != null) {
                    uploadList.add(videoPath)
                }
                // Runs on the executor, so the upload below starts without waiting for the
                // MediaStore insert.
                insertVideoRecord(activity.contentResolver, fileImage)
                if (callback != null) {
                    uploadFiles(activity, callback, uploadList)
                }
            } else {
                // On this path the upload waits for the copy. It receives the new entry's path, or
                // the original path if the copy failed.
                saveVideoInBackground(
                    activity,
                    fileImage, object : UploadResultCallback {
                        override fun onResult(path: String?) {
                            uploadList.add(path)
                            //视频上传
                            if (callback != null) {
                                uploadFiles(activity, callback, uploadList)
                            }
                        }
                    })
            }
        }
    }

    /**
     * 处理系统相册选择结果
     */
    fun handleAlbumResult(activity: Activity, outputPath: List<String>?) {
        // A null or empty selection returns without answering JS.
        if (CollectionUtils.isListEmpty(outputPath)) {
            return
        }
        val uploadList = ArrayList<String>()
        //视频数据处理 fileSize
        val fileVideo = if ("album" == sourceType) {
            uploadList.clear()
            uploadList.addAll(outputPath!!)

            File(outputPath[0])
        } else null

        // Uses the same two-decimal MB conversion as handleCameraResult.
        fileSizeMb = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US)).format(
            fileVideo?.length()!! / (1024f * 1024)
        )
            .toFloat() //换算成Mb
        //参照处理完毕直接上传
        if (callback != null) {
            uploadFiles(activity, callback, uploadList)
        }

    }


    override fun checkParams(o: Any): Boolean {
        // A fresh helper is built for each call; type 2 marks the upload as video.
        uploadImageHelper = UploadHelper()
        // 2: 视频上传
        uploadImageHelper.setParams(o, 2)
        // If parsing throws, sourceType and both limits keep whatever values they had before, from
        // the previous call or from initialization.
        try {
            val jsonObject = UploadHelper.parseParams(o)

            //来源相机/相册
            val sourceArray = jsonObject.optJSONArray("sourceType")
            // A missing sourceType array or first entry gives an empty sourceType.
            sourceType = sourceArray?.optString(0) ?: ""
            //最短/最长 处理
            minDuration = jsonObject.optInt("minDuration", 1)
            maxDuration = jsonObject.optInt("maxDuration", 60)
            // A zero or negative maxDuration falls back to 15; for example, "maxDuration":0 gives
            // 15.
            if (maxDuration <= 0) {
                maxDuration = 15
            }
        } catch (ignore: Exception) {
        }
        return true
    }

    /**
     * 上传过程
     */
    @SuppressLint("CheckResult")
    private fun uploadFiles(activity: Activity, callback: WVJBResponseCallback?, fileList: List<String?>?) {
        // Hands every path in the list to UploadHelper, whose responder answers JS through the
        // given callback.
        uploadImageHelper.upload(activity, fileList, uploadImageHelper.UploadResponder(callback))
    }

    /**
     * 获取媒体时长
     */
    private fun getVideoDuration(path: String): Long {
        // Returns the duration in milliseconds from the file's metadata. It returns 0 when the
        // source cannot be opened, the key is absent (the !! throws) or the value does not parse.
        var duration: Long = 0
        val mediaRetriever = MediaMetadataRetriever()
        try {
            mediaRetriever.setDataSource(path)
            duration = mediaRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )!!.toLong()
        } catch (ignore: Exception) {
        } finally {
            // release is wrapped in runCatching so that an error while releasing cannot escape the
            // finally block.
            runCatching { mediaRetriever.release() }
        }
        return duration
    }

    /**
     * Reads the DATA column of the given MediaStore entry. It returns an empty path for a null
     * uri, a null cursor or any exception.
     */
    private fun getPathFromUri(context: Context, uri: Uri?): String {
        var path = ""
        if (uri == null) return path
        try {
            val projection = arrayOf(MediaStore.Video.Media.DATA)
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
                ?: return path
            cursor.use {
                val columnIndex = it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                it.moveToFirst()
                path = it.getString(columnIndex)
            }
            return path
        } catch (e: Exception) {
        }
        return path
    }

    /**
     * Copies the recording into the shared Video collection under DCIM/cylavik_images off the main
     * thread. On success it deletes the original and reports the new entry's file path on the UI
     * thread; on failure it keeps the original and reports its path instead.
     * RELATIVE_PATH needs API 29, and this is only called on API 30 and above.
     */
    private fun saveVideoInBackground(
        activity: Activity,
        videoFile: File,
        callback: UploadResultCallback?
    ) {
        // The copy runs on the executor's thread, and the result is posted back with
        // runOnUiThread.
        TaskExecutor.getInstance().execute {
            val contentResolver = activity.contentResolver
            var inputStream: FileInputStream? = null
            var outputStream: OutputStream? = null
            var uri: Uri? = null
            val videoContentValues = ContentValues()
            videoContentValues.put(
                MediaStore.Video.VideoColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + File.separator + "cylavik_images"
            )
            videoContentValues.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.name)
            videoContentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
            videoContentValues.put(
                MediaStore.Video.VideoColumns.DURATION,
                getVideoDuration(videoFile.absolutePath)
            )
            // MediaStore date columns are in seconds, hence the division by 1000.
            videoContentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            videoContentValues.put(
                MediaStore.Video.Media.DATE_MODIFIED,
                System.currentTimeMillis() / 1000
            )
            videoContentValues.put(MediaStore.Video.Media.SIZE, videoFile.length())

            try {
                // Inserts the row first to obtain a content uri, then streams the file into it in
                // 128-byte chunks. The also block stores each read count, so the loop stops when
                // read returns -1.
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues)
                outputStream = contentResolver.openOutputStream(uri!!)
                inputStream = FileInputStream(videoFile)
                val buf = ByteArray(128)
                var len = -1
                while (inputStream.read(buf).also { len = it } != -1) {
                    outputStream!!.write(buf, 0, len)
                }
            } catch (e: Exception) {
                //删除DB文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // On a failed copy the inserted row is removed. Setting uri to null makes the
                    // code below keep the original file and report its path.
                    contentResolver?.delete(uri ?: Uri.parse(""), null)
                }
                uri = null
            } finally {
                // Streams are closed before the original is deleted, and the original is deleted
                // only when the copy succeeded.
                try {
                    outputStream?.flush()
                    outputStream?.close()
                    inputStream?.close()
                    //删除源文件
                    if (uri != null) videoFile.delete()
                } catch (e: Exception) {
                }
            }

            val imageUri = uri
            if (imageUri != null) {
                MediaScannerConnection.scanFile(
                    activity, arrayOf(imageUri.toString()), null, null
                )
            }
            // Reports either the new entry's file path looked up through its uri or the original
            // absolute path.
            activity.runOnUiThread {
                callback?.onResult(
                    if (imageUri != null) getPathFromUri(activity, imageUri) else videoFile.absolutePath
                )
            }
        }
    }

    private fun insertVideoRecord(contentResolver: ContentResolver?, videoFile: File) {
        // Registers the existing file in MediaStore by its absolute path on the executor. A null
        // resolver does nothing, and the insert's result is not checked.
        TaskExecutor.getInstance().execute {
            if (contentResolver != null) {
                val videoContentValues = ContentValues()
                videoContentValues.put(MediaStore.Video.VideoColumns.TITLE, videoFile.name)
                videoContentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
                videoContentValues.put(
                  MediaStore.Video.VideoColumns.DATA,
                  videoFile.absolutePath
                )
                videoContentValues.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length())
                videoContentValues.put(
                  MediaStore.Video.VideoColumns.DURATION,
                  getVideoDuration(videoFile.absolutePath)
                )
                contentResolver.insert(
                  MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                  videoContentValues
                )
            }
        }
    }
}
