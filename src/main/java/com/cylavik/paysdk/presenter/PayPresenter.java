/*
 * Runs the payment screen. getPayMode loads the order amount, time limit and supported channels
 * into the view. bookOrder or prePay then asks the server for a channel order and passes its
 * appData to a QR code, UPos terminal, WeChat app pay, WeChat mini program, Alipay SDK or H5, or
 * HF POS flow. Results from SDK listeners, the WeChat result listener and order-status polling all
 * pass through the notify methods. Those methods report to PayManagerInner using the shared
 * requestSn, orderId, actualAmount and channelId fields. clear() detaches the listeners that the
 * constructor registers and stops polling.
 */
package com.cylavik.paysdk.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;


import com.alipay.sdk.app.PayTask;
import com.chinaums.mposplugin.aar.UmsPayManager;
import com.cylavik.crm.biz.pay.upos.UPos;
import com.cylavik.crm.biz.pay.upos.UPosManager;
import com.cylavik.hfpay.HFPayManager;
import com.cylavik.im.paysdk.paybase.network.BaseRespData;
import com.cylavik.paysdk.PayManagerInner;
import com.cylavik.paysdk.WxPayResultListener;
import com.cylavik.paysdk.bean.AcceptRequest;
import com.cylavik.paysdk.bean.BankCardAddData;
import com.cylavik.paysdk.bean.BankCardResponse;
import com.cylavik.paysdk.bean.ChannelOrderData;
import com.cylavik.paysdk.bean.ChannelOrderReqData;
import com.cylavik.paysdk.bean.PayInfoData;
import com.cylavik.paysdk.bean.PayModeData;
import com.cylavik.paysdk.bean.PayModelReqData;
import com.cylavik.paysdk.bean.PayResult;
import com.cylavik.paysdk.bean.PayResult4BankCon;
import com.cylavik.paysdk.contract.PayContract;
import com.cylavik.paysdk.controller.PayRequest;
import com.cylavik.paysdk.track.monitor.WeixinMonitorTrack;
import com.cylavik.paysdk.util.ChannelUtil;
import com.cylavik.paysdk.util.Strings;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import util.MoneyUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter extends BasePresenter<PayContract.View> implements PayContract.Presenter, WxPayResultListener {

    /**
     * Caps queries per polling round. postPayStatusTask raises the counter before each query, and
     * retryPayStatusTask stops once it reaches 10. Starting from 0, a round makes at most 10
     * queries with 9 gaps of 1.5 s (13.5 s of waiting) before clearPayStatusTask resets it.
     */
    private static final int PAY_STATUS_COUNTER_MAX = 10;

    /**
     * These are queryOrder type values. S stops polling and reports success, and E stops polling
     * without any notify call. Any other type keeps polling until the counter limit.
     */
    private static final String PAY_TYPE_SUCCESS = "S";
    private static final String PAY_TYPE_ERROR = "E";

    /**
     * Sent as sdkVersion and terminalType in the getPayMode request body.
     */
    private static final String SDK_VERSION = "1.0.0.2";
    private static final String DEVICE_TYPE = "3";

    /**
     * Passed to queryOrder together with requestSn on every status poll.
     */
    private static final String PRODUCT_TYPE = "F2F_PAY";

    /**
     * Page name that payResult4BankCon passes to gotoOfflineWebView when no repeat-transfer dialog
     * is needed.
     */
    private static final String PN_TRANSFER_ACCOUNT = "offline-transfer";
    private static final String PN_TRANSFER_RESULT = "offline-transfer-result";
    /**
     * Filled from the getPayMode response and handed to gotoQrCode. launchWxMiniProgram declares a
     * local of the same name that hides this field.
     */
    private String userName;
    // 来自客户端的requestSn
    private final String requestSn;
    /**
     * money is the order amount from getPayMode and is only used for display. actualAmount starts
     * equal to money. It is replaced by the default channel's or updatePayInfo's amount when that
     * amount is positive, and it is the amount every notify call and the HF flows receive.
     */
    private long money;
    private long actualAmount;
    /**
     * Starts as "0". getPayMode sets it to the default channel's payType, and bookOrder overwrites
     * it with payMode from the channel order. The value in place when a notify method runs is the
     * one reported.
     */
    private String channelId = "0";
    /**
     * Set only from payOrderId in bookOrder. Results reported before that, including polling
     * started after prePay, carry whatever value was there, initially null.
     */
    private String orderId;
    /**
     * mIsWxStart is set before the WeChat pay request is sent and cleared by onWxPayResult or
     * checkPayment. mIsAliStart covers the running Alipay thread. bookAliOrder returns early while
     * either one is true, so only one external app flow starts at a time.
     */
    private boolean mIsWxStart;
    private boolean mIsAliStart;
    /**
     * Holds the sendReq result of the last mini program launch. checkPayment uses it to decide
     * whether to start order-status polling.
     */
    private boolean mIsLaunchWxProgram;
    /**
     * Number of queries made in the current polling round. Only clearPayStatusTask resets it to 0.
     */
    private int mPayStatusTaskCounter = 0;

    /**
     * The in-flight queryOrder subscription. It is kept so clearPayStatusTask and clear can
     * dispose it and stop a stale response from driving the retry logic.
     */
    private Disposable mPayStatusDisposable;

    private static final String TAG = PayPresenter.class.getSimpleName();

    /**
     * Registering this instance as the WeChat result listener routes WeChat pay callbacks to
     * onWxPayResult. The UPos and HF listeners are registered only when ChannelUtil reports those
     * channels integrated, and clear() reverses each registration.
     */
    public PayPresenter(PayContract.View view, String requestSn) {
        super(view);
        this.requestSn = requestSn;
        PayManagerInner.getInstance().setWxPayResultListener(this);
        // The UPos listener is delegated to onUPosPayResult, while the HF listener repeats the
        // same mapping inline: code 0 reports success, -1 reports failure and any other code
        // reports cancel.
        if (ChannelUtil.getInstance().isIntegratedUpos()) {
            UPosManager.getInstance()
                       .setOnUPosPayListener(resultCode -> onUPosPayResult(resultCode));
        }
        if (ChannelUtil.getInstance().isIntegratedHF()) {
            HFPayManager.getInstance().setOnHFPosPayListner(resultCode -> {
                if (resultCode == 0) {
                    notifyPaySuccess();
                } else if (resultCode == -1) {
                    notifyPayFail("支付失败");
                } else {
                    notifyPayCancel();
                }
            });
        }
    }

    /**
     * Launches the Alipay SDK with the signed order string from appData. payV2 blocks until the
     * Alipay flow returns, so it runs on a new thread and only the result handling is posted back
     * to the UI thread.
     */
    private void bookAliOrder(final String data) {
        // Refuses a second launch while a WeChat or Alipay flow is pending, so repeated taps do
        // not open two payment apps.
        if (mIsWxStart || mIsAliStart) {
            return;
        }
        mIsAliStart = true;
        new Thread(() -> {
            // The view is cast to Activity here and in runOnUiThread, so this path requires the
            // view to be an Activity.
            PayTask payTask = new PayTask((Activity) mView);
            // 调用支付接口，获取支付结果
            Map<String, String> result = payTask.payV2(data, true);
            // When the view is no longer active the result is dropped and no notify method is
            // called, so the caller hears nothing from this flow.
            if (mView.isActive()) {
                ((Activity) mView).runOnUiThread(() -> {
                    mIsAliStart = false;
                    try {
                        PayResult payResult = new PayResult(result);
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // The result status decides the outcome. "9000" reports success and closes
                        // the screen, "6001" reports cancel and keeps the screen open, and
                        // anything else reports failure with the result text as the message.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            notifyPaySuccess();
                            mView.finishSelf();
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            notifyPayCancel();
                        } else {
                            notifyPayFail(resultInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads notify_url, merchantId, merOperId and channelId from appData and opens the HF pay
     * flow. The amount is passed as the decimal text of actualAmount, for example 1999 becomes
     * "1999". Missing keys become empty strings, and the local channelId does not touch the field.
     */
    private void bookHFPayOrder(String data, String payOrderId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String notifyUrl = jsonObject.optString("notify_url");
            String merchantId = jsonObject.optString("merchantId");
            String merOperId = jsonObject.optString("merOperId");
            String channelId = jsonObject.optString("channelId");
            mView.gotoHFPay(String.valueOf(actualAmount), payOrderId, notifyUrl, merchantId, merOperId, channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the shorter gotoHFPay overload when appData carries a non-empty posUrl. Otherwise it
     * falls back to the four-field variant, so both payload shapes are accepted. Invalid JSON is
     * only printed.
     */
    private void bookHFPayOrderNew(String data, String payOrderId) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String posUrl = jsonObject.optString("posUrl");
            if (TextUtils.isEmpty(posUrl)) {
                bookHFPayOrder(data, payOrderId);
            } else {
                mView.gotoHFPay(String.valueOf(actualAmount), payOrderId, posUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UmsPayManager is initialised with the view as Context before the payload is read, even when
     * the amount later turns out to be unusable.
     */
    private void bookUPosOrder(String data) {
        UmsPayManager.getInstance().init((Context) mView);
        long amount;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String merOrderId = jsonObject.optString("merOrderId");
            // A missing amount defaults to 0. Any amount of 0 or below skips startPay without a
            // toast or notify call, so the screen simply stays as it was.
            amount = jsonObject.optLong("amount", 0);
            String billsMID = jsonObject.optString("billsMID");
            String billsTID = jsonObject.optString("billsTID");
            if (amount > 0) {
                Bundle extras = new Bundle();
                // Every key of appData, including merOrderId and amount, is also copied into the
                // extras Bundle as a string, so the terminal receives the full payload as well as
                // the named arguments.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    extras.putString(next, jsonObject.getString(next));
                }
                UPos.from((Activity) mView).startPay(merOrderId,
                                                     MoneyUtil.format(amount),
                                                     extras,
                                                     billsMID,
                                                     billsTID,
                                                     20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks and launches WeChat app pay from the appData JSON. Each exit records a
     * WeixinMonitorTrack status with the raw data and payType. Most exits also show a toast: empty
     * data, unparsable JSON, missing fields, WeChat not installed, or a version below the minimum.
     */
    private void bookWxOrder(final String data, String payType) {
        if (TextUtils.isEmpty(data)) {
            mView.makeCustomToast("参数错误");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.SERVER_RESPONSE_ERROR,
                    data, payType);
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            mView.makeCustomToast("参数校验失败，请稍后重试");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.SERVER_RESPONSE_ERROR,
                    data, payType);
            return;
        }
        String appId = jsonObject.optString("appId");
        String partner = jsonObject.optString("partnerId");
        String prepayId = jsonObject.optString("prepayId");
        String packageValue = jsonObject.optString("package");
        String nonceStr = jsonObject.optString("nonceStr");
        String timeStamp = jsonObject.optString("timeStamp");
        String sign = jsonObject.optString("sign");
        // All seven fields of the signed request must be present. A single empty one stops the
        // launch before the WeChat API is created.
        if (Strings.anyEmpty(appId, partner, prepayId, packageValue, nonceStr, timeStamp, sign)) {
            mView.makeCustomToast("参数校验失败，请稍后重试");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.SERVER_RESPONSE_ERROR,
                    data, payType);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI((Context) mView, appId);
        if (!api.isWXAppInstalled()) {
            mView.makeCustomToast("未安装微信");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.NOT_INSTALLED, data, payType);
            return;
        }

        // When registration fails, only the monitor record is written. No toast is shown and no
        // result is reported.
        boolean isRegisterSuccess = api.registerApp(appId);
        if (!isRegisterSuccess) {
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.REGISTER_FAIL, data, payType);
            return;
        }

        // 微信支付所需的最低 API 版本
        boolean isSupportVersion = api.getWXAppSupportAPI() >= 570425345;

        if (isSupportVersion) {
            // The flag is set before sendReq and stays set even when sending fails. This lets
            // checkPayment report an unknown result if the user comes back without a WeChat
            // callback.
            mIsWxStart = true;
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partner;
            request.prepayId = prepayId;
            request.packageValue = packageValue;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            boolean isSendSuccess = api.sendReq(request);
            // The success of sendReq only tells whether WeChat accepted the launch. The payment
            // outcome arrives later through onWxPayResult.
            WeixinMonitorTrack.STATUS status = isSendSuccess ? WeixinMonitorTrack.STATUS.APP_LAUNCH_SUCCESS
                    : WeixinMonitorTrack.STATUS.APP_LAUNCH_FAIL;
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, status, data, payType);
        } else {
            mView.makeCustomToast("微信版本过低");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.VERSION_INVALID, data,
                    payType);
        }
    }

    /**
     * Returns the items whose fold equals 0, in their original order. showDetail receives this
     * list next to the full list, and an empty input gives an empty list.
     */
    private List<PayModeData> getCollapseList(List<PayModeData> payModeDataList) {
        List<PayModeData> collapseList = new ArrayList<>();
        for (PayModeData item : payModeDataList) {
            if (item.fold == 0) {
                collapseList.add(item);
            }
        }
        return collapseList;
    }


    /**
     * Same mapping as the HF listener: 0 is success, -1 is failure with a fixed message, and any
     * other code is cancel.
     */
    private void onUPosPayResult(int resultCode) {
        if (resultCode == 0) {
            notifyPaySuccess();
        } else if (resultCode == -1) {
            notifyPayFail("支付失败");
        } else {
            notifyPayCancel();
        }
    }

    /**
     * Each notify method builds its result info from the current field values. A result reported
     * before bookOrder therefore carries the default channelId and the orderId field as it stands.
     */
    private void notifyPayCancel() {
        PayManagerInner.getInstance()
                       .onCancel(PayManagerInner.buildResultInfo(requestSn, orderId, actualAmount, channelId));
    }

    private void notifyPayFail(String errorMsg) {
        PayManagerInner.getInstance()
                       .onPayFail(PayManagerInner.buildResultInfo(requestSn, orderId, actualAmount, channelId), errorMsg);
    }

    private void notifyPaySuccess() {
        PayManagerInner.getInstance()
                       .onPaySuccess(PayManagerInner.buildResultInfo(requestSn, orderId, actualAmount, channelId));
    }

    private void notifyPayTimeOut() {
        PayManagerInner.getInstance()
                       .onOrderTimeOut(PayManagerInner.buildResultInfo(requestSn, orderId, actualAmount, channelId));
    }

    private void notifyPayUnknown() {
        PayManagerInner.getInstance()
                       .onPayUnknown(PayManagerInner.buildResultInfo(requestSn, orderId, actualAmount, channelId));
    }

    /**
     * Fetches saved bank cards and appends one copy of payModeData per card to channelList. It
     * then appends an add-card entry when bandingCardUrl is set. callback.onResult runs on both
     * the success and the error path, so the caller's deferred showDetail always runs.
     */
    @SuppressLint("CheckResult")
    private void queryBankCardList(final PayModeData payModeData, String requestSn, final List<PayModeData> channelList,
                                   QueryBankCardCallback callback) {

        PayRequest.getInstance()
                  .queryBankCardList(requestSn)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(response -> {
                      // Both the outer code must be 0 and data must be present before cards are
                      // read. If not, showBankManagement is skipped, but the add-card entry and
                      // the callback still run.
                      if (response.code == 0 && response.data != null) {
                          List<BankCardResponse.BankCard> bankCardList = response.data.bankCards;
                          if (bankCardList != null && !bankCardList.isEmpty()) {
                              for (int i = 0; i < bankCardList.size(); i++) {
                                  PayModeData copy = PayModeData.copy(payModeData);
                                  BankCardResponse.BankCard bankCardItem = bankCardList.get(i);
                                  // localOrder keeps each card's 0-based position in the server
                                  // list. The first card gets 0 and the third gets 2.
                                  bankCardItem.localOrder = i;
                                  copy.bankCard = bankCardItem;
                                  channelList.add(copy);
                              }
                              mView.showBankManagement(payModeData, true);
                          } else {
                              mView.showBankManagement(payModeData, false);
                          }
                      }
                      String bandingCard = payModeData.bandingCardUrl;
                      if (!TextUtils.isEmpty(bandingCard)) {
                          PayModeData bankCardManager = PayModeData.copy(payModeData);
                          BankCardAddData addData = new BankCardAddData();
                          addData.title = "添加银行卡";
                          // requestSn is appended with "?" unless the URL already has a query, in
                          // which case "&" is used. "/bind" becomes "/bind?requestSn=abc" and
                          // "/bind?x=1" becomes "/bind?x=1&requestSn=abc".
                          addData.url = bandingCard + (bandingCard.contains("?") ? "&" : "?") + "requestSn=" + requestSn;
                          bankCardManager.bankCardAddData = addData;
                          channelList.add(bankCardManager);
                      }
                      callback.onResult();
                  }, throwable -> {
                      // On a request error the bank management section is hidden and no card or
                      // add-card entry is added. The callback still runs so the other channels are
                      // shown.
                      mView.showBankManagement(payModeData, false);
                      callback.onResult();
                  });
    }

    /**
     * Schedules the next status query 1.5 s later while the counter is below the cap. Otherwise it
     * ends the round through clearPayStatusTask, which resets the counter.
     */
    private void retryPayStatusTask() {
        if (mPayStatusTaskCounter < PAY_STATUS_COUNTER_MAX) {
            // The delayed query is posted on the view's Handler. clearPayStatusTask removes all of
            // that handler's callbacks and messages, which is how a pending retry is cancelled.
            mView.getHandler().postDelayed(this::postPayStatusTask, 1500L);
        } else {
            clearPayStatusTask();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void bookOrder(String payType) {
        ChannelOrderReqData reqData = new ChannelOrderReqData();
        reqData.requestSn = requestSn;
        reqData.deviceInfo = PayManagerInner.getInstance().getDeviceId();
        // payType must be numeric text. Integer.parseInt throws NumberFormatException before any
        // request is made, and it is not caught here.
        reqData.paymentType = Integer.parseInt(payType);
        reqData.switchDirectConn = 0;

        PayRequest.getInstance()
                  .getChannelOrder(reqData)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(response -> {
                              // Responses that arrive after the view is inactive are ignored, so
                              // no view method is called on a closed screen.
                              if (!mView.isActive()) {
                                  return;
                              }
                              // The outer code reports the request itself, and the inner
                              // BaseRespData code reports the business result. Both must be 0 and
                              // inner data present before the order is used.
                              if (response.code == 0) {
                                  mView.hideLoading();
                                  BaseRespData<ChannelOrderData> resp = response.data;
                                  if (resp == null || resp.code != 0 || resp.data == null) {
                                      // The inner message is shown whenever an inner response
                                      // exists, even if its code is 0 and only its data is
                                      // missing. The fixed text is used only when the inner
                                      // response is null.
                                      mView.makeCustomToast(resp != null ? resp.message : "网络请求数据异常");
                                      return;
                                  }

                                  // channelId and orderId are stored before dispatch, so every
                                  // later notify call and status poll reports this order and
                                  // channel.
                                  channelId = response.data.data.payMode;
                                  orderId = response.data.data.payOrderId;

                                  // The route is chosen by the payType string passed in, not by
                                  // the payMode returned. A value not listed here only hides the
                                  // loading indicator.
                                  switch (payType) {
                                      case "4":
                                      case "5":
                                      case "9":
                                      case "10":
                                          // The QR flow receives appData, the returned payMode,
                                          // actualAmount, userName and the new orderId.
                                          mView.gotoQrCode(response.data.data.appData,
                                                           response.data.data.payMode,
                                                           actualAmount,
                                                           userName,
                                                           orderId);
                                          break;
                                      case "6":
                                      case "601":
                                      case "602":
                                          bookUPosOrder(response.data.data.appData);
                                          break;
                                      case "8":
                                      case "91":
                                          bookWxOrder(response.data.data.appData, payType);
                                          break;
                                      case "50":
                                          // This payType opens appData in an H5 web view instead
                                          // of the Alipay SDK.
                                          mView.openAliH5WebView(response.data.data.appData, payType);
                                          break;
                                      case "51":
                                      case "101":
                                          bookAliOrder(response.data.data.appData);
                                          break;
                                      case "120":
                                      case "130":
                                      case "140":
                                          // These types go through the posUrl-aware HF variant,
                                          // while "121" always uses the four-field form.
                                          bookHFPayOrderNew(response.data.data.appData, response.data.data.payOrderId);
                                          break;
                                      case "121":
                                          bookHFPayOrder(response.data.data.appData, response.data.data.payOrderId);
                                          break;
                                      default:
                                          break;
                                  }
                              } else {
                                  mView.hideLoading();
                                  mView.makeCustomToast(response.msg);
                              }
                          },
                          throwable -> {
                              if (!mView.isActive()) {
                                  return;
                              }
                              Log.e(TAG, Log.getStackTraceString(throwable));
                              mView.hideLoading();
                              mView.makeCustomToast("异常");
                          });
    }

    @Override
    public void checkPayment() {
        if (mIsWxStart) {
            mIsWxStart = false;
            notifyPayUnknown();
            // WeixinMonitorTrack：记录统计日志
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.NO_CALLBACK_USER_BACK, "",
                    "");
        }
        if (mIsLaunchWxProgram) {
            mIsLaunchWxProgram = false;
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.MINIPROGRAM_BACK, "", "");
            // Clearing first resets the counter to 0 and disposes any earlier query, so only one
            // polling chain runs and the new round gets all 10 attempts.
            clearPayStatusTask();
            postPayStatusTask();
        }
    }

    @Override
    public void clear() {
        PayManagerInner.getInstance().clearWxPayResultListener();
        if (ChannelUtil.getInstance().isIntegratedUpos()) {
            UPosManager.getInstance().setOnUPosPayListener(null);
        }
        if (ChannelUtil.getInstance().isIntegratedHF()) {
            HFPayManager.getInstance().setOnHFPosPayListner(null);
        }
        clearPayStatusTask();
        if (mPayStatusDisposable != null && !mPayStatusDisposable.isDisposed()) {
            mPayStatusDisposable.dispose();
        }
    }

    @Override
    public void clearPayStatusTask() {
        mPayStatusTaskCounter = 0;
        // A null token makes removeCallbacksAndMessages drop every callback and message on the
        // handler, not only the pending status retry.
        mView.getHandler().removeCallbacksAndMessages(null);
        if (mPayStatusDisposable != null && !mPayStatusDisposable.isDisposed()) {
            mPayStatusDisposable.dispose();
            mPayStatusDisposable = null;
        }
    }

    @Override
    public void finish() {
        mView.finishSelf();
    }

    @SuppressLint("CheckResult")
    @Override
    public void getPayMode() {
        PayModelReqData reqData = new PayModelReqData();
        reqData.requestSn = requestSn;
        reqData.sdkVersion = SDK_VERSION;
        reqData.terminalType = DEVICE_TYPE;

        PayRequest.getInstance()
                  .getPayMode(reqData)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(response -> {
                              if (!mView.isActive()) {
                                  return;
                              }
                              if (response.code == 0) {
                                  BaseRespData<PayInfoData> resp = response.data;
                                  if (resp == null || resp.code != 0 || resp.data == null) {
                                      // The inner message is shown only when the inner code is
                                      // non-zero. A missing inner response or missing data shows
                                      // the fixed text.
                                      mView.showError(resp != null && resp.code != 0 ? resp.message : "网络请求数据异常");
                                      return;
                                  }
                                  // An excessTime of 0 or below means no time is left. This path
                                  // reports a timeout and closes the screen before any amount or
                                  // channel is stored.
                                  if (response.data.data.excessTime <= 0) {
                                      notifyPayTimeOut();
                                      mView.finishSelf();
                                      return;
                                  }
                                  // Both amounts are reset from the response here, and
                                  // actualAmount may then be replaced by the default channel's own
                                  // amount.
                                  money = response.data.data.amount;
                                  userName = response.data.data.userName;
                                  actualAmount = money;
                                  mView.hideLoading();
                                  mView.showTitle(response.data.data.product);
                                  mView.showLimitTime(response.data.data.excessTime);
                                  // 对从接口返回的支付列表进行处理
                                  if (response.data.data.payMode != null) {
                                      List<PayModeData> channelList = response.data.data.payMode;
                                      List<PayModeData> tempList = new ArrayList<>();

                                      // The first pass drops payTypes that ChannelUtil does not
                                      // support. It sets aside the "16" entry as the bank card
                                      // template, keeping the last one if several appear, and
                                      // keeps the rest in server order in tempList.
                                      boolean hasBank = false;
                                      PayModeData bankCardManager = null;
                                      // 初次遍历，根据银行卡类型分离出银行账户列表和其他支付方式列表
                                      for (PayModeData item : channelList) {
                                          // 获取所有 SDK 支持的支付方式
                                          if (!ChannelUtil.getInstance().isSupportChanel(item.payType)) {
                                              continue;
                                          }
                                          if ("16".equals(item.payType)) {
                                              hasBank = true;
                                              bankCardManager = item;
                                          } else {
                                              tempList.add(item);
                                          }
                                      }
                                      if (!tempList.isEmpty()) {
                                          // 设置默认值
                                          PayModeData itemDefault = tempList.get(0);
                                          if (itemDefault != null) {
                                              itemDefault.isSelect = true;
                                              mView.setSelectChannel(itemDefault);
                                              channelId = itemDefault.payType;
                                              if (itemDefault.actualAmount > 0) {
                                                  actualAmount = itemDefault.actualAmount;
                                              }
                                          }
                                          // When a bank entry exists, the cards and add-card entry
                                          // are appended after the other channels. showDetail
                                          // waits for queryBankCardList's callback so the list is
                                          // complete when first shown.
                                          if (hasBank) {
                                              PayModeData finalBankCardManager = bankCardManager;
                                              queryBankCardList(finalBankCardManager,
                                                                requestSn,
                                                                tempList,
                                                                () -> mView.showDetail(tempList, getCollapseList(tempList)));
                                          } else {
                                              mView.showDetail(tempList, getCollapseList(tempList));
                                          }
                                      } else {
                                          // With only a bank entry, the list is built entirely
                                          // from the card query. With neither kind of channel,
                                          // showDetail is never called for this response.
                                          if (hasBank) {
                                              PayModeData bankCardManager1 = bankCardManager;
                                              queryBankCardList(bankCardManager1,
                                                                requestSn,
                                                                tempList,
                                                                () -> mView.showDetail(tempList, getCollapseList(tempList)));
                                          }
                                      }
                                  }
                                  // initEBankDataList and showAmount run right away, before any
                                  // pending bank card query finishes. showAmount receives both the
                                  // order amount and the possibly adjusted actualAmount.
                                  mView.initEBankDataList(response.data.data.cashierGw);
                                  mView.showAmount(money, actualAmount);
                              } else {
                                  // A non-zero outer code shows the error state without a message.
                                  mView.showError();
                              }
                          },
                          throwable -> {
                              if (!mView.isActive()) {
                                  return;
                              }
                              Log.e(TAG, Log.getStackTraceString(throwable));
                              mView.showError();
                          });
    }

    /**
     * The payload uses the key "appid", not "appId" as in bookWxOrder. The path gets
     * "requestSn=" after "?", or after "&" when it has a query, so "pages/pay" becomes
     * "pages/pay?requestSn=abc". appId, userName
     * and path must all be non-empty.
     */
    @Override
    public void launchWxMiniProgram(String data, String payType) {
        if (TextUtils.isEmpty(data)) {
            mView.makeCustomToast("参数错误");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.SERVER_RESPONSE_ERROR,
                    data, payType);
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            mView.makeCustomToast("参数校验失败，请稍后重试");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.SERVER_RESPONSE_ERROR,
                    data, payType);
            return;
        }
        String appId = jsonObject.optString("appid");
        String userName = jsonObject.optString("userName");
        // type defaults to 0 when absent and is passed unchanged as the mini program type.
        int type = jsonObject.optInt("type", 0);
        String path = jsonObject.optString("path");
        // The requestSn suffix is built before the check. An empty path would yield
        // "?requestSn=…", but the check below rejects that case before it is used.
        String pathWithRequestSn = path.concat((path.contains("?") ? "&" : "?") + "requestSn=" + requestSn);

        if (Strings.anyEmpty(appId, userName, path)) {
            mView.makeCustomToast("参数校验失败，请稍后重试");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.SERVER_RESPONSE_ERROR,
                    data, payType);
            return;
        }
        // Unlike bookWxOrder, this path calls no registerApp and no version check. Only
        // installation is tested before the launch request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI((Context) mView, appId, true);
        if (!api.isWXAppInstalled()) {
            mView.makeCustomToast("未安装微信");
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.NOT_INSTALLED, data, payType);
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = pathWithRequestSn;
        req.miniprogramType = type;
        // Only a launch that WeChat accepted sets the flag, so checkPayment starts polling only
        // after a real hand-off to the mini program.
        mIsLaunchWxProgram = api.sendReq(req);
        WeixinMonitorTrack.STATUS status = mIsLaunchWxProgram ? WeixinMonitorTrack.STATUS.MINIPROGRAM_LAUNCH_SUCCESS : WeixinMonitorTrack.STATUS.MINIPROGRAM_LAUNCH_FAIL;
        WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, status, data, payType);
    }

    @Override
    public void onWxPayResult(int code) {
        mIsWxStart = false;
        if (code == 0) {
            // WeixinMonitorTrack：记录统计日志
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.CALLBACK_PAY_SUCCESS, "",
                    "");
            // app 支付成功
            notifyPaySuccess();
            mView.finishSelf();
        } else if (code == -1) {
            // WeixinMonitorTrack：记录统计日志
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.CALLBACK_PAY_FAIL, "", "");
            // app 支付失败
            notifyPayFail("支付失败");
        } else {
            // WeixinMonitorTrack：记录统计日志
            WeixinMonitorTrack.commitRecord((Activity) mView, requestSn, WeixinMonitorTrack.STATUS.CALLBACK_PAY_CANCEL, "", "");
            // app 支付取消
            notifyPayCancel();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void payResult4BankCon() {
        AcceptRequest reqData = new AcceptRequest();
        reqData.requestSn = requestSn;
        PayRequest.getInstance()
                  .payResult4BankCon(reqData)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(response -> {
                              mView.hideLoading();
                              if (response.code == 0 && response.data != null) {
                                  if ("P".equals(response.data.type) && response.data.data != null) {
                                      PayResult4BankCon alertInfo = response.data.data;
                                      mView.showRepeatTransferAccountDlg(alertInfo);
                                  } else {
                                      PayResult4BankCon data4BankCon = response.data.data;
                                      mView.gotoOfflineWebView(PN_TRANSFER_ACCOUNT,
                                                               data4BankCon,
                                                               "线下转账");
                                  }
                              } else {
                                  mView.makeCustomToast(response.msg);
                              }
                          },
                          throwable -> {
                              mView.hideLoading();
                              // On a request error the throwable's own message is shown as the
                              // toast text.
                              mView.makeCustomToast(throwable.getMessage());
                          });
    }

    @SuppressLint("CheckResult")
    @Override
    public void postPayStatusTask() {
        mPayStatusTaskCounter++;
        mPayStatusDisposable = PayRequest.getInstance()
                                         .queryOrder(requestSn, PRODUCT_TYPE)
                                         .subscribeOn(Schedulers.io())
                                         .observeOn(AndroidSchedulers.mainThread())
                                         .subscribe(response -> {
                                                        if (!mView.isActive()) {
                                                            return;
                                                        }
                                                        if (response.code == 0 && response.data != null) {
                                                            String type = response.data.type;
                                                            switch (type) {
                                                                case PAY_TYPE_SUCCESS:
                                                                    clearPayStatusTask();
                                                                    // app 支付成功
                                                                    notifyPaySuccess();
                                                                    mView.finishSelf();
                                                                    break;
                                                                // Type E ends the round without a notify call. The
                                                                // user stays on the screen and no result is reported
                                                                // from polling.
                                                                case PAY_TYPE_ERROR:
                                                                    clearPayStatusTask();
                                                                    break;
                                                                default:
                                                                    retryPayStatusTask();
                                                                    break;
                                                            }
                                                        } else {
                                                            // A non-zero outer code or missing data is treated
                                                            // like a pending order and retried until the cap.
                                                            retryPayStatusTask();
                                                        }
                                                    },
                                                    throwable -> {
                                                        if (!mView.isActive()) {
                                                            return;
                                                        }
                                                        Log.e(TAG, Log.getStackTraceString(throwable));
                                                        // A request error ends the round at once, without
                                                        // retrying and without a notify call.
                                                        clearPayStatusTask();
                                                    });
    }

    @SuppressLint("CheckResult")
    @Override
    public void prePay(String payType) {
        ChannelOrderReqData reqData = new ChannelOrderReqData();
        reqData.requestSn = requestSn;
        reqData.deviceInfo = PayManagerInner.getInstance().getDeviceId();
        reqData.paymentType = Integer.parseInt(payType);
        reqData.switchDirectConn = 0;

        PayRequest.getInstance()
                  .getAppPrePay(reqData)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(resp -> {
                              if (!mView.isActive()) {
                                  return;
                              }
                              if (resp.code == 0) {
                                  mView.hideLoading();
                                  BaseRespData<ChannelOrderData> response = resp.data;
                                  if (response == null || response.code != 0 || response.data == null) {
                                      mView.makeCustomToast(response != null ? response.message : "网络请求数据异常");
                                      return;
                                  }
                                  launchWxMiniProgram(response.data.appData, payType);
                              } else {
                                  mView.hideLoading();
                                  mView.makeCustomToast(resp.msg);
                              }
                          },
                          throwable -> {
                              if (!mView.isActive()) {
                                  return;
                              }
                              Log.e(TAG, Log.getStackTraceString(throwable));
                              mView.hideLoading();
                              mView.makeCustomToast("异常");
                          });
    }

    @Override
    public void updatePayInfo(long actualAmount) {
        if (actualAmount > 0) {
            this.actualAmount = actualAmount;
        }
        mView.showAmount(money, this.actualAmount);
    }

    /**
     * queryBankCardList calls onResult exactly once when the card query ends, whether it succeeded
     * or failed, so the caller can show the finished channel list.
     */
    public interface QueryBankCardCallback {
        void onResult();
    }

}
