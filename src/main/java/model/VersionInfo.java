package model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A version as the version server answers it, plus what this device keeps about it (the
 * downloaded APK's path and the notify counters), which the server never sends.
 */
public class VersionInfo {
    /** Whether the server offers an upgrade from the version that asked. */
    public boolean needUpgrade;
    public boolean forceUpdate;
    public String versionName;
    public int versionCode;
    public String description;
    public String downloadUrl;
    /** MD5 of the APK. */
    public String checksum;
    /** APK size in bytes. */
    public long fileSize;

    private String rawJson;
    private String localUrl;
    private int checkType = -1;
    private long firstNotifyTime = -1L;
    private long lastNotifyTime = -1L;
    private int notifyTimes;
    private boolean firstNotify;
    private boolean notifyDisabled;

    /** The link the update dialog shows: the APK's download URL. */
    @JSONField(serialize = false)
    public String getDisplayUrl() {
        return downloadUrl;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }

    /** Takes over the state this device keeps from the stored info of the same version. */
    public void copyLocalState(VersionInfo local) {
        localUrl = local.localUrl;
        checkType = local.checkType;
        firstNotifyTime = local.firstNotifyTime;
        lastNotifyTime = local.lastNotifyTime;
        notifyTimes = local.notifyTimes;
        firstNotify = local.firstNotify;
        notifyDisabled = local.notifyDisabled;
    }

    @JSONField(serialize = false)
    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    @JSONField(serialize = false)
    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public void setFirstNotifyTime(long firstNotifyTime) {
        this.firstNotifyTime = firstNotifyTime;
    }

    public void setLastNotifyTime(long lastNotifyTime) {
        this.lastNotifyTime = lastNotifyTime;
    }

    public void setNotifyTimes(int notifyTimes) {
        this.notifyTimes = notifyTimes;
    }

    public void setFirstNotify(boolean firstNotify) {
        this.firstNotify = firstNotify;
    }

    public void setNotifyDisabled(boolean notifyDisabled) {
        this.notifyDisabled = notifyDisabled;
    }

    @Override
    public String toString() {
        return "VersionInfo{versionName=" + versionName + ", versionCode=" + versionCode
                + ", needUpgrade=" + needUpgrade + ", forceUpdate=" + forceUpdate
                + ", downloadUrl=" + downloadUrl + ", localUrl=" + localUrl + "}";
    }
}
