/*
 * Holds the parameters of one image crop (sample size, source bitmap, crop rectangle and
 * rotation), exposed through getters, with equality based only on the sample size and the crop
 * rectangle.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class CropInfo {

    /**
     * 采样率
     */
    private int sampleSize;

    private Bitmap bitmap;

    /**
     * 裁剪区域
     */
    private RectF cropRect;

    /**
     * 旋转角
     */
    private int rotation = 0;

    public int getRotation() {
        return rotation;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CropInfo)) {
            return false;
        }
        CropInfo info = (CropInfo) object;
        // The bitmap and rotation are not compared, so two crops of the same rectangle at sample
        // size 2 but with rotations 0 and 90 are equal.
        if (info.getSampleSize() == sampleSize &&
                info.getCropRect().left == this.cropRect.left &&
                info.getCropRect().right == this.cropRect.right &&
                info.getCropRect().top == this.cropRect.top &&
                info.getCropRect().bottom == this.cropRect.bottom) {
            return true;
        }
        return false;
    }
}
