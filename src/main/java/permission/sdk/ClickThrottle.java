/*
 * Reports whether a click came within 500 milliseconds of the previous one, through one lazily
 * created shared instance.
 */
package permission.sdk;

/**
 * Description: 点击500毫秒内仅响应一次的工具类
 */
public class ClickThrottle {
    static ClickThrottle instance;

    /**
     * 记录最后一次点击的时间戳
     */
    private long lastClickTime;

    public static ClickThrottle getInstance() {
        synchronized (ClickThrottle.class) {
            if (instance == null) {
                instance = new ClickThrottle();
            }
        }

        return instance;
    }

    /**
     * 双击事件节流判断
     *
     * @return true 双击
     */
    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean isClick2;
        if (Math.abs(currentTime - lastClickTime) < 500) {
            isClick2 = true;
        } else {
            isClick2 = false;
        }
        // Stored on every call, rejected ones included, so taps 300 ms apart keep returning true.
        lastClickTime = currentTime;
        return isClick2;
    }
}
