/*
 * Wraps the UMS POS plugin for one activity. from builds the wrapper, and startPay packs the order
 * into a Bundle and starts the plugin; the plugin's result code is passed to UPosManager's
 * listener.
 */
package com.cylavik.crm.biz.pay.upos;

import android.app.Activity;
import android.os.Bundle;

import com.chinaums.mposplugin.aar.UmsPayManager;

/**
 * Starts a payment on the UMS POS plugin for an activity; the plugin's result goes to UPosManager.
 */
public class UPos {

    private final Activity activity;

    public static UPos from(Activity activity) {
        return new UPos(activity);
    }

    private UPos(Activity activity) {
        this.activity = activity;
    }

    public void startPay(String merOrderId, String amount, Bundle extras, String billsMID, String billsTID,
                         int requestCode) {
        // Copies extras so the caller's Bundle stays unchanged; the four keys set next override
        // any same-named extras.
        Bundle args = new Bundle(extras);
        args.putString("merOrderId", merOrderId);
        args.putString("amount", amount);
        args.putString("billsMID", billsMID);
        args.putString("billsTID", billsTID);
        UmsPayManager.getInstance().startPay(activity, args, requestCode,
                resultCode -> UPosManager.getInstance().onUPosPayResult(resultCode));
    }
}
