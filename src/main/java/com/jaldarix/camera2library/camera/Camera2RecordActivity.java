/*
 * Drives one recording with the old Camera and MediaRecorder APIs. onResume opens the camera and
 * onPause releases it. The surface callback and onResume both try to start the preview, because
 * either may happen last. The record button toggles between startRecording and stopRecording
 * depending on whether recorder is set, and stopAtMax ends a recording that runs too long. A
 * finished recording long enough is passed on to the preview screen, and this screen closes.
 */
package com.jaldarix.camera2library.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.jaldarix.camera2library.R;

import java.io.File;

import app.camera.config.CameraConfig;
import app.util.ToastUtils;

/**
 * Records a video with the back camera into CameraConfig.defaultVideoPath, between
 * CameraConfig.minRecordDuration and maxRecordDuration seconds (the maximum stops it), and hands
 * the file to CameraConfig.previewActivityClass, which returns the result to the caller.
 */
public class Camera2RecordActivity extends AppCompatActivity {
    public static final String EXTRA_HINT = "INTENT_RECORD_HINT";

    /**
     * The handler is bound to the main looper so stopAtMax runs on the UI thread, where the views
     * and the recorder are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopAtMax = this::stopRecording;
    private SurfaceView surfaceView;
    private ProgressView progressView;
    private TextView recordButton;
    private Camera camera;
    private MediaRecorder recorder;
    private String videoPath;
    private long startedAt;

    public static void start(Fragment fragment, int requestCode, String hint) {
        Intent intent = new Intent(fragment.requireContext(), Camera2RecordActivity.class);
        intent.putExtra(EXTRA_HINT, hint);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2_record);
        surfaceView = findViewById(R.id.sv_record_preview);
        progressView = findViewById(R.id.pv_record_progress);
        recordButton = findViewById(R.id.tv_record_button);
        ((TextView) findViewById(R.id.tv_record_hint)).setText(getIntent().getStringExtra(EXTRA_HINT));
        // recorder is non-null only while a recording runs, so it doubles as the button's state.
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface can become ready after onResume has opened the camera. This call
                // covers that order, and startPreview skips the call while either part is missing.
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open takes the first back-facing camera. It throws a RuntimeException when
            // the camera is busy or unavailable, and then the screen shows a toast and closes.
            camera = Camera.open();
        } catch (RuntimeException e) {
            ToastUtils.show("无法打开相机");
            finish();
            return;
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        // The max-duration timer is cancelled first so it cannot fire while the screen is paused.
        handler.removeCallbacks(stopAtMax);
        if (recorder != null) {
            releaseRecorder();
            // A recording cut short by a pause is released and its partial file deleted, so
            // nothing is handed on.
            new File(videoPath).delete();
        }
        // The camera is released on every pause so other apps can open it; onResume opens it
        // again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        // Returns early until both the camera and the surface exist.
        if (camera == null || surfaceView.getHolder().getSurface() == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception ignore) {
        }
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        // The file name uses the current time in milliseconds, for example VID_ plus the time plus
        // the preview class's suffix, so recordings made in different milliseconds never overwrite
        // each other.
        CameraUtils.createDirectory(CameraConfig.defaultVideoPath);
        videoPath = new File(CameraConfig.defaultVideoPath, "VID_" + System.currentTimeMillis()
                + Camera2RecordPreviewActivity.VIDEO_SUFFIX).getPath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder can only use the camera after it is unlocked. releaseRecorder locks it
            // again when recording ends or fails.
            camera.unlock();
            recorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format and the encoders after
            // it, so the audio steps are split around setOutputFormat.
            if (CameraConfig.isRecordAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (CameraConfig.isRecordAudio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setOutputFile(videoPath);
            if (surfaceView.getHolder().getSurface() != null) {
                recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            }
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Any failure while setting up or starting undoes the partial setup and leaves
            // recorder null, so the button goes back to offering a new recording.
            releaseRecorder();
            ToastUtils.show("录制失败");
            return;
        }
        // uptimeMillis does not change when the wall clock is adjusted, so the measured length
        // cannot jump.
        startedAt = SystemClock.uptimeMillis();
        recordButton.setText(R.string.c2record_stop);
        progressView.setIsStart(true);
        // The delay is in milliseconds: a maxRecordDuration of 15 posts stopAtMax after 15,000 ms.
        handler.postDelayed(stopAtMax, CameraConfig.maxRecordDuration * 1000L);
    }

    private void stopRecording() {
        handler.removeCallbacks(stopAtMax);
        if (recorder == null) {
            return;
        }
        // The length is measured before stop, from the start time set in startRecording.
        long recordedMillis = SystemClock.uptimeMillis() - startedAt;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example after a very short tap. That case is treated like a recording that is too
            // short.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        releaseRecorder();
        progressView.setIsStart(false);
        progressView.reset();
        recordButton.setText(R.string.c2record_record);
        // With a minRecordDuration of 3, a recording stopped after 2,500 ms fails because 2,500 is
        // less than 3,000, so its file is deleted and the minimum-length toast is shown.
        if (!stopped || recordedMillis < CameraConfig.minRecordDuration * 1000L) {
            new File(videoPath).delete();
            ToastUtils.show("录制时间不能少于" + CameraConfig.minRecordDuration + "秒");
            return;
        }
        Intent preview = new Intent(this, CameraConfig.previewActivityClass);
        preview.putExtra(CameraConfig.extraVideoSavePath, videoPath);
        // The mute flag is the inverse of isRecordAudio, since a recording without a microphone
        // source has no audio track.
        preview.putExtra(CameraConfig.extraIsMute, !CameraConfig.isRecordAudio);
        // The preview's save answers whoever started this screen.
        preview.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(preview);
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset comes before release, and recorder is cleared so the button and onPause see
            // that no recording is running.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // Locking gives the camera back to this process for the preview after the recorder had
            // it.
            camera.lock();
        }
    }
}
