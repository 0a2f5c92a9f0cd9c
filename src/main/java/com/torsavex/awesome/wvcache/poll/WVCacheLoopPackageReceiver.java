package com.torsavex.awesome.wvcache.poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsavex.awesome.wvcache.PackageManager;

public class WVCacheLoopPackageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Each alarm is forwarded as a message to PackageManager's handler, which does the work.
    PackageManager.getInstance().getHandler().sendEmptyMessage(1001002);
  }
}
