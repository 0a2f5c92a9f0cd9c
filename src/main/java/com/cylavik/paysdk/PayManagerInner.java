/*
 * Keeps the payment session state in one process-wide singleton and turns payment outcomes into
 * listener callbacks. init stores the device id, theme, user info and result listener, and sets
 * the web view's user agent; setTrack stores tracking ids that are read back through getters.
 * startPay launches PayActivity with the request serial number. Each on* result method wraps a
 * ResultInfo in a PayResultDataInner carrying one of the code constants. A separate WeChat
 * listener, set and cleared through its own methods, receives forwarded result codes and finish
 * requests.
 */
package com.cylavik.paysdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import util.MoneyUtil;

import com.cylavik.paysdk.bean.ResultInfo;
import com.cylavik.paysdk.ui.PayActivity;
import com.cylavik.paysdk.ui.WebViewFragment;

import tech.cylavik.component.network.PhoneInfoHelper;
import tech.cylavik.component.webviewbridge.api.GetUserInfoAction;

public class PayManagerInner {

    public static final int THEME_BASE = 0;
    public static final int THEME_MAODOU = 1;

    /**
     * Result codes put into PayResultDataInner.code by the matching on* method; onPayUnknown pairs
     * UNKNOWN_CODE with an empty message.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int FAIL_CODE = 1;
    public static final int CANCEL_CODE = 2;
    public static final int TIME_OUT_CODE = 3;
    public static final int UNKNOWN_CODE = 100;

    private IPayListenerInner mPayListener;

    private String mPMti, mIncidentId, mDeviceId;
    private WxPayResultListener mWxPayResultListener;
    private GetUserInfoAction.UserInfo mUserInfo;
    private int mTheme;

    private static class Holder {
        private static final PayManagerInner INSTANCE = new PayManagerInner();
    }

    public static PayManagerInner getInstance() {
        return Holder.INSTANCE;
    }

    public void init(final String deviceId, final String userAgent, final IPayListenerInner payListener, int theme, GetUserInfoAction.UserInfo userInfo) {
        // Device id fallback: an empty argument takes PhoneInfoHelper.IMEI, unless that is empty
        // or "unknown" in any letter case, in which case the id becomes "".
        if (TextUtils.isEmpty(deviceId)) {
            String imei = PhoneInfoHelper.IMEI;
            if (!TextUtils.isEmpty(imei) && !imei.equalsIgnoreCase("unknown")) {
                mDeviceId = imei;
            } else {
                mDeviceId = "";
            }
        } else {
            mDeviceId = deviceId;
        }
        mPayListener = payListener;
        // Any theme other than THEME_MAODOU, such as 5 or -1, is stored as THEME_BASE.
        mTheme = theme == THEME_MAODOU ? THEME_MAODOU : THEME_BASE;
        mUserInfo = userInfo;
        // This writes a static field of WebViewFragment, so the value is shared process-wide.
        WebViewFragment.UserAgent = userAgent;
    }

    public void startPay(Context context, String requestSn) {
        Intent intent = new Intent(context, PayActivity.class);
        // The serial number travels to PayActivity under this extra key.
        intent.putExtra("intent_request_sn", requestSn);
        context.startActivity(intent);
    }

    public void setTrack(String pmti, String incidentId) {
        this.mPMti = pmti;
        this.mIncidentId = incidentId;
    }

    /**
     * The tracking ids fall back to "" before setTrack or after it is given null. The device id
     * has no such fallback and is null until init.
     */
    public String getPMti() {
        return mPMti == null ? "" : mPMti;
    }

    public String getIncidentId() {
        return mIncidentId == null ? "" : mIncidentId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getTheme() {
        return mTheme;
    }

    public GetUserInfoAction.UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void onPaySuccess(ResultInfo resultInfo) {
        // Every result callback does nothing when init was given no listener.
        if(mPayListener != null) {
            PayResultDataInner successData = new PayResultDataInner();
            successData.code = SUCCESS_CODE;
            successData.data = resultInfo;
            successData.message = "支付成功";
            mPayListener.onResp(successData);
        }
    }

    public void onPayFail(ResultInfo resultInfo, String message) {
        if(mPayListener != null) {
            PayResultDataInner failData = new PayResultDataInner();
            failData.code = FAIL_CODE;
            failData.data = resultInfo;
            failData.message = message;
            mPayListener.onResp(failData);
        }
    }

    public void onPayUnknown(ResultInfo resultInfo) {
        if(mPayListener != null) {
            PayResultDataInner unknownData = new PayResultDataInner();
            unknownData.code = UNKNOWN_CODE;
            unknownData.data = resultInfo;
            unknownData.message = "";
            mPayListener.onResp(unknownData);
        }
    }

    public void onCancel(ResultInfo resultInfo) {
        if(mPayListener != null) {
            PayResultDataInner cancelData = new PayResultDataInner();
            cancelData.code = CANCEL_CODE;
            cancelData.data = resultInfo;
            cancelData.message = "取消支付";
            mPayListener.onResp(cancelData);
        }
    }

    public void onOrderTimeOut(ResultInfo resultInfo) {
        if(mPayListener != null) {
            PayResultDataInner timeOutData = new PayResultDataInner();
            timeOutData.code = TIME_OUT_CODE;
            timeOutData.data = resultInfo;
            timeOutData.message = "支付超时";
            mPayListener.onResp(timeOutData);
        }
    }

    public void onBack() {
        if(mPayListener != null) {
            mPayListener.onBack();
        }
    }

    /**
     * Static helper that bundles order fields; the long amount is passed through MoneyUtil.format
     * to produce the money string.
     */
    public static ResultInfo buildResultInfo(String requestSn, String orderId, long amount, String channel) {
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.requestSn = requestSn;
        resultInfo.orderId = orderId;
        resultInfo.money = MoneyUtil.format(amount);
        resultInfo.channel = channel;
        return resultInfo;
    }

    public void setWxPayResultListener(WxPayResultListener listener) {
        this.mWxPayResultListener = listener;
    }

    /**
     * The code is dropped when no WeChat listener is registered, for example after
     * clearWxPayResultListener.
     */
    public void onWxResult(int errorCode) {
        if(mWxPayResultListener != null) {
            mWxPayResultListener.onWxPayResult(errorCode);
        }
    }

    public void clearWxPayResultListener() {
        this.mWxPayResultListener = null;
    }

    public void finish() {
        if(mWxPayResultListener != null) {
            mWxPayResultListener.finish();
        }
    }

    private PayManagerInner() {

    }
}
