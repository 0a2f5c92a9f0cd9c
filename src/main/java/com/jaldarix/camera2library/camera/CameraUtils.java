/*
 * Static helpers for camera output: creating directories, and choosing a preview size from the
 * sizes a camera offers for a given view.
 */
package com.jaldarix.camera2library.camera;

import android.os.Environment;
import android.util.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraUtils {

    public static void createDirectory(String path){
        File file = new File(path);
        if(!file.exists())
            file.mkdirs();
    }

    /**
     * 用于保存图片的目录
     * @return 目录（带分隔符）
     */
    public static String getPicturesDirectory(){
        String directory = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        File file = new File(directory);
        if(!file.exists())
            file.mkdirs();
        return directory;
    }

    /**
     * Works in two passes: it keeps every size whose height is closest to maxSize, then among
     * those picks the width closest to the view's aspect. For example, with sizes 1920x1080,
     * 1440x1080 and 1280x720, maxSize 1080 and a 2000x1000 view, both 1080-high sizes are kept,
     * the target width is 1080*2000/1000 = 2160, and 1920x1080 is returned. outputSizes must not
     * be empty and viewHeight must not be zero.
     */
    public static Size selectPreviewSize(Size[] outputSizes, int viewWidth, int viewHeight, int maxSize) {
        List<Size> sizes = new ArrayList<>();

        int minCha = 0;
        for (Size size : outputSizes) {
            // A size with the same height as the current best is added as a tie. A different
            // height that is only equally close, such as one above and one below maxSize, does not
            // replace the first one found.
            if (size.getHeight() == minCha) {
                sizes.add(size);
            } else if (minCha == 0 || Math.abs(minCha - maxSize) > Math.abs(size.getHeight() - maxSize)) {
                sizes.clear();
                sizes.add(size);
                minCha = size.getHeight();
            }
        }

        // The product is formed in int before the division, so the width is truncated toward zero.
        int width = sizes.get(0).getHeight() * viewWidth / viewHeight;

        Size targetSize = null;
        for (Size s : sizes) {
            if (targetSize == null) {
                targetSize = s;
                continue;
            }
            if (Math.abs(targetSize.getWidth() - width) > Math.abs(s.getWidth() - width)) {
                targetSize = s;
            }
        }
        return targetSize;
    }
}
