package com.torsavex.awesome.usercenter;

/**
 * The guard check before an SMS code is sent: status 0 lets the code be sent at once, status 1
 * asks for the captcha page at toUrl; token and captchaType go back with the check.
 */
public class ModelGuard {
    private int status;
    private String token;
    private String captchaType;
    private String toUrl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public String getToUrl() {
        return toUrl;
    }

    public void setToUrl(String toUrl) {
        this.toUrl = toUrl;
    }
}
