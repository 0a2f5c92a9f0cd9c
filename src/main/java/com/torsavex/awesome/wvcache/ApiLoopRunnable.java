/*
 * Runs one polling round for the web view package cache. It empties PackageDownloadManager's
 * pending queues, builds a list of locally enabled package versions, and, when the device is
 * online, queries the server for the package list asynchronously through Retrofit. A successful
 * reply marks PackageStore enabled, applies the server's poll interval, reschedules the loop, then
 * turns each returned package into delete, patch or download entries and starts processing them.
 * An offline device, a failed call or an unusable reply is reported and marks PackageStore failed.
 */
package com.torsavex.awesome.wvcache;

import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.wvcache.monitor.MonitorSceneType;
import com.torsavex.awesome.wvcache.poll.WVCacheLoopService;
import com.torsavex.awesome.wvcache.remote.model.Package;
import com.torsavex.awesome.wvcache.remote.model.PackageAndVersionEntity;
import com.torsavex.awesome.wvcache.remote.model.PackageListEntity;
import com.torsavex.awesome.wvcache.retry.ResultState;
import com.torsavex.awesome.wvcache.utils.WVCacheLogger;

import java.util.List;

import com.torsavex.awesome.utils.network.NetworkUtil;

import packageupdate.PackageDownloadManager;
import monitor.MonitorReporter;
import network.RetrofitClient;
import store.PackageStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Api Loop task
 */
public final class ApiLoopRunnable implements Runnable {

    @Override
    public void run() {
        // 清空分发器缓存队列
        PackageDownloadManager.getInstance().clearPending();

        final String sdkVersion = WVCacheProxyImpl.getInstance().getSdkVersion();
        final String local = buildPackageVersionParam();
        final String appId = WVCacheProxyImpl.getInstance().getAppId();
        final String versionId = WVCacheProxyImpl.getInstance().getUrlPrefix();
        final String os = "android";
        // Used only for log and monitor messages; the request itself passes the same values as
        // separate arguments.
        final String queryParams = String.format("{\"sdkVersion\":\"%s\", \"appId\":\"%s\", \"local\":\"%s\", " +
                        "\"versionId\":\"%s\", \"os\":\"%s\"}",
                sdkVersion, appId, local, versionId, os);

        // Offline rounds send no request and do not reschedule the loop from here.
        if (!NetworkUtil.isNetworkConnected()) {
            // 网络未连接，跳过
            WVCacheLogger.debug("[ApiLoopRunnable] network isn't connected, ignore. queryParams:%s", queryParams);

            PackageStore.getInstance().markFailed();

            return;
        }

        WVCacheLogger.debug("[ApiLoopRunnable] start request. queryParams:%s", queryParams);

        Call<BaseResponse<PackageListEntity>> asyncCall =
                RetrofitClient.getInstance().queryPackageList(sdkVersion, local, appId, versionId, os);

        asyncCall.enqueue(new Callback<BaseResponse<PackageListEntity>>() {
            @Override
            public void onResponse(Call<BaseResponse<PackageListEntity>> call, Response<BaseResponse<PackageListEntity>> response) {
                // Success needs a body, non-null data and code 0; an HTTP error gives a null body
                // and goes to the failure path.
                if (response.body() != null && response.body().data != null && response.body().code == 0) {
                    onRequestSuccess(queryParams, response.body().data);
                } else {
                    onRequestFailed(queryParams, "response is null OR data is null OR code != 0");
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<PackageListEntity>> call, Throwable t) {
                // The throwable's message may be null and is passed on as it is.
                onRequestFailed(queryParams, t.getMessage());
            }
        });
    }

    /**
     * Enables the store and applies the server's pullInterval before rescheduling the loop, so the
     * next round uses the new interval; package handling comes last.
     */
    private void onRequestSuccess(String queryParams, final PackageListEntity dataModel) {
        MonitorReporter.report("", "",
                MonitorSceneType.LOOP_API_SUCCESS.code(),
                "", queryParams);

        PackageStore.getInstance().setResultState(ResultState.ENABLE);

        PackageManager.setLoopIntervalSecs(dataModel.pullInterval, false);

        // 下一次心跳定时器
        WVCacheLoopService.startLoop(WVCacheProxyImpl.getInstance().getContext());

        WVCacheLogger.debug("[ApiLoopRunnable] There are %d packages waiting handling",
                (dataModel.packages != null && !dataModel.packages.isEmpty()) ? dataModel.packages.size() : 0);

        // 遍历服务端指令，并执行
        if (dataModel.packages != null && !dataModel.packages.isEmpty()) {
            handlePackages(dataModel.packages);
        }
    }

    private void onRequestFailed(String queryParams, String errorMsg) {
        // No HTTP status reaches this method, so the code is always logged as -1.
        WVCacheLogger.error("[ApiLoopRunnable] request failed, httpCode: %d, msg: %s",
                -1, errorMsg);

        MonitorReporter.report("", "",
                MonitorSceneType.LOOP_API_FAIL.code(),
                String.format("[ApiLoopRunnable] error:%s", errorMsg),
                queryParams);

        PackageStore.getInstance().markFailed();
    }

    /**
     * Build package version param
     *
     * @return package1:version1,package2:version2,..
     */
    private String buildPackageVersionParam() {
        final List<PackageAndVersionEntity.PackageAndVersion> packageAndVersionList = PackageManager.getPackageVersions();
        if (packageAndVersionList == null || packageAndVersionList.isEmpty()) {
            return "";
        }

        final StringBuilder result = new StringBuilder();

        for (int i = 0, len = packageAndVersionList.size(); i < len; i++) {
            final PackageAndVersionEntity.PackageAndVersion pv = packageAndVersionList.get(i);
            if (pv == null) {
                continue;
            }

            if (1 == pv.status) {
                result.append(pv.packageName)
                        .append(":")
                        .append(pv.version)
                        .append(',');
            }
        }

        // Removes the separator after the last entry; when nothing had status 1 the builder is
        // empty and nothing is removed.
        if (result.toString()
                .endsWith(",")) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * For each non-null package, a local entry whose preload status differs from the server's is
     * first queued for deletion. Disabled packages then go to the patch queue and enabled ones to
     * the download queue; packages with any other status add nothing further. processPending runs
     * once after all are queued.
     */
    private void handlePackages(final List<Package> packages) {
        for (int i = 0; i < packages.size(); i++) {
            final Package pkg = packages.get(i);
            if (pkg == null) {
                continue;
            }

            PackageAndVersionEntity.PackageAndVersion pv = PackageManager.findPackageVersion(pkg.name);
            if (pv != null) {
                // 本地预加载状态与服务端不一致时，按本地版本信息和新的预加载状态重新处理
                if (pv.preloadStatus != pkg.preload_status) {
                    // Built from the local name, version and status but carrying the server's new
                    // preload status.
                    final Package deletePkg = new Package();
                    deletePkg.name = pv.packageName;
                    deletePkg.version = pv.version;
                    deletePkg.status = pv.status;
                    deletePkg.preload_status = pkg.preload_status;
                    PackageDownloadManager.getInstance().addPendingDelete(deletePkg);
                }
            }

            if (pkg.isStatusDisable()) {
                PackageDownloadManager.getInstance().addPendingPatch(pkg);
            } else if (pkg.isStatusEnable()) {
                if (pkg.force) {
                    // The copy keeps the patch fields, which are cleared on the original below
                    // before it joins the download queue.
                    Package deepCopyPkg = Package.deepCopy(pkg);
                    deepCopyPkg.status = -100001;
                    PackageDownloadManager.getInstance().addPendingPatch(deepCopyPkg);

                    pkg.patch_url_hash = "";
                    pkg.patch_url = "";
                }

                PackageDownloadManager.getInstance().addPendingPackage(pkg);
            }
        }

        // Let's start
        PackageDownloadManager.getInstance().processPending();
    }
}
