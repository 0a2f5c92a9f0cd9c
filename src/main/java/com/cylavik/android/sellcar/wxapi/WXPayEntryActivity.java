/*
 * Entry activity that receives WeChat SDK callbacks for payment. Each incoming intent, whether it
 * arrives at launch or through onNewIntent, goes to IWXAPI.handleIntent, which calls back onReq or
 * onResp here. onResp logs the result, passes errCode to PayManager when the pay flow came from
 * the pay center, and always finishes the activity.
 */
package com.cylavik.android.sellcar.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syvetec.android.log.CspLog;
import com.cylavik.paysdk.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pay.PayResultState;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_PAY_APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api must exist before onNewIntent runs, because that method reuses it.
        api = WXAPIFactory.createWXAPI(this, WX_PAY_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {}

    @Override
    public void onResp(BaseResp resp) {
        // The result reaches PayManager only when the pay center started the payment and a response
        // came. Otherwise it is just logged.
        boolean isFromPayCenter = PayResultState.getInstance().isFromPayCenter();

        // Each field falls back to an empty string when resp is null, so logging never
        // dereferences it.
        CspLog.getTaggedPrinterByName(getClass().getSimpleName())
                .info("onResp isFromPayCenter:%s, errCode:%s, errStr:%s, transaction:%s, openId:%s",
                        isFromPayCenter,
                        resp == null ? "" : resp.errCode,
                        resp == null ? "" : resp.errStr,
                        resp == null ? "" : resp.transaction,
                        resp == null ? "" : resp.openId);

        if (isFromPayCenter && resp != null) {
            PayManager.getInstance().onWxResult(resp.errCode);
        }

        finish();
    }

}
