package com.torsavex.awesome.usercenter;

/**
 * The captcha page's result: ret 0 is passed, 2 is closed; appid, ticket and randstr go to the
 * server's check. Empty when no captcha was shown.
 */
public class ModelCaptchaTencent {
    private int ret;
    private String appid;
    private String ticket;
    private String randstr;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRandstr() {
        return randstr;
    }

    public void setRandstr(String randstr) {
        this.randstr = randstr;
    }
}
