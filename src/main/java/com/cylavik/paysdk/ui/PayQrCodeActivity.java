/*
 * Renders a payment code as a 480-pixel QR image and waits for the order behind it to be paid.
 * init fills the labels and image from intent extras and keeps the sn in requestSn, which every
 * status query sends. onResume schedules the poll runnable, and each queryOrder answer either
 * completes the pay or posts the same runnable again, so the queries form a chain. onPause breaks
 * the chain by removing the pending run and disposing the request in flight.
 */
package com.cylavik.paysdk.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylavik.im.paysdk.R;
import com.cylavik.im.paysdk.paybase.baseui.BaseUIActivity;
import com.cylavik.im.paysdk.paybase.baseui.widget.NavigationBar;
import com.cylavik.paysdk.PayManagerInner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import util.MoneyUtil;

/**
 * Shows the channel's pay code as a QR code for the payer to scan, and asks the pay server for
 * the order's state every 1.5 s while shown. A paid order ("S") is reported as success and the
 * screen closes with RESULT_OK; going back closes it without a result.
 */
public class PayQrCodeActivity extends BaseUIActivity {

    private static final long POLL_DELAY = 1500L;

    private final Handler handler = new Handler();
    private Disposable disposable;
    private String requestSn;

    private final Runnable poll = this::queryOrder;

    @Override
    protected int getLayoutResource() {
        return R.layout.pay_qrcode_activity;
    }

    @Override
    protected void init() {
        // requestSn has to be set here, before the first query that onResume schedules, because
        // every query and the success result are keyed on it.
        requestSn = getIntent().getStringExtra(PayActivity.INTENT_SN);
        NavigationBar navBar = findViewById(R.id.nav_bar);
        navBar.setBarContent(getIntent().getStringExtra("qr_title"), "", "", R.drawable.common_back, 0);
        navBar.setOnLeftBtnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_qr_money)).setText(MoneyUtil.format(getIntent().getLongExtra("qr_money", 0)));
        ((TextView) findViewById(R.id.tv_qr_user_name)).setText(getIntent().getStringExtra("qr_user_name"));
        findViewById(R.id.tv_qr_wx_tips).setVisibility(getIntent().getBooleanExtra("show_wx_tips", false)
                ? View.VISIBLE : View.GONE);
        String code = getIntent().getStringExtra("qr_code");
        // With a missing or empty code no bitmap is set, so the image view keeps whatever the
        // layout gives it.
        if (code != null && !code.isEmpty()) {
            ((ImageView) findViewById(R.id.iv_qr_code)).setImageBitmap(encode(code, 480));
        }
    }

    /**
     * QRCodeWriter returns a size-by-size module matrix, and each cell is copied pixel by pixel:
     * at 480 that is 230,400 setPixel calls. Any encoder exception makes this return null instead
     * of a bitmap.
     */
    private static Bitmap encode(String content, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            // RGB_565 has no alpha channel and uses two bytes a pixel, so a 480 by 480 code takes
            // 460,800 bytes.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private void queryOrder() {
        // The subscription is kept in disposable so onPause can cancel it. The request runs on the
        // io scheduler, and the answer comes back on the main thread, where the handler, setResult
        // and finish belong.
        disposable = com.cylavik.paysdk.controller.PayRequest.getInstance()
                .queryOrder(requestSn, "F2F_PAY")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Success needs all three checks: code 0, non-null data and type "S". Any
                    // other answer, and any error in the throwable branch, posts poll again after
                    // POLL_DELAY, so polling only ends on success or when the screen pauses.
                    if (response.code == 0 && response.data != null && "S".equals(response.data.type)) {
                        // The success report is built from the sn and the order_id, qr_money and
                        // channel_id extras before the screen closes.
                        PayManagerInner.getInstance().onPaySuccess(PayManagerInner.buildResultInfo(requestSn,
                                getIntent().getStringExtra("order_id"), getIntent().getLongExtra("qr_money", 0),
                                getIntent().getStringExtra("channel_id")));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        handler.postDelayed(poll, POLL_DELAY);
                    }
                }, throwable -> handler.postDelayed(poll, POLL_DELAY));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first query after each resume waits a full POLL_DELAY rather than running at once.
        handler.postDelayed(poll, POLL_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending run alone is not enough: a query already in flight would post poll
        // again when it answers. Disposing it stops that answer from arriving.
        handler.removeCallbacks(poll);
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
