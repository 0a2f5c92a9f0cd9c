/*
 * Runs messages on the Looper it is given. Message 1001002 resets and stops the loop timer, then
 * starts a fresh ApiLoopRunnable on the thread pool. Any other message whose obj is a Package is
 * queued for download and processed at once; all other messages are ignored.
 */
package com.torsavex.awesome.wvcache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torsavex.awesome.wvcache.poll.WVCacheLoopService;

import executor.ThreadPoolManager;
import packageupdate.PackageDownloadManager;

/**
 * In thread to:
 *  - Execute handle message
 */
public class WVCacheHandler extends Handler {

    public WVCacheHandler(final Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == 1001002) {
            WVCacheLoopService.resetNextTrigger();
            // 停止定时任务
            WVCacheLoopService.stopLoop(WVCacheProxyImpl.getInstance().getContext());

            // 重新加载任务
            ThreadPoolManager.getInstance().execute(new ApiLoopRunnable());
        } else {
            if (msg.obj instanceof com.torsavex.awesome.wvcache.remote.model.Package) {
                // 分发给下载器
                PackageDownloadManager.getInstance().addPendingPackage((com.torsavex.awesome.wvcache.remote.model.Package) msg.obj);
                // 继续执行
                PackageDownloadManager.getInstance().processPending();
            }
        }
    }
}
