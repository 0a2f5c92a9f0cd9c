/*
 * Bound service that applies patches on request: each combinedPatch call arriving through the
 * IApplyPatch binder is passed to PatchHelper.applyPatch in the service's process, and its result
 * goes back to the caller.
 */
package com.torsavex.awesome.wvcache.patch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torsavex.awesome.wvcache.aidl.IApplyPatch;
import com.torsavex.awesome.wvcache.utils.PatchHelper;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

public class ApplyPatchService extends Service {

  private final IApplyPatch.Stub binder = new IApplyPatch.Stub() {
    @Override
    public boolean combinedPatch(String oldFilePath, String newFilePath, String pathFilePath) {
      WVCacheLogger.info("[PatchServiceHelper] before ApplyPatchService.combinedPatch()");
      return PatchHelper.applyPatch(oldFilePath, newFilePath, pathFilePath);
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    WVCacheLogger.info("[PatchServiceHelper] call ApplyPatchService onBind()");
    // Every bind gets the same stub instance.
    return binder;
  }
}
