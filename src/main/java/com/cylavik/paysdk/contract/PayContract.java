/*
 * Declares the contract between the cashier screen and its presenter. The View's methods show
 * loading, errors, amounts and pay channels, and open the channel pages: QR code, web, Alipay H5,
 * offline transfer and HF POS. The Presenter's methods fetch pay modes, book and pre-pay orders,
 * launch the WeChat mini program and start or clear the pay status task.
 */
package com.cylavik.paysdk.contract;

import android.os.Handler;

import com.cylavik.paysdk.bean.CashierGwData;
import com.cylavik.paysdk.bean.PayModeData;
import com.cylavik.paysdk.bean.PayResult4BankCon;

import java.util.List;

/**
 * The cashier screen and its presenter.
 */
public interface PayContract {

    interface View {
        void finishSelf();

        Handler getHandler();

        boolean isActive();

        void showLoading();

        void showLoading(int background);

        void hideLoading();

        void showError();

        void showError(String msg);

        void hideError();

        void makeCustomToast(String hint);

        void showTitle(String title);

        void showLimitTime(long time);

        void showAmount(long originalAmount, long actualAmount);

        void showDetail(List<PayModeData> normalPayModeList, List<PayModeData> bankPayModeList);

        void setSelectChannel(PayModeData payModeData);

        /**
         * isShow is a boxed Boolean, so a caller may pass null.
         */
        void showBankManagement(PayModeData payModeData, Boolean isShow);

        void initEBankDataList(List<CashierGwData> eBankDataList);

        void gotoQrCode(String codeUrl, String channelId, long amount, String payTitle, String orderId);

        void gotoWebView(String url, String payMode);

        void openAliH5WebView(String url, String payMode);

        void gotoOfflineWebView(String pn, PayResult4BankCon payResult4BankCon, String title);

        void showRepeatTransferAccountDlg(PayResult4BankCon payResult4BankCon);

        /**
         * The two overloads match HFPayActivity's two starters: a posUrl, or a notify URL with
         * merchant, operator and channel ids.
         */
        void gotoHFPay(String amount, String payOrderId, String posUrl);

        void gotoHFPay(String amount, String payOrderId, String notifyUrl, String merchantId, String merOperId,
                       String channelId);
    }

    interface Presenter {
        void getPayMode();

        void updatePayInfo(long actualAmount);

        void bookOrder(String payType);

        void prePay(String payType);

        void launchWxMiniProgram(String data, String payType);

        void payResult4BankCon();

        void checkPayment();

        void postPayStatusTask();

        void clearPayStatusTask();

        void clear();
    }
}
