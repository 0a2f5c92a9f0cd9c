/*
 * Process-wide helper that binds ApplyPatchService and keeps the IApplyPatch it gets back. bind
 * starts the connection once, and the ServiceConnection callbacks set or clear the handle and
 * flags. applyPatch then sends the patch to the service, or applies it in this process while no
 * handle is held.
 */
package com.torsavex.awesome.wvcache.patch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.torsavex.awesome.wvcache.aidl.IApplyPatch;
import com.torsavex.awesome.wvcache.utils.PatchHelper;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

public class PatchServiceHelper {

  private static final PatchServiceHelper INSTANCE = new PatchServiceHelper();
  private static boolean connected = false;
  private IApplyPatch patchService;
  private boolean connecting = false;

  private final ServiceConnection connection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      WVCacheLogger.warn("[PatchServiceHelper] onServiceConnected, name:%s",
          componentName != null ? componentName.toShortString() : "null");
      // asInterface gives the service's stub directly when it runs in this process and a Proxy
      // when it runs in another.
      patchService = IApplyPatch.Stub.asInterface(iBinder);
      connected = true;
      connecting = false;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      WVCacheLogger.warn("[PatchServiceHelper] onServiceDisconnected, name:%s",
          componentName != null ? componentName.toShortString() : "null");
      // Clearing the handle sends later patches back in process, and clearing both flags lets a
      // later bind call bind again.
      reset();
    }
  };

  private void reset() {
    patchService = null;
    connected = false;
    connecting = false;
  }

  public static PatchServiceHelper getInstance() {
    return INSTANCE;
  }

  /**
   * Binds ApplyPatchService once; a call while bound or binding does nothing.
   */
  public synchronized void bind(Context context) {
    if (connected || connecting) {
      return;
    }
    // bindService returns false when binding cannot start, which leaves connecting false so the
    // next bind tries again.
    connecting = context.bindService(new Intent(context, ApplyPatchService.class), connection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Blocking call. Until the service is bound the patch is applied in this process; a failed
   * remote call returns false.
   */
  public boolean applyPatch(String oldFilePath, String newFilePath, String pathFilePath) {
    // Read once into a local so a disconnect during the call cannot null the handle between the
    // check and the use.
    IApplyPatch service = patchService;
    if (service == null) {
      WVCacheLogger.warn("[PatchServiceHelper] iApplyPatch is null, patching in process");
      return PatchHelper.applyPatch(oldFilePath, newFilePath, pathFilePath);
    }

    WVCacheLogger.info("[PatchServiceHelper] combinedPatch oldFilePath:%s, newFilePath:%s, pathFilePath:%s",
        oldFilePath, newFilePath, pathFilePath);

    try {
      return service.combinedPatch(oldFilePath, newFilePath, pathFilePath);
    } catch (RemoteException e) {
      WVCacheLogger.error("[PatchServiceHelper] patch fail, stackTrace: %s",
          Log.getStackTraceString(e));
    }

    return false;
  }
}
