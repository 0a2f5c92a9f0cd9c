/*
 * Base touch handler whose defaults intercept nothing, ignore events and report no start or end
 * region; subclasses can override each method.
 */
package touch;

import android.view.MotionEvent;

/**
 * 分发点击事件
 */
public class TouchController {

    /**
     * 拦截点击事件
     */
    public boolean onInterceptTouch(MotionEvent event){
        return false;
    }

    /**
     * 点击事件
     */
    public void onTouchEvent(MotionEvent event){
    }



    /**
     * Null means no start region; getEndRegion follows the same convention.
     */
    public TouchRegion getStartRegion(){
        return null;
    }

    public TouchRegion getEndRegion(){
        return null;
    }
}
