/*
 * Public entry point of the payment SDK: a lazily created singleton that forwards every call to
 * PayManagerInner's singleton. The init overloads chain down to the five-argument form, defaulting
 * to THEME_BASE and no user info. init stores the device id, theme and listener in the inner
 * manager, and startPay then opens the payment screen.
 */
package com.cylavik.paysdk;

import android.content.Context;

import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;

public class PayManager {
    public static final int THEME_BASE = PayManagerInner.THEME_BASE;
    public static final int THEME_MAODOU = PayManagerInner.THEME_MAODOU;


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * runs once, so concurrent first calls still get a single instance.
     */
    private static class Holder {
        private static final PayManager INSTANCE = new PayManager();
    }

    public static PayManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(final String deviceId, final String userAgent, final IPayListener payListener) {
        init(deviceId, userAgent, payListener, THEME_BASE);
    }

    public void init(final String deviceId, final String userAgent, final IPayListener payListener, int theme) {
        init(deviceId, userAgent, payListener, theme, null);
    }

    public void init(final String deviceId, final String userAgent, final IPayListener payListener, int theme, GetUserInfoAction.UserInfo userInfo) {
        IPayListenerInner payListenerInner = null;
        if(payListener != null) {
            // Adapts the caller's listener to the inner callback type, copying code, message and
            // the channel from the nested result info into a public PayResultData. A null listener
            // is passed on as null, and the inner manager's null checks then drop every result.
            payListenerInner = new IPayListenerInner() {
                @Override
                public void onResp(PayResultDataInner payResultData) {
                    PayResultData respData = new PayResultData();
                    respData.code = payResultData.code;
                    respData.message = payResultData.message;
                    respData.channel = payResultData.data.channel;
                    payListener.onResp(respData);
                }

                @Override
                public void onBack() {
                    payListener.onBack();
                }
            };
        }
        PayManagerInner.getInstance().init(deviceId, userAgent, payListenerInner, theme, userInfo);
    }

    public void startPay(Context context, String requestSn) {
        PayManagerInner.getInstance().startPay(context, requestSn);
    }

    public void setTrack(String pmti, String incidentId) {
        PayManagerInner.getInstance().setTrack(pmti, incidentId);
    }

    public void onWxResult(int errorCode) {
        PayManagerInner.getInstance().onWxResult(errorCode);
    }

    public void finish() {
        PayManagerInner.getInstance().finish();
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private PayManager() {

    }
}
