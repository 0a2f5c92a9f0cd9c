/*
 * Full-screen player for a recorded video, started with either a saved file path or a preview URI
 * in its intent extras. A file path is played and can be sent back to the caller through Save,
 * together with the mute flag. A URI is played for viewing only, with Save hidden. Abandon just
 * closes the screen, and Retake reopens the recorder and hands it this screen's pending result.
 */
package com.jaldarix.camera2library.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.config.CameraConfig;
import app.util.ToastUtils;

import com.jaldarix.camera2library.R;

public class Camera2RecordPreviewActivity extends AppCompatActivity {

    /**
     * Only URI previews are checked against this suffix; file paths are played as given.
     */
    public static final String VIDEO_SUFFIX = ".mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_preview);

        VideoView vv_preview = findViewById(R.id.vv_record_preview_video);
        ImageView iv_abandon = findViewById(R.id.tv_record_preview_abandon);
        TextView tv_retake = findViewById(R.id.tv_record_preview_retake);
        TextView tv_save = findViewById(R.id.tv_record_preview_save);
        // The controller is anchored to the video view so its playback controls show over the
        // video.
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(vv_preview);
        vv_preview.setMediaController(mediaController);

        if(getIntent() != null){
            String videoSavePath = getIntent().getStringExtra(CameraConfig.extraVideoSavePath);
            String uriForPreview = getIntent().getStringExtra(CameraConfig.extraUriForPreview);
            boolean isMute = getIntent().getBooleanExtra(CameraConfig.extraIsMute, false);

            // The URI wins: when both extras are set, the path is neither played nor returned, and
            // Save is hidden.
            if(TextUtils.isEmpty(uriForPreview)){

                if(TextUtils.isEmpty(videoSavePath)){
                    vv_preview.setVisibility(View.GONE);
                    // With neither a path nor a URI, the video is hidden and a toast is shown;
                    // Save then only finishes, without a result.
                    ToastUtils.show("视频文件不存在");
                }else {
                    vv_preview.setVideoPath(videoSavePath);
                    vv_preview.start();
                }

                tv_save.setOnClickListener((v) -> {
                    // A result is set only for a non-empty path; otherwise finish leaves the
                    // caller with the default RESULT_CANCELED.
                    if(!TextUtils.isEmpty(videoSavePath)){
                        setResult(RESULT_OK, new Intent().putExtra(CameraConfig.extraIsMute, isMute).putExtra(CameraConfig.extraVideoSavePath, videoSavePath));
                    }
                    finish();
                });
            }else {
                // A wrong suffix only shows a toast; playback is still attempted.
                if(!uriForPreview.endsWith(VIDEO_SUFFIX)){
                    ToastUtils.show("不支持的文件格式");
                }
                vv_preview.setVideoURI(Uri.parse(uriForPreview));
                vv_preview.setOnPreparedListener((mp)->{
                });
                vv_preview.start();
                tv_save.setVisibility(View.GONE);
            }
        }

        iv_abandon.setOnClickListener((v) -> finish());
        tv_retake.setOnClickListener((v) -> {
            Intent intent = new Intent(Camera2RecordPreviewActivity.this, Camera2RecordActivity.class);
            // FORWARD_RESULT moves this activity's result target to the new recorder, and finish
            // removes the preview, so whatever the recorder returns reaches the original caller.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        });
    }
}
