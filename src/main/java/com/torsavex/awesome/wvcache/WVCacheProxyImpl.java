package com.torsavex.awesome.wvcache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torsavex.awesome.wvcache.patch.PatchServiceHelper;
import com.torsavex.awesome.wvcache.remote.model.PackageAndVersionEntity;
import com.torsavex.awesome.wvcache.retry.ResultState;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import tech.cylavik.component.webviewbridge.IWVCacheProxy;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

/**
 * Process-wide singleton that hands WebView resource loading to PackageManager and reports page
 * timing to an optional callback.
 */
public final class WVCacheProxyImpl implements IWVCacheProxy {

  private static volatile WVCacheProxyImpl sInstance;
  private final AtomicBoolean started = new AtomicBoolean(false);
  private final AtomicBoolean closed = new AtomicBoolean(false);
  /**
   * 配置信息的结果
   */
  private ResultState resultState = ResultState.DEFAULT;
  private long lastCheckTime = -1;
  private long lastUpdateTime = -1;
  private boolean enabled = true;

  private Context context;
  private String appId = "";
  private String sdkVersion = "";
  private String urlPrefix = "";
  private String serverUrl;
  private boolean debug;
  private File cacheDir;
  private File offlineDir;
  private WVCacheCallback performanceCallback;
  private final Set<String> timedUrls = new HashSet<>();

  /**
   * Lazily created under the class lock, so concurrent first callers all get the same instance.
   */
  public synchronized static WVCacheProxyImpl getInstance() {
    if (sInstance == null) {
      sInstance = new WVCacheProxyImpl();
    }
    return sInstance;
  }

  private WVCacheProxyImpl() {
  }

  /**
   * Sets the cache up once: installed packages go under files/wvcache, downloads are checked in
   * cache/wvcache_offline, the packages of an earlier run are served again, and a poll of the
   * package server at serverUrl starts.
   */
  public void init(Context context, String appId, String sdkVersion, String urlPrefix, String serverUrl, boolean debug) {
    if (!started.compareAndSet(false, true)) {
      return;
    }
    this.context = context.getApplicationContext();
    this.appId = appId;
    this.sdkVersion = sdkVersion;
    this.urlPrefix = urlPrefix;
    this.serverUrl = serverUrl;
    this.debug = debug;
    this.cacheDir = new File(this.context.getFilesDir(), "wvcache");
    this.offlineDir = new File(this.context.getCacheDir(), "wvcache_offline");
    this.offlineDir.mkdirs();
    PackageUtil.updatePackageToConfigFile();
    for (PackageAndVersionEntity.PackageAndVersion pv : PackageManager.getPackageVersions()) {
      if (pv != null && pv.status == 1) {
        PackageUtil.readAndMergeMapJson(pv.packageName, new File(getCacheDir(), pv.packageName).getAbsolutePath());
      }
    }
    PatchServiceHelper.getInstance().bind(this.context);
    resume();
  }

  /**
   * Polls the package server now, unless the cache is not set up or is stopped.
   */
  public void resume() {
    if (!isEnabled()) {
      return;
    }
    lastCheckTime = System.currentTimeMillis();
    PackageManager.getInstance().getHandler().sendEmptyMessage(1001002);
  }

  /**
   * A request while the last poll is older than the loop interval polls again, in case the alarm
   * was held back.
   */
  void onResourceRequest() {
    if (System.currentTimeMillis() - lastCheckTime > PackageManager.getLoopIntervalSecs() * 1000L) {
      resume();
    }
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public String getAppId() {
    return appId;
  }

  public WVCacheMarker getResourceHandler() {
    return null;
  }

  public File getOfflineDir() {
    return offlineDir;
  }

  public String getUrlPrefix() {
    return urlPrefix;
  }

  public String getSdkVersion() {
    return sdkVersion;
  }

  public File getCacheDir() {
    // Creates the directory on first access so callers can write into it right away; a null
    // cacheDir is returned as is.
    if (cacheDir != null && !cacheDir.exists()) {
      cacheDir.mkdirs();
    }
    return cacheDir;
  }

  @Override
  public String getCurrentPackageName(String s) {
    // Returns "" until initialized, so callers can test for an empty name instead of null.
    return isInitialized() ? PackageManager.findPkgNameByUrl(s) : "";
  }

  @Override
  public String getCurrentVersion(String s) {
    return isInitialized() ? PackageManager.getOnlineVersion(s) : "";
  }

  public Context getContext() {
    return context;
  }

  public boolean isInitialized() {
    return started.get();
  }

  /**
   * Set up and not stopped by the JS bridge or the debug tool.
   */
  public boolean isEnabled() {
    return enabled && started.get() && !closed.get();
  }

  public boolean isDebug() {
    return debug;
  }

  @Override
  public WebResourceResponse loadResource(String url, WVJBWebViewClient client) {
    return PackageManager.getInstance().loadResource(url, client);
  }

  @Override
  public WebResourceResponse loadResource(WebResourceRequest request, WVJBWebViewClient client) {
    return PackageManager.getInstance().shouldInterceptRequest(request, client);
  }

  public void startFromDebugTool() {
    if (this.started.get()) {
      closed.set(false);
      resume();
      return;
    }
    WVCacheLogger.error("start: wvcache is not init or closed by debugTool");
  }

  /**
   * Starts serving again only when the page says it is in the experiment (b true).
   */
  @Override
  public void startByJsBridge(boolean b) {
    if (this.started.get() && b) {
      closed.set(false);
      return;
    }
    WVCacheLogger.warn("startByJsBridge: wvcache not init OR not hint ab");
  }

  @Override
  public void stopByJsBridge() {
    if (this.started.get()) {
      closed.set(true);
      return;
    }
    WVCacheLogger.warn("stopByJsBridge: wvcache is not init or not hint ab");
  }

  @Override
  public void callbackPerformanceTiming(String url, String key) {
    // Timing is reported at most once per key for the life of this singleton; timedUrls is never
    // cleared here.
    if (!isEnabled()) {
      return;
    }
    if (this.timedUrls.contains(key)) {
      return;
    }
    // The key is recorded before the callback runs, so a repeat call with the same key is dropped
    // even if the first callback throws.
    this.timedUrls.add(key);
    String pkgName = this.getCurrentPackageName(url);
    // Offline only when the URL maps to a package name and that package has a non-empty online
    // version.
    boolean isOffline = !TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(this.getCurrentVersion(pkgName));

    WVCacheLogger.info("[performance] url:%s, isOffline:%s, timing:%s", url, isOffline, key);
    if (this.performanceCallback != null) {
      this.performanceCallback.onComplete(pkgName, isOffline, this.getCurrentVersion(pkgName));
    }
  }
}
