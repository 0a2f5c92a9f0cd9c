/*
 * Polls the package server again through WVCacheProxyImpl.resume when connectivity turns from down
 * to up and at least five seconds have passed since the previous broadcast.
 */
package com.torsavex.awesome.wvcache.poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torsavex.awesome.wvcache.WVCacheProxyImpl;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

/**
 * 监听网络变化
 */
public class NetworkStateReceiver extends BroadcastReceiver {

  /**
   * 是否已连接
   */
  private boolean connected = false;

  private long lastChangeTime = -1;

  @Override
  public void onReceive(Context context, Intent intent) {
    // The first broadcast only stamps the time, so it never triggers a poll and connected stays
    // false.
    if (lastChangeTime == -1) {
      lastChangeTime = System.currentTimeMillis();
      return;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return;
    }
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
    long duration = System.currentTimeMillis() - lastChangeTime;
    // The five seconds count from the previous broadcast, whatever it reported: a drop at 0 s and
    // a reconnect at 3 s give 3000 ms, so there is no poll, yet connected becomes true and no poll
    // follows until another drop is seen.
    lastChangeTime = System.currentTimeMillis();
    if (duration >= 5000L && isConnected && !connected) {
      WVCacheLogger.warn("[NetworkStateReceiver] network change to connected，check service and receiver;");
      WVCacheProxyImpl.getInstance().resume();
    }
    connected = isConnected;
  }
}
