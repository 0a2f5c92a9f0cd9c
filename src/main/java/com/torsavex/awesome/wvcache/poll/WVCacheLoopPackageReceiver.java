package com.torsavex.awesome.wvcache.poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsavex.awesome.wvcache.PackageManager2;

public class WVCacheLoopPackageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Each alarm is forwarded as a message to PackageManager2's handler, which does the work.
    PackageManager2.getInstance().getHandler().sendEmptyMessage(1001002);
  }
}
