/*
 * Sets no content view and only chains steps: onCreate opens the device picker, onActivityResult
 * pays on the chosen device through HfPosTerminal, and done reports the code and finishes. The two
 * starters write the order into the intent extras, and all of those extras are passed as a whole
 * to HfPosTerminal.pay.
 */
package com.cylavik.hfpay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cylavik.hfpay.HFPayManager;
import com.cylavik.hfpay.bean.SearchResult;

import hfpos.HfPosTerminal;

/**
 * The HF mobile POS payment: the user picks the POS device (SearchDeviceActivity), the order is
 * paid on it, and its result code (0 paid, -1 failed, else cancelled) goes to HFPayManager. The
 * screen closes with RESULT_OK only when the order was paid.
 */
public class HFPayActivity extends Activity {

    private static final int REQUEST_DEVICE = 1;

    /**
     * Passes the order with a posUrl; these extras become HfPosTerminal.pay's arguments.
     */
    public static void startActivityForResult(Activity activity, String amount, String payOrderId, String posUrl,
                                              int requestCode) {
        Intent intent = new Intent(activity, HFPayActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("payOrderId", payOrderId);
        intent.putExtra("posUrl", posUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the order with a notify URL and merchant, operator and channel ids instead of a
     * posUrl.
     */
    public static void startActivityForResult(Activity activity, String amount, String payOrderId, String notifyUrl,
                                              String merchantId, String merOperId, String channelId,
                                              int requestCode) {
        Intent intent = new Intent(activity, HFPayActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("payOrderId", payOrderId);
        intent.putExtra("notifyUrl", notifyUrl);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("merOperId", merOperId);
        intent.putExtra("channelId", channelId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the picker is already open and its result
        // still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, SearchDeviceActivity.class), REQUEST_DEVICE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DEVICE) {
            return;
        }
        // A cancelled picker and a missing device extra are both treated as a cancel.
        SearchResult device = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("device") : null;
        if (device == null) {
            done(HfPosTerminal.RESULT_CANCEL);
            return;
        }
        // done is the result callback, so the screen stays open until the terminal reports.
        HfPosTerminal.pay(this, device.getAddress(), getIntent().getExtras(), this::done);
    }

    private void done(int code) {
        HFPayManager.getInstance().onUposDone(code);
        // Any other code leaves the result at Activity's default, RESULT_CANCELED.
        if (code == 0) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
