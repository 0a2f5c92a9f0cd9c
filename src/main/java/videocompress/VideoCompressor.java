/*
 * Compresses a list of video files one by one through VideoController at a chosen quality, LOW by
 * default, and returns paths in the same order. Each .mp4 file that compresses successfully is
 * replaced by its output path; every other file keeps its source path.
 */
package videocompress;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.torsavex.awesome.file.compress.video.Quality;
import com.torsavex.awesome.file.compress.video.VideoController;

import java.util.ArrayList;
import java.util.List;

import common.CollectionUtils;
import download.files.FileUtils;

public class VideoCompressor implements CompressStrategy {
    private static final String TAG = "i";

    private boolean enabled = true;

    @Override
    public List<String> compress(Context activity, List<String> sourceFiles) {
        return compressWithQuality(activity, sourceFiles, Quality.LOW);
    }

    public List<String> compressWithQuality(Context activity, List<String> sourceFiles, Quality quality) {
        if (CollectionUtils.isListEmpty(sourceFiles)) {
            return null;
        }
        // Compression runs synchronously in the loop below, so a call from the main looper throws
        // IllegalThreadStateException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Please invoke this method in subthread.");
        }
        List<String> compressedFiles = new ArrayList<>(sourceFiles.size());
        try {
            for (String srcPath : sourceFiles) {
                String destPath = FileUtils.getOutputPath(activity, "compress", srcPath);
                Log.i(TAG, "Prepare compress video, srcPath : " + srcPath + ", destPath : " + destPath);
                if (this.isSupported(srcPath)) {
                    boolean compressSuccess = VideoController.getInstance().compressVideo(srcPath, destPath, quality);
                    if (compressSuccess) {
                        compressedFiles.add(destPath);
                        continue;
                    }
                }
                compressedFiles.add(srcPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception mid-loop leaves the list short, so the whole source list is returned: with
        // sources a.mp4 and b.mp4, a throw while handling b leaves one entry of two, and both
        // originals come back.
        if (compressedFiles.size() == sourceFiles.size()) {
            return compressedFiles;
        } else {
            // 压缩有问题，把原始视频路径返回
            return sourceFiles;
        }
    }

    public boolean isSupported(String srcPath) {
        return srcPath.endsWith(".mp4") && enabled;
    }
}
