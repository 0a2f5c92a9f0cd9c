package com.torsavex.awesome.wvcache;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.torsavex.awesome.wvcache.retry.ResultState;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import tech.cylavik.component.webviewbridge.IWVCacheProxy;
import tech.cylavik.component.webviewbridge.WVJBWebViewClient;

/**
 * Process-wide singleton that hands WebView resource loading to PackageManager2 and reports page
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

  public void resume() {
  }


  public String getAppId() {
    return "";
  }

  public WVCacheMarker getResourceHandler() {
    return null;
  }

  public File getOfflineDir() {
    return offlineDir;
  }

  public String getUrlPrefix() {
    return "";
  }

  public String getSdkVersion() {
    return "";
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
    return isInitialized() ? PackageManager2.findPkgNameByUrl(s) : "";
  }

  @Override
  public String getCurrentVersion(String s) {
    return isInitialized() ? PackageManager2.getOnlineVersion(s) : "";
  }

  public Context getContext() {
    return null;
  }

  public boolean isInitialized() {
    return false;
  }

  public boolean isEnabled() {
    return false;
  }

  public boolean isDebug() {
    return false;
  }

  @Override
  public WebResourceResponse loadResource(String url, WVJBWebViewClient client) {
    return PackageManager2.getInstance().loadResource(url, client);
  }

  @Override
  public WebResourceResponse loadResource(WebResourceRequest request, WVJBWebViewClient client) {
    return PackageManager2.getInstance().shouldInterceptRequest(request, client);
  }

  public void startFromDebugTool() {
    this.started.get();
    WVCacheLogger.error("start: wvcache is not init or closed by debugTool");
  }

  @Override
  public void startByJsBridge(boolean b) {
    this.started.get();
    WVCacheLogger.warn("startByJsBridge: wvcache not init OR not hint ab");
  }

  @Override
  public void stopByJsBridge() {
    this.started.get();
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
      this.performanceCallback.onComplete(url, isOffline, key);
    }
  }
}
