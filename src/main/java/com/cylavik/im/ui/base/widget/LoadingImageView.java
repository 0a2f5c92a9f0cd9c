/*
 * Image view that draws a bitmap turning in fixed steps while loading. When idle it shows the
 * bitmap as its normal image. startLoading clears that image, and onDraw then draws the bitmap
 * rotated about the view centre, advances the angle by rollSpeed degrees and asks for the next
 * frame 100 ms later. It keeps redrawing itself until stopLoading sets loading to false and
 * restores the still image.
 */
package com.cylavik.im.ui.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylavik.im.ui.R;

public class LoadingImageView extends AppCompatImageView {
    private long frameDelay = 100;
    private int rotateAngle = 0;
    private Bitmap bitmap;
    private RectF rect;
    private int rollSpeed = 45;
    private boolean loading = false;

    public LoadingImageView(Context context) {
        super(context);
        loadBitmap();
    }

    private void loadBitmap() {
        // Each constructor loads this default bitmap; setImageRes can replace it afterwards.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
        setImageBitmap(bitmap);
    }

    public void startLoading() {
        loading = true;
        setImageBitmap(null);
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        setImageBitmap(bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            canvas.save();
            canvas.rotate(rotateAngle, canvas.getWidth() / 2, canvas.getHeight() / 2);
            if (null == rect) {
                // The rect is sized on the first loading frame and kept, so later size changes do
                // not resize the spinning bitmap.
                rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            canvas.drawBitmap(bitmap, null, rect, null);
            canvas.restore();
            rotateAngle += rollSpeed;
            // With the default step of 45 the angle runs 0, 45 and so on up to 315, then resets to
            // 0. A step of 100 goes 0, 100, 200, 300, then 400 resets to 0 and the remainder is
            // dropped.
            if (rotateAngle >= 360) {
                rotateAngle = 0;
            }
            postInvalidateDelayed(frameDelay);
        }
    }

    public void setImageRes(int res) {
        bitmap = BitmapFactory.decodeResource(getResources(), res);
        setImageBitmap(bitmap);
    }

    public void setRollSpeed(int rollSpeed) {
        this.rollSpeed = rollSpeed;
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadBitmap();
    }
}
