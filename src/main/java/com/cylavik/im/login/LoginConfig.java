/*
 * Holds one process-wide set of login settings, built lazily through a holder class and reached
 * only through getInstance. Fields start at placeholder values (empty strings, -1, fixed
 * booleans). The chaining setters return that same shared instance, so their calls can be strung
 * together.
 */
package com.cylavik.im.login;

import style.LoginStyle;

/**
 * 初始化配置对象
 */
public class LoginConfig {
    private String deviceId = "";
    private int appType = -1;
    private String channel = "";
    private String appVersion = "";
    private int loginType = -1;
    private String tenantId = "";
    private String accessToken = "";
    private String refreshToken = "";
    private boolean debugMode = false;
    private boolean cacheEnabled = true;
    private boolean https = true;
    private boolean logEnabled = false;
    private String userName = "";


    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     * Class initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final LoginConfig instance = new LoginConfig();
    }

    public static LoginConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private, so no instance can exist besides the holder's.
     */
    private LoginConfig() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }
    public String getUserName() {
        return userName;
    }

    public int getLoginType() {
        return loginType;
    }

    public LoginStyle getAuthInfo() {
        return null;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Returns the shared instance rather than this; the two are the same object because the
     * constructor is private.
     */
    public LoginConfig setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return InstanceHolder.instance;
    }

    public LoginConfig setAppType(int appType) {
        this.appType = appType;
        return InstanceHolder.instance;
    }
}
