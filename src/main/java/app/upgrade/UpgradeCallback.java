package app.upgrade;

import model.VersionInfo;

/**
 * 版本检查回调接口
 */
public interface UpgradeCallback {

    /**
     * 更新信息回调
     *
     * @param newVersionAvailable 是否有新版本
     * @param info                版本更新实体类
     */
    public void onVersionChecked(boolean newVersionAvailable, VersionInfo info);

    /**
     * 请求错误回调
     *
     * @param code    错误CODE
     * @param message 错误描述
     */
    void onError(int code, String message);
}
