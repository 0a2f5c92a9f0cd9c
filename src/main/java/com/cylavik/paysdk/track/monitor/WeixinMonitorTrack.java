/*
 * Static helper that builds one "pay_weixin_monitor" StatisticTrack for each WeChat pay step and
 * commits it asynchronously; the STATUS value is sent as its enum name.
 */
package com.cylavik.paysdk.track.monitor;

import android.content.Context;

import com.cylavik.statistic.StatisticTrack;

/**
 * Records each step of a WeChat payment (launch, callback, return) for the order.
 */
public final class WeixinMonitorTrack {

    public enum STATUS {
        SERVER_RESPONSE_ERROR, NOT_INSTALLED, REGISTER_FAIL, VERSION_INVALID, APP_LAUNCH_SUCCESS, APP_LAUNCH_FAIL,
        MINIPROGRAM_LAUNCH_SUCCESS, MINIPROGRAM_LAUNCH_FAIL, MINIPROGRAM_BACK, CALLBACK_PAY_SUCCESS,
        CALLBACK_PAY_FAIL, CALLBACK_PAY_CANCEL, NO_CALLBACK_USER_BACK
    }

    /**
     * No instances; only the static method is used.
     */
    private WeixinMonitorTrack() {
    }

    public static void commitRecord(Context context, String requestSn, STATUS status, String data, String payType) {
        // A null requestSn, data or payType becomes an empty string; status must be non-null,
        // since name() is called on it.
        new StatisticTrack("pay_weixin_monitor")
                .putParams("requestSn", requestSn == null ? "" : requestSn)
                .putParams("status", status.name())
                .putParams("data", data == null ? "" : data)
                .putParams("payType", payType == null ? "" : payType)
                .asyncCommit();
    }
}
