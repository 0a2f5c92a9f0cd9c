/*
 * Cashier screen that asks PayPresenter for the available pay modes, lists them in a RecyclerView,
 * and, when the pay button is tapped, starts payment along a branch chosen by the selected
 * payType. Depending on the branch, it runs presenter calls, in-app web pages, QR and HF pay
 * screens, or an e-bank picker. The presenter drives the view through the PayContract.View
 * callbacks below: loading, error, amount, title and list updates, plus the goto methods. Results
 * come back through onActivityResult and are reported to PayManagerInner before the screen
 * finishes. State is shared across these paths in four fields: the selected mode, lastMTI, payMode
 * and hasEnterBankWebView.
 */
package com.cylavik.paysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cylavik.hfpay.ui.HFPayActivity;
import com.cylavik.im.paysdk.R;
import com.cylavik.im.paysdk.paybase.baseui.BaseUIActivity;
import com.cylavik.im.paysdk.paybase.baseui.widget.NavigationBar;
import com.cylavik.paysdk.PayManagerInner;
import com.cylavik.paysdk.bean.BankCardResponse;
import com.cylavik.paysdk.bean.CashierGwData;
import com.cylavik.paysdk.bean.CashierGwDataParcelable;
import com.cylavik.paysdk.bean.PayModeData;
import com.cylavik.paysdk.bean.PayResult4BankCon;
import com.cylavik.paysdk.bean.ResultInfo;
import com.cylavik.paysdk.contract.PayContract;
import com.cylavik.paysdk.presenter.PayPresenter;
import com.cylavik.paysdk.track.BaseBeseenTrack;
import com.cylavik.paysdk.track.BaseClickTrack;
import com.cylavik.paysdk.track.BasePageLoadTrack;
import com.cylavik.paysdk.track.BaseStatisticTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import content.compat.ColorUtil;
import util.MoneyUtil;

/**
 * 收银台
 */
public class PayActivity extends BaseUIActivity implements PayContract.View {
    /**
     * Intent extra key that carries the request serial number; init reads it into requestSn, and
     * gotoQrCode passes it on to the QR screen.
     */
    public static final String INTENT_SN = "intent_request_sn";
    public static final int REQUEST_CODE_ALI_H5 = 21;
    public static final int REQUEST_CODE_BIZ_PAY = 20;
    public static final int REQUEST_CODE_H5_BANK_ADD = 22;
    public static final int REQUEST_CODE_H5_BANK_MANAGEMENT = 24;
    public static final int REQUEST_CODE_H5_BANK_SMS = 23;
    private static final int REQUEST_CODE_HF_PAY = 19;
    private static final int REQUEST_CODE_ONLINE_BANK = 18;
    private static final int REQUEST_CODE_QR = 17;
    private static final String UNION_URL = "https://cashier.example/payment/pay.html?pn=transfer-payment&from=android&requestSn=%s&tk_p_mti=%s&incidentId=%s";
    private static final String LAKALA_URL = "https://cashier.example/payment/pay.html?pn=lakala&payType=%s&from=android&requestSn=%s&tk_p_mti=%s&incidentId=%s";
    private static final String ALLIN_URL = "https://cashier.example/payment/pay.html?pn=allinpay&payType=%s&from=android&requestSn=%s&tk_p_mti=%s&incidentId=%s";
    private static final String PN_TRANSFER_ACCOUNT_FORM = "offline-transfer-form";
    private static final String PN_TRANSFER_RESULT = "offline-transfer-result";
    /**
     * Filled by gotoOfflineWebView with requestSn, the page name and channelOrderId, in that
     * order.
     */
    private static final String OFFLINE__URL = "https://cashier.example/payment/pay.html?requestSn=%s&pn=%s&from=android&channelOrderId=%s";
    private LinearLayout llContent;
    private LinearLayout llError;
    private NavigationBar navBar;
    private RelativeLayout rlLoading;
    private TextView tvError;
    private TextView tvErrorRefresh;
    private TextView tvPayAmount;
    private TextView tvPayBtn;
    private TextView tvPayDesc;
    private TextView tvPayOriginalAmount;
    private TextView tvPayTime;
    private PayPresenter mPresenter;
    private RecyclerView recyclerView;
    /**
     * Read once in init from the launching intent. It is passed to the presenter and appended to
     * every tracking record and web URL built here.
     */
    private String requestSn;
    private String businessName = "";
    /**
     * The pay mode the pay button acts on. It is set by a list tap or by the presenter through
     * setSelectChannel, and a null value makes the pay button do nothing beyond clearing the
     * status task.
     */
    private PayModeData mLastSelectPayMode;
    private BaseChannelAdapter mAdapter;
    /**
     * Parcelable copy of the e-bank list built by initEBankDataList. It stays null until that runs
     * with a non-null list.
     */
    private ArrayList<CashierGwDataParcelable> mCashierGwDataParList;
    private final Handler mHandler = new Handler();
    /**
     * Last tracking id produced by generateMTI. Every track call overwrites it, and gotoWebView
     * formats the latest value into the page URL.
     */
    private String lastMTI = "";
    // 跳转交易确认webview类型
    private String payMode;
    // 是否已经进入浏览器，为了在用户退出浏览后重新查询银行卡单
    private boolean hasEnterBankWebView = false;
    /**
     * Must run after requestSn is read and before initListener, which calls into mPresenter.
     */
    private void initData() {
        mPresenter = new PayPresenter(this, requestSn);
    }

    private void initListener() {
        // Row taps hand over the tapped PayModeData. An add-card row only opens the add page. A
        // "212" row opens the e-bank sheet and then still goes through the normal selection steps
        // below.
        mAdapter.setOnItemClickListener(data -> {
            // 添加银行卡项，跳转到webview
            if (data.bankCardAddData != null) {
                startBankCardWebViewActivity(data.bankCardAddData.url, REQUEST_CODE_H5_BANK_ADD);
                return;
            }
            if ("212".equals(data.payType)) {
                showEBankList();
            }
            // Tapping the already selected row changes nothing. Otherwise the old row is
            // deselected so that at most one row stays selected, the list is redrawn, and the
            // presenter is told the new row's actual amount.
            if (data.isSelect) {
                return;
            }
            data.isSelect = true;
            if (mLastSelectPayMode != null) {
                mLastSelectPayMode.isSelect = false;
            }
            mLastSelectPayMode = data;
            mAdapter.notifyDataSetChanged();
            mPresenter.updatePayInfo(data.actualAmount);
        });


        // Order matters here. The click is tracked first, which refreshes lastMTI with the pay
        // type so gotoWebView can embed it. Any pending status polling is cleared even when
        // nothing is selected.
        tvPayBtn.setOnClickListener((v) -> {
            if (mLastSelectPayMode != null) {
                BaseClickTrack track = new BaseClickTrack(this);
                lastMTI = BaseStatisticTrack.generateMTI(
                        "bottom",
                        "pay",
                        mLastSelectPayMode.payType);
                track.setCommonTrack(requestSn, lastMTI);
                track.asyncCommit();
            }

            mPresenter.clearPayStatusTask();

            if (mLastSelectPayMode == null) {
                return;
            }

            // Disabled to block repeat taps while a request is in flight. hideLoading turns it
            // back on; the "16" and "212" branches re-enable it themselves.
            tvPayBtn.setClickable(false);

            // Card SMS payment needs both a bound card and an SMS page URL. Otherwise a toast is
            // shown and no page opens.
            if (TextUtils.equals("16", mLastSelectPayMode.payType)) {
                PayModeData payModeData = mLastSelectPayMode;
                String url = payModeData.paySmsUrl;
                BankCardResponse.BankCard bankCard = payModeData.bankCard;
                if (bankCard == null || TextUtils.isEmpty(url)) {
                    tvPayBtn.setClickable(true);
                    makeCustomToast("参数异常，请稍等重试");
                    return;
                }
                tvPayBtn.setClickable(true);
                // The query is appended with "&" when the URL already has "?", else with "?". For
                // example, "p?a=1" becomes "p?a=1&requestSn=S&bankId=C".
                url = String.format("%s%srequestSn=%s&bankId=%s", url, (url.contains("?") ? "&" : "?"), requestSn, bankCard.cardId);
                startBankCardWebViewActivity(url, REQUEST_CODE_H5_BANK_SMS);
                return;
            }

            // Dispatch by payType. "80" prepays through the presenter, the five web types open a
            // built URL, "301" asks the presenter about the bank transfer, "212" reopens the
            // e-bank sheet, and any other type books an order.
            if ("80".equals(mLastSelectPayMode.payType)) {
                showLoading(R.color.transparent);
                mPresenter.prePay(mLastSelectPayMode.payType);
            } else if (shouldEnterWebByPayType(mLastSelectPayMode.payType)) {
                showLoading(R.color.transparent);
                gotoWebView(mLastSelectPayMode.payUrl, mLastSelectPayMode.payType);
            } else if (TextUtils.equals("301", mLastSelectPayMode.payType)) {
                mPresenter.payResult4BankCon();
            } else if ("212".equals(mLastSelectPayMode.payType)) {
                tvPayBtn.setClickable(true);
                showEBankList();
            } else {
                showLoading(R.color.transparent);
                mPresenter.bookOrder(mLastSelectPayMode.payType);
            }
        });
        // Retry from the error view repeats the initial load: the white loading cover, then
        // getPayMode.
        tvErrorRefresh.setOnClickListener((v) -> {
            showLoading();
            mPresenter.getPayMode();
        });
    }

    /**
     * Converts milliseconds to whole minutes and truncates. For example, 150000 gives 2, and zero
     * or a negative value gives 0.
     */
    private int limitTime2Min(long time) {
        if (time > 0) {
            return (int) (time / 1000 / 60);
        }
        return 0;
    }

    /**
     * Tracks the back tap and reports back to PayManagerInner. It does not finish the activity
     * itself; its callers handle that.
     */
    private void onBackImpl() {
        BaseClickTrack track = new BaseClickTrack(this);
        lastMTI = BaseStatisticTrack.generateMTI(
                "top",
                "return",
                "null");
        track.setCommonTrack(requestSn, lastMTI);
        track.asyncCommit();

        PayManagerInner.getInstance().onBack();
    }

    /**
     * Records one exposure event for each visible row whose view type is 0. The index check skips
     * the loop when the list is empty, because the layout manager then reports a negative
     * position.
     */
    private void postExposure() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        if (firstPosition >= 0 && firstPosition <= mAdapter.getItemCount() - 1
                && lastPosition >= 0 && lastPosition <= mAdapter.getItemCount() - 1) {
            for (int i = firstPosition; i <= lastPosition; i++) {
                BaseBeseenTrack track = new BaseBeseenTrack(PayActivity.this);
                if (mAdapter.getItemViewType(i) == 0) {
                    lastMTI = BaseStatisticTrack.generateMTI(
                            "middle",
                            "pay_type",
                            mAdapter.getPayModeByPos(i));

                    track.setCommonTrack(requestSn, lastMTI);
                    track.asyncCommit();
                }
            }
        }
    }

    /**
     * The five payTypes listed here are the only ones gotoWebView can build a URL for. A null or
     * empty type returns false.
     */
    private boolean shouldEnterWebByPayType(String payType) {
        if (TextUtils.isEmpty(payType)) {
            return false;
        }
        return "33".equals(payType) || "132".equals(payType) || "131".equals(payType)
                || "141".equals(payType) || "142".equals(payType);
    }

    /**
     * Marks that a bank-card page was opened, so onResume reloads the pay modes once the user
     * comes back, whatever result the page returned.
     */
    private void startBankCardWebViewActivity(String url, int requestCode) {
        Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("web_title", businessName + getString(R.string.cashier_desk));
        startActivityForResult(intent, requestCode);
        hasEnterBankWebView = true;
    }

    @Override
    public void finishSelf() {
        finish();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.pay_activity_layout;
    }

    /**
     * Starts the HF pay screen. An OK result opens PayResultActivity in onActivityResult.
     */
    @Override
    public void gotoHFPay(String amount, String payOrderId, String posUrl) {
        HFPayActivity.startActivityForResult(this,
                amount, payOrderId, posUrl, REQUEST_CODE_HF_PAY);
    }

    @Override
    public void gotoOfflineWebView(String pn, PayResult4BankCon payResult4BankCon, String title) {
        // Records "301" so the ResultInfo built in onActivityResult for REQUEST_CODE_ONLINE_BANK
        // carries this mode.
        payMode = "301";
        // A null transfer result leaves channelOrderId empty in the URL.
        String url = String.format(OFFLINE__URL, requestSn, pn,
                payResult4BankCon == null ? "" : payResult4BankCon.channelOrderId);
        Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("web_title", title);
        startActivityForResult(intent, REQUEST_CODE_ONLINE_BANK);
    }

    @Override
    public void gotoQrCode(String codeUrl, String channelId, long amount, String payTitle, String orderId) {
        Intent intent = new Intent(PayActivity.this, PayQrCodeActivity.class);

        String payWay;
        boolean showWxDesc = false;

        // Channel "4" and "5" each get the qrcode_title string filled with their own label, and
        // only "4" turns on show_wx_tips. Any other channel, null included, gets a generic title.
        if (channelId != null && channelId.equals("4")) {
            payWay = getResources().getString(R.string.qrcode_title, "微信");
            showWxDesc = true;
        } else if (channelId != null && channelId.equals("5")) {
            payWay = getResources().getString(R.string.qrcode_title, "支付宝");
        } else {
            payWay = "扫码付款";
        }

        intent.putExtra("qr_title", payWay);
        intent.putExtra("qr_money", amount);
        intent.putExtra("qr_user_name", payTitle);
        intent.putExtra("qr_code", codeUrl);
        intent.putExtra(INTENT_SN, requestSn);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("order_id", orderId);
        intent.putExtra("show_wx_tips", showWxDesc);

        startActivityForResult(intent, REQUEST_CODE_QR);
    }

    @Override
    public void gotoWebView(String url, String payMode) {
        // Saved so the result reported in onActivityResult names the mode. The url argument is not
        // used; the address is always rebuilt from requestSn, lastMTI and the incident id.
        this.payMode = payMode;
        // 网页地址按支付方式拼出，其他支付方式无法打开
        String webUrl = "";
        switch (payMode) {
            case "33":
                String bankUrl = String.format(UNION_URL, requestSn, lastMTI == null ? "" : lastMTI, PayManagerInner.getInstance().getIncidentId());
                webUrl = bankUrl;
                break;
            case "131":
            case "132":
                String lakalaUrl = String.format(LAKALA_URL,
                        payMode, requestSn,
                        lastMTI == null ? "" : lastMTI,
                        PayManagerInner.getInstance().getIncidentId());
                webUrl = lakalaUrl;
                break;
            case "141":
            case "142":
                String allInUrl = String.format(ALLIN_URL,
                        payMode, requestSn,
                        lastMTI == null ? "" : lastMTI,
                        PayManagerInner.getInstance().getIncidentId());
                webUrl = allInUrl;
                break;
            default:
                break;
        }
        // Reached for payTypes outside the switch. The user gets a toast and no page opens.
        if (TextUtils.isEmpty(webUrl)) {
            makeCustomToast("打开WebView失败");
            return;
        }

        Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
        intent.putExtra("url", webUrl);
        intent.putExtra("web_title", businessName + getString(R.string.cashier_desk));

        startActivityForResult(intent, REQUEST_CODE_ONLINE_BANK);
    }

    @Override
    public void hideError() {
        llContent.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        llContent.setVisibility(View.VISIBLE);
        tvPayBtn.setClickable(true);
        rlLoading.setVisibility(View.GONE);
        llError.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
        // Read before anything else, because initData passes it to the presenter.
        requestSn = getIntent().getStringExtra(INTENT_SN);

        navBar = findViewById(R.id.nav_bar);
        llContent = findViewById(R.id.ll_content);
        tvPayTime = findViewById(R.id.tv_pay_time);
        tvPayAmount = findViewById(R.id.tv_pay_amount);
        tvPayOriginalAmount = findViewById(R.id.tv_pay_original_amount);
        tvPayDesc = findViewById(R.id.tv_pay_desc);
        recyclerView = findViewById(R.id.recycler_view_pay_info_list);
        tvPayBtn = findViewById(R.id.tv_confirm_pay);
        rlLoading = findViewById(R.id.rl_loading);
        llError = findViewById(R.id.ll_error);
        tvError = findViewById(R.id.tv_error_msg);
        tvErrorRefresh = findViewById(R.id.tv_error_refresh);


        // businessName is already set in onCreate before super.onCreate, so the title here
        // includes it.
        navBar.setBarContent(businessName + getString(R.string.cashier_desk), "", "", R.drawable.common_back, 0);
        navBar.setWhiteLineVisible(true);
        navBar.setOnLeftBtnClickListener(view -> {
            onBackImpl();
            finish();
        });

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BaseChannelAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is reported only when scrolling stops, so rows passed mid-fling are not
                // counted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    postExposure();
                }
            }
        });

        // Presenter first, listeners second, then the first load under the white loading cover.
        initData();
        initListener();
        showLoading();
        mPresenter.getPayMode();
    }

    @Override
    public void initEBankDataList(List<CashierGwData> eBankDataList) {
        // A null list keeps the previous copy. Null entries are skipped, and each call rebuilds
        // the list from scratch.
        if (eBankDataList == null) {
            return;
        }
        mCashierGwDataParList = new ArrayList<>();
        for (int i = 0; i < eBankDataList.size(); i++) {
            CashierGwData data = eBankDataList.get(i);
            if (data == null) {
                continue;
            }
            CashierGwDataParcelable dataParcelable = new CashierGwDataParcelable(data.order, data.bankCode,
                    data.bankName, data.iconUrl, data.slogan, data.terminalType);
            mCashierGwDataParList.add(dataParcelable);
        }
    }

    @Override
    public boolean isActive() {
        return !isDestroyed();
    }

    @Override
    public void makeCustomToast(String hint) {
        // 图标
        ImageView toastImage = new ImageView(this);
        toastImage.setImageResource(R.drawable.toast_alert_icon);

        // 文案
        TextView toastText = new TextView(this);
        toastText.setTextColor(getResources().getColor(R.color.colorWhite));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen_12dp);
        toastText.setLayoutParams(layoutParams);
        toastText.setText(hint);

        LinearLayout toastLayout = new LinearLayout(this);
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toastLayout.setOrientation(LinearLayout.HORIZONTAL);
        toastLayout.setGravity(Gravity.CENTER);
        toastLayout.setBackground(ColorUtil.getDrawable(this, R.drawable.custom_toast_bg));
        toastLayout.addView(toastImage);
        toastLayout.addView(toastText);
        toast.setView(toastLayout);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result only takes the loading cover down, including bank-card pages. Those
        // reload through hasEnterBankWebView in onResume instead.
        if (resultCode != Activity.RESULT_OK) {
            hideLoading();
            return;
        }
        // Only OK results reach this switch. The QR and HF pay screens lead to the result page;
        // the online-bank page maps its result code to a callback.
        switch (requestCode) {
            case REQUEST_CODE_QR:
            case REQUEST_CODE_HF_PAY:
                startActivity(new Intent(PayActivity.this, PayResultActivity.class));
                finishSelf();
                break;
            case REQUEST_CODE_ONLINE_BANK:
                if (null == data) {
                    PayManagerInner.getInstance().onBack();
                } else {
                    // Result code mapping: 0 is success, 1 is failure, 2 is cancel. Any other
                    // value, including a missing extra read as Integer.MIN_VALUE, counts as back.
                    int code = data.getIntExtra("code", Integer.MIN_VALUE);
                    ResultInfo resultInfo = PayManagerInner.buildResultInfo(requestSn, "", 0, payMode);
                    if (code == 0) {
                        PayManagerInner.getInstance().onPaySuccess(resultInfo);
                    } else if (code == 1) {
                        PayManagerInner.getInstance().onPayFail(resultInfo, "支付失败");
                    } else if (code == 2) {
                        PayManagerInner.getInstance().onCancel(resultInfo);
                    } else {
                        PayManagerInner.getInstance().onBack();
                    }

                }
                finishSelf();
                break;
            case REQUEST_CODE_ALI_H5:
                // 返回后重新查询支付状态
                mPresenter.clearPayStatusTask();
                // Restarts polling from a fresh state rather than stacking a second task.
                mPresenter.postPayStatusTask();
                break;
            case REQUEST_CODE_BIZ_PAY:
                finishSelf();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Tracks and reports back after the default handling, which finishes the activity.
        super.onBackPressed();
        onBackImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme value 1 picks OrangeTheme and every other value GreenTheme. setTheme has to run
        // before super.onCreate so that the chosen style applies to views created from then on.
        int theme=PayManagerInner.getInstance().getTheme();
        if(theme!= 1){
            setTheme(R.style.GreenTheme);
            businessName="青禾";
        }else{
            setTheme(R.style.OrangeTheme);
            businessName="橙果";
        }
        super.onCreate(savedInstanceState);
        // Sets the parent tracking id before generating this page-load id, so the page-load record
        // is built on it.
        BaseStatisticTrack.updatePMTI(PayManagerInner.getInstance().getPMti());
        BasePageLoadTrack track = new BasePageLoadTrack(this);
        lastMTI = BaseStatisticTrack.generateMTI(
                "null",
                "null",
                "null");
        track.setCommonTrack(requestSn, lastMTI);
        track.asyncCommit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter's work after the activity is torn down.
        mPresenter.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (recyclerView != null) {
            // 界面拉起200ms后检查支付状态
            recyclerView.postDelayed(() -> mPresenter.checkPayment(), 200);
        }
        // The flag is cleared before reloading, so a single bank-card page visit triggers exactly
        // one reload.
        if (hasEnterBankWebView) {
            // 去除进入webview状态
            hasEnterBankWebView = false;
            showLoading();
            mPresenter.getPayMode();
        }
    }

    @Override
    public void openAliH5WebView(String url, String payMode) {
        this.payMode = payMode;
        Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        // Asks the web page to close itself when the app restarts. The REQUEST_CODE_ALI_H5 result
        // then restarts status polling.
        intent.putExtra("need_finish_self_after_restart", true);
        startActivityForResult(intent, REQUEST_CODE_ALI_H5);
    }

    @Override
    public void setSelectChannel(PayModeData payModeData) {
        mLastSelectPayMode = payModeData;
    }

    @Override
    public void showAmount(long originalAmount, long actualAmount) {
        // A zero actual amount is treated as no discount. For example, original 10000 and actual
        // 8000 shows 8000 as the price, with 10000 struck through and prefixed by "¥".
        if (actualAmount == originalAmount || actualAmount == 0) {
            tvPayAmount.setText(MoneyUtil.format(originalAmount));
            tvPayOriginalAmount.setVisibility(View.GONE);
        } else {
            tvPayAmount.setText(MoneyUtil.format(actualAmount));
            tvPayOriginalAmount.setVisibility(View.VISIBLE);
            tvPayOriginalAmount.getPaint().setFlags(tvPayOriginalAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvPayOriginalAmount.setText(String.format(Locale.CHINA, "¥%s", MoneyUtil.format(originalAmount)));
        }
    }

    @Override
    public void showBankManagement(PayModeData payModeData, Boolean isShow) {
        // The nav bar's right text view links to card management. Its click appends requestSn to
        // cardManageUrl with the same "?"/"&" rule as the SMS page; hiding it also removes the
        // listener.
        TextView mTvBankCardManagement = navBar.getRightTextView();
        if (mTvBankCardManagement != null) {
            if (isShow) {
                mTvBankCardManagement.setVisibility(View.VISIBLE);
                mTvBankCardManagement.setText("卡片管理");
                mTvBankCardManagement.setOnClickListener((v) -> {
                    String url = payModeData.cardManageUrl;
                    if (TextUtils.isEmpty(url)) {
                        makeCustomToast("无法跳转卡片管理，参数错误");
                    } else {
                        url = String.format("%s%srequestSn=%s", url, (url.contains("?") ? "&" : "?"), requestSn);
                        startBankCardWebViewActivity(url, REQUEST_CODE_H5_BANK_MANAGEMENT);
                    }
                });
            } else {
                mTvBankCardManagement.setVisibility(View.GONE);
                mTvBankCardManagement.setOnClickListener(null);
            }
        }
    }

    @Override
    public void showDetail(List<PayModeData> normalPayModeList, List<PayModeData> bankPayModeList) {
        // Exposure is posted right after new data is set, so rows visible without any scroll are
        // counted too.
        mAdapter.setData(normalPayModeList, bankPayModeList);
        postExposure();
    }

    public void showEBankList() {
        Bundle bundle = new Bundle();
        bundle.putString("requestSn", requestSn);
        // Passes the list built by initEBankDataList, which is still null if that has not run.
        bundle.putParcelableArrayList("EBankList", mCashierGwDataParList);
        EBankPayFragment fragment = new EBankPayFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "ebank_fragment");
    }

    @Override
    public void showError(String msg) {
        // The error view replaces both the content and the loading cover.
        llContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        tvError.setText(msg);
    }

    @Override
    public void showError() {
        showError(this.getResources().getString(R.string.pay_mode_error));
    }

    @Override
    public void showLimitTime(long time) {
        tvPayTime.setText(getString(R.string.pay_time_limit, limitTime2Min(time)));
    }

    @Override
    public void showLoading() {
        showLoading(R.color.colorWhite);
    }

    @Override
    public void showRepeatTransferAccountDlg(PayResult4BankCon payResult4BankCon) {
        // Skips the dialog while the activity is finishing, since showing a window on it then
        // would fail.
        if (isFinishing()) {
            return;
        }
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setMessage("您有一笔进行中的线下转账，请勿重复转账")
                .setPositiveButton("查看进度", (dialog, which) -> {
                    // Opens the transfer progress page for the existing order, which also records
                    // payMode "301".
                    gotoOfflineWebView(PN_TRANSFER_RESULT, payResult4BankCon, "线下转账");
                    dialog.dismiss();
                })
                .setNegativeButton("我知道了", (dialog, which) -> dialog.dismiss())
                .create();
        dlg.show();
    }

    @Override
    public void showTitle(String title) {
        // An empty title keeps the description's current visibility and text.
        if (!TextUtils.isEmpty(title)) {
            tvPayDesc.setVisibility(View.VISIBLE);
            tvPayDesc.setText(title);
        }
    }

    @Override
    public void gotoHFPay(String amount, String payOrderId, String notifyUrl, String merchantId, String merOperId, String channelId) {
        HFPayActivity.startActivityForResult(this, amount, payOrderId, notifyUrl, merchantId, merOperId, channelId, REQUEST_CODE_HF_PAY);
    }

    @Override
    public void showLoading(int background) {
        // Content stays visible under the cover. Pay actions pass a transparent background so the
        // list shows through, while the first load and reloads use white.
        llContent.setVisibility(View.VISIBLE);
        rlLoading.setBackgroundColor(ColorUtil.getColor(this, background));
        rlLoading.setVisibility(View.VISIBLE);
        llError.setVisibility(View.GONE);

    }
}
