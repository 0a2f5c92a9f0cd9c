/*
 * Draws a spinner of twelve rounded spokes whose opacity rises around the ring, and turns it in
 * 30-degree steps. A looping ValueAnimator writes the shared angle field and invalidates the
 * drawable; draw reads that angle to rotate the canvas before laying out the spokes. start and
 * stop drive the animator and only act when its running state calls for it.
 */
package ui.spinner;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class LoadingDrawable extends Drawable implements Animatable {

    private ValueAnimator animator;
    private Path path;
    private Paint paint;
    /**
     * Rotation in degrees set by the animator, always a multiple of 30.
     */
    private int angle = 0;

    public LoadingDrawable() {
        path = new Path();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(0xffaaaaaa);
        initAnimator();
    }

    private void initAnimator() {
        // Values run from 30 to 3600 over ten seconds, roughly ten turns per cycle.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                // Integer division snaps to spoke steps, e.g. 95 becomes 90, so the spinner ticks
                // one spoke at a time instead of turning smoothly.
                angle = currentValue / 30 * 30;
                invalidateSelf();
            }
        });
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        int width = rect.width();
        int height = rect.height();
        canvas.save();
        canvas.rotate(angle, width / 2, height / 2);
        // Spoke radius is a twentieth of the width, at least 1; e.g. width 200 gives r 10.
        int r = Math.max(1, width / 20);
        for (int i = 0; i < 12; ++i) {
            path.reset();
            // A spoke is a bar on the horizontal centre line capped by circles; with width 200 and
            // r 10 it covers x from 140 to 200.
            path.addCircle(width - r, height / 2, r, Path.Direction.CW);
            path.addRect(width - r * 5, height / 2 - r, width - r, height / 2 + r, Path.Direction.CW);
            path.addCircle(width - r * 5, height / 2, r, Path.Direction.CW);
            // Overwrites any alpha given through setAlpha; it climbs by 17 per spoke from 85, up to 255.
            paint.setAlpha(Math.min(255, 17 * (i + 5)));
            // Rotating before each spoke spaces the twelve spokes 30 degrees apart, on top of the
            // animation angle.
            canvas.rotate(30, width / 2, height / 2);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Spokes are drawn with partial alpha, so the result is translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        // The guard keeps a second start from restarting a running animation.
        if (!isRunning()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            animator.cancel();
        }
    }
}
