package com.torsavex.awesome.wvcache;

/**
 * WebView资源包回调事件
 */
public interface WVCacheCallback {

    /**
     * 资源包加载完成回调
     * @param packageName 资源包名称
     * @param isSuccess true-成功，false-失败
     * @param packageVersion 当前资源包版本号
     */
    void onComplete(String packageName, boolean isSuccess, String packageVersion);
}
