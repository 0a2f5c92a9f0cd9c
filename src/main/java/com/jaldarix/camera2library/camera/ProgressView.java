/*
 * Horizontal bar, in the theme color, that fills from the left over the maximum record duration.
 * onDraw drives the animation itself: while running, each draw adds speed times the milliseconds
 * since the previous draw and calls invalidate to schedule the next one. When the bar reaches the
 * view width, the state resets. setIsStart starts or pauses the fill, reset clears it, and
 * setEachProgressWidth rescales speed for a given total width.
 */
package com.jaldarix.camera2library.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.jaldarix.camera2library.R;

import app.camera.config.CameraConfig;

import content.compat.ColorUtil;

public class ProgressView extends View {

    private Context context;
    private Paint paint;

    private int totalUnits = 1000;
    /**
     * speed is a width divided by this value, so the bar covers that width in unitScale
     * milliseconds. For example, a duration of 10 gives 10000, and 1080 pixels gives a speed of
     * 0.108 per millisecond.
     */
    private float unitScale = CameraConfig.maxRecordDuration * totalUnits;
    private float speed = 0.0f; // 每个单位份播放所需的宽度

    private boolean running = false; // 是否进行中

    /**
     * -1 means no tick has been recorded yet. The first running draw only stores the time, so no
     * elapsed time is added for it.
     */
    private long lastTickTime = -1l; // 记录上次tick的时间

    private float progressWidth = 0.0f; // 记录绘制到哪里了

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            // By default the speed comes from the screen width, so a narrower view fills before
            // the duration ends. If no WindowManager is returned, speed stays 0 and the bar does
            // not grow until setEachProgressWidth is called.
            speed = dm.widthPixels / (1.0f * unitScale); //每毫秒移动的距离
        }
        setBackgroundColor(getResources().getColor(R.color.transparent));
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ColorUtil.getColor(context, CameraConfig.themeColor));
    }

    /**
     * Clears the progress and stops the fill, then redraws so that an empty bar shows.
     */
    public void reset(){
        this.progressWidth = 0.0f; // 记录绘制到哪里了
        this.lastTickTime = -1;
        this.running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When paused, the last width is drawn again, so the bar stays where setIsStart(false)
        // left it.
        if(!running){
            canvas.drawRect(0, 0, progressWidth, getMeasuredHeight(), paint);
        }else {
            if(lastTickTime == -1l){//第一次绘制
                lastTickTime = System.currentTimeMillis();
                canvas.drawRect(0, 0, progressWidth, getMeasuredHeight(), paint);
                invalidate();
            }else {
                long nowTime = System.currentTimeMillis();
                progressWidth += 1.0f * speed * (nowTime - lastTickTime);
                if(progressWidth > getMeasuredWidth()){
                    progressWidth = getMeasuredWidth();
                }
                canvas.drawRect(0, 0, progressWidth, getMeasuredHeight(), paint);
                if(progressWidth < getMeasuredWidth() && running){
                    lastTickTime = System.currentTimeMillis();
                    invalidate();
                }else {
                    // After completion the full bar from this frame stays on screen, because no
                    // invalidate is issued; the next redraw shows width 0.
                    this.progressWidth = 0.0f; // 记录绘制到哪里了
                    this.lastTickTime = -1;
                    this.running = false;
                }
            }
        }
    }

    public void setEachProgressWidth(int width){
        speed = width / (1.0f * unitScale); //每毫秒移动的距离
    }

    public void setIsStart(boolean started){
        // Repeating the current state does nothing. Starting again after a pause keeps
        // progressWidth and resets the tick, so the paused time is not counted.
        if(started == running)
            return;
        this.running = started;
        if(running){
            lastTickTime = -1l;
            invalidate();
        }
    }
}
