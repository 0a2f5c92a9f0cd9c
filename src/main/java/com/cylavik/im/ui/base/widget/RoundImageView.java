/*
 * Draws the view's drawable clipped to a rounded rectangle whose four corner radii come from XML
 * attributes or from the two setters. onDraw paints a mask bitmap of the rounded shape into an
 * offscreen layer. It then draws the image over the mask with SRC_ATOP, so image pixels survive
 * only where the mask has pixels. Before drawing, the image is turned into a bitmap and, when it
 * has an intrinsic size, scaled to cover the whole view. The cornerRadii array and the single
 * paint are shared by the mask builder and onDraw.
 */
package com.cylavik.im.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylavik.im.ui.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * Eight values in the x/y-pair layout that Path.addRoundRect expects: top-left, top-right,
     * bottom-right, bottom-left; all zero gives square corners.
     */
    private float[] cornerRadii = new float[]{0,0,0,0,0,0,0,0};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Xfermode xfermode;

    public RoundImageView(Context context) {
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // A positive border_radius wins over the four per-corner attributes; any attribute that is
        // missing reads as 0.
        float all_radius = typedArray.getDimension(R.styleable.RoundImageView_border_radius, 0);
        if (all_radius > 0) {
            setRadius(all_radius);
        } else {
            float left_top_radius = typedArray.getDimension(R.styleable.RoundImageView_left_top_radius, 0);
            float right_top_radius = typedArray.getDimension(R.styleable.RoundImageView_right_top_radius, 0);
            float left_bottom_radius = typedArray.getDimension(R.styleable.RoundImageView_left_bottom_radius, 0);
            float right_bottom_radius = typedArray.getDimension(R.styleable.RoundImageView_right_bottom_radius, 0);
            setCornerRadii(left_top_radius, right_top_radius, left_bottom_radius, right_bottom_radius);
        }
        typedArray.recycle();
        paint.setAntiAlias(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly; any other drawable is rendered into a new
     * ARGB bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        if (drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        }else{
            // A drawable with no intrinsic size, such as a plain color, falls back to the view's
            // size, which is only nonzero after layout; onDraw checks width and height before
            // calling this.
            int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth(); // 取 drawable 的长宽
            int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth,intrinsicHeight, Bitmap.Config.ARGB_8888); // 建立对应 bitmap
            Canvas canvas = new Canvas(bitmap); // 建立对应 bitmap 的画布
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            drawable.draw(canvas); // 把 drawable 内容画到画布中
            return bitmap;
        }
    }

    /**
     * Cover scaling takes the larger of the two view/drawable ratios, so both sides reach at least
     * the view's size. Example: a 50x50 drawable in a 200x100 view gives ratios 4 and 2, so scale
     * is 4 and the bounds become 200x200. Only the drawable's bounds change, and the caller reads
     * them back to size the scaled bitmap.
     */
    private Drawable scaleDrawableToView(Drawable drawable) {
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float vw = getWidth();
        float vh = getHeight();
        float rateVw = vw * 1.0f / dw;
        float rateVh = vh * 1.0f / dh;
        float scale = Math.max(rateVw, rateVh);
        drawable.setBounds(0,0, (int) (scale * dw), (int) (scale * dh));
        return drawable;
    }

    /**
     * 生成带圆角的遮罩 bitmap
     */
    private Bitmap createMaskBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height),
                cornerRadii,
                Path.Direction.CW);
        // Under SRC_ATOP this mask color shows through wherever the image itself has transparent
        // pixels.
        paint.setColor(getContext().getResources().getColor(R.color.bg_color_line));
        canvas.drawPath(path, paint);
        return bitmap;
    }

    /**
     * 文档描述的顺序依次是 左上角,右上角,右下角,左下角
     * 单位是像素px
     * @param lt
     * @param rt
     * @param lb
     * @param rb
     */
    public void setCornerRadii(float lt,float rt, float lb, float rb){

        // Each corner gets equal x and y radii, so every corner is a circular arc. lb and rb go
        // into slots 6 and 4 to follow the array's clockwise order.
        cornerRadii[0] = lt;
        cornerRadii[1] = lt;

        cornerRadii[2] = rt;
        cornerRadii[3] = rt;

        cornerRadii[4] = rb;
        cornerRadii[5] = rb;

        cornerRadii[6] = lb;
        cornerRadii[7] = lb;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if(drawable == null){
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if(width>0 && height>0){
            // The offscreen layer confines the SRC_ATOP blend to the mask and the image, leaving
            // the pixels already on the view's canvas alone.
            int layer = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(createMaskBitmap(width, height), 0f, 0f, paint);
            // The blend mode is set only after the mask is drawn, so the mask is painted normally
            // and the image then lands only where the mask has pixels.
            paint.setXfermode(xfermode);
            Bitmap srcBmp = drawableToBitmap(drawable);
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Drawable scaledDrawable = scaleDrawableToView(drawable);
                srcBmp = Bitmap.createScaledBitmap(srcBmp, scaledDrawable.getBounds().width(),
                        scaledDrawable.getBounds().height(), true);
            }
            int dx = 0;
            int dy = 0;
            // Centering applies only when the bitmap is smaller than the view on both axes.
            // Otherwise the bitmap is drawn from the top-left, so in the 200x200 example the lower
            // 100 pixels fall outside the layer.
            if (srcBmp.getWidth() < width && srcBmp.getHeight() < height) {
                dx = (width - srcBmp.getWidth()) / 2;
                dy = (height - srcBmp.getHeight()) / 2;
            }
            canvas.drawBitmap(srcBmp, dx, dy, paint);
            // Reset because the same paint draws the next frame's mask, which must not use
            // SRC_ATOP.
            paint.setXfermode(null);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * 四个角统一设置为相同的圆角半径
     * @param boderRadius
     */
    public void setRadius(float boderRadius){
        // Writes all eight slots, so every corner gets the same circular radius.
        for(int i=0; i<cornerRadii.length; i++){
            cornerRadii[i] = boderRadius;
        }
        invalidate();

    }


}
