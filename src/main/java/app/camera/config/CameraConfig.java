/*
 * Holds process-wide defaults for a camera capture and recording flow: the recording duration
 * bounds, theme color, save directories, preview screen class, intent extra keys and whether audio
 * is recorded. The fields are public, static and not final, so any code may change them, and every
 * later reader sees the change.
 */
package app.camera.config;

import com.jaldarix.camera2library.R;
import com.jaldarix.camera2library.camera.Camera2RecordPreviewActivity;
import com.jaldarix.camera2library.camera.CameraUtils;

public class CameraConfig {
    public static int maxRecordDuration = 20;//录制最长时间
    public static int minRecordDuration = 10;//录制最短时间

    public static int themeColor = R.color.c2record_colorPrimary;//主题颜色
    /**
     * Both save paths are computed once, when the class loads, from the same directory call, so
     * they start out equal.
     */
    public static String defaultVideoPath = CameraUtils.getPicturesDirectory();//视频存储路径
    public static String defaultPicPath = CameraUtils.getPicturesDirectory();//图片存储路径
    public static Class previewActivityClass = Camera2RecordPreviewActivity.class;//预览界面

    public static String extraVideoSavePath = "INTENT_PATH_SAVE_VIDEO";//视频界面保存路径
    public static String extraPicSavePath = "INTENT_PATH_SAVE_PIC";//图片界面保存路径
    public static String extraIsMute = "INTENT_IS_MUTE";
    public static String extraUriForPreview = "INTENT_URI_FOR_PREVIEW";

    public static boolean isRecordAudio = true;
}
