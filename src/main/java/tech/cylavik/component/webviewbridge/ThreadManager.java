package tech.cylavik.component.webviewbridge;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 线程管理
 */
public final class ThreadManager {

    private static final HandlerThread BACKGROUND = new HandlerThread("WebViewClient-Background-Dispatch");

    static {
        // 后台线程必须先启动，否则拿不到Looper，Handler会抛出空指针异常
        BACKGROUND.start();
    }

    // One handler per web view client on the shared background thread, so clear() drops only that
    // client's tasks.
    private final Handler DISPATCH = new Handler(BACKGROUND.getLooper());

    public ThreadManager() {
    }

    /**
     * 清除所有待执行任务
     */
    public void clear() {
        // A null token removes every pending task of this instance's handler, so its queued delayed
        // tasks never run.
        DISPATCH.removeCallbacksAndMessages(null);
    }

    /**
     * 在后台线程中延迟指定时间执行
     *
     * @param runnable runnable
     * @param delayMillis 延迟毫秒数
     */
    public void postOnBackgroundDelayed(Runnable runnable, int delayMillis) {
        // Tasks run one at a time on the single background thread; a negative delay counts as
        // zero.
        DISPATCH.postDelayed(runnable, delayMillis);
    }

}
