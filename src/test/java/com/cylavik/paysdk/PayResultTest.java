/*
 * Drives the payment cashier end to end under Robolectric against a local stub server and checks
 * what the page's callback receives. Each test seeds an order with one pay mode and opens the
 * cashier through PayTestSupport. PayTestSupport clears the shared results list and then records
 * every callback into it, so each test starts from an empty list. The test waits until the amount
 * is on screen, then produces an outcome in one of three ways: it feeds a response into the WeChat
 * entry screen, presses back, or lets the QR screen poll the server until the order is marked
 * paid.
 */
package com.cylavik.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cylavik.android.sellcar.wxapi.WXPayEntryActivity;
import com.cylavik.paysdk.ui.PayActivity;
import com.cylavik.paysdk.ui.PayQrCodeActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.PayServer;
import testsupport.StubRoutes;

/** Job 3: a result, or the user's cancel, reaches the page's listener. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    /**
     * Installed once for the whole class, so each test seeds its order under its own distinct
     * request number.
     */
    private static PayServer server;

    @BeforeClass
    public static void startServer() {
        server = PayServer.install(StubRoutes.start());
    }

    private static PayActivity cashier(String requestSn, String payType) throws InterruptedException {
        // The 9900 given here must show below as 99.00, so the amount is in hundredths; the order
        // gets the one pay mode the test names.
        server.addOrder(requestSn, 9900, "车辆订金", "张三", 10 * 60_000L).addPayMode(payType, "mode " + payType);
        PayActivity activity = PayTestSupport.openCashier(requestSn).get();
        // Waiting for the formatted amount ensures the order details have loaded before the test
        // acts on the screen.
        PayTestSupport.await(() -> "99.00".equals(((android.widget.TextView) activity.findViewById(
                com.cylavik.im.paysdk.R.id.tv_pay_amount)).getText().toString()));
        return activity;
    }

    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The response goes to a newly built entry activity rather than to the cashier, so the
        // result has to travel from there to the page's listener and to the open cashier.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().onResp(resp);
    }

    @Test
    public void weChatSuccessReachesThePageAndClosesTheCashier() throws Exception {
        PayActivity activity = cashier("RS-WX", "8");
        weChatAnswers(0);
        assertEquals("[0:支付成功]", PayTestSupport.results.toString());
        assertTrue(activity.isFinishing());

        // A second success after the cashier has finished must add nothing to the recorded
        // results.
        weChatAnswers(0);
        assertEquals("a response after the payment ended is only logged", 1, PayTestSupport.results.size());
    }

    @Test
    public void weChatCancelReachesThePageAsCancelled() throws Exception {
        cashier("RS-WXC", "91");
        // -2 is the SDK's user-cancel code; the page must see it as code 2 with the message
        // cancel.
        weChatAnswers(-2);
        assertEquals("[2:cancel]", PayTestSupport.results.toString());
    }

    @Test
    public void backOnTheCashierReachesThePageAsCancelled() throws Exception {
        PayActivity activity = cashier("RS-BACK", "8");
        activity.onBackPressed();
        assertEquals("[2:cancel]", PayTestSupport.results.toString());
    }

    @Test
    public void qrPaymentIsReportedOnlyOnceTheServerHasIt() throws Exception {
        PayActivity activity = cashier("RS-QR", "4");
        PayTestSupport.pay(activity, "4");
        // With this pay type, confirming starts another activity; Robolectric only records the
        // intent, so the test builds that screen from it.
        PayTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PayQrCodeActivity qr = Robolectric.buildActivity(PayQrCodeActivity.class, intent).setup().get();
        // The count taken first makes the wait end only after the QR screen has queried at least
        // once more and seen the order still unpaid.
        int asked = StubRoutes.posted(PayServer.QUERY_ORDER).size();
        PayTestSupport.await(() -> StubRoutes.posted(PayServer.QUERY_ORDER).size() > asked);
        assertTrue("an unpaid order reports nothing", PayTestSupport.results.isEmpty());

        // Once the server reports the order paid, a later poll must close the QR screen with
        // RESULT_OK and deliver the success result.
        server.markPaid("RS-QR");
        PayTestSupport.await(qr::isFinishing);
        assertEquals("[0:支付成功]", PayTestSupport.results.toString());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
    }
}
