/*
 * Checks that confirming each pay mode on the cashier starts the matching channel with the order
 * the pay server booked for it. Before each test an order "RS-CH" of 20000 hundredths (200.00) is
 * added with seven pay mode codes and one bank. Each test opens the cashier, confirms one mode
 * through PayTestSupport.pay, and then checks what that mode starts: a toast for WeChat without
 * the app, a QR screen, a web page, the HF POS flow, the UMS plugin, or the bank sheet.
 * PayTestSupport.results collects the outcomes the pay flow reports, and lastBody reads what was
 * posted to the channel order route.
 */
package com.cylavik.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chinaums.mposplugin.aar.UmsPayManager;
import com.cylavik.im.paysdk.R;
import com.cylavik.hfpay.bean.SearchResult;
import com.cylavik.hfpay.ui.HFPayActivity;
import com.cylavik.paysdk.ui.PayActivity;
import com.cylavik.paysdk.ui.PayQrCodeActivity;
import com.cylavik.paysdk.ui.WebViewActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hfpos.HfPosTerminal;
import localserver.PayServer;
import testsupport.StubRoutes;

/** Job 2: confirming a pay mode starts that channel with the order the pay server booked. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {

    private static PayServer server;

    @BeforeClass
    public static void startServer() {
        server = PayServer.install(StubRoutes.start());
    }

    @Before
    public void order() {
        // Added again before every test; all the tests use the same order number, "RS-CH".
        PayServer.Order order = server.addOrder("RS-CH", 20000, "车辆订金", "张三", 10 * 60_000L);
        // Mode codes as the tests below use them: 8 WeChat app, 5 QR code, 33 web cashier, 50 Ali
        // H5, 6 UMS POS, 120 HF POS, 212 online bank.
        for (String type : new String[]{"8", "5", "33", "50", "6", "120", "212"}) {
            order.addPayMode(type, "mode " + type);
        }
        order.addBank("ICBC", "工商银行");
    }

    private static Intent started(PayActivity activity) throws InterruptedException {
        // Waits until the cashier has queued an activity start, since it does so only after the
        // channel order comes back, then takes that intent.
        PayTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void weChatAppPayAsksTheWeChatSdkWithTheBookedOrder() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "8");
        // With no WeChat installed the cashier shows "未安装微信" (WeChat not installed) instead of
        // starting anything.
        PayTestSupport.await(() -> "未安装微信".equals(textOfLatestToast()));
        // The channel order was still booked, with paymentType "8".
        assertEquals("8", PayTestSupport.lastBody(PayServer.CHANNEL_ORDER).getString("paymentType"));
        // No outcome is reported for this mode.
        assertTrue(PayTestSupport.results.isEmpty());
    }

    @Test
    public void qrModeOpensTheCodeOfTheBookedOrder() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "5");
        Intent intent = started(activity);
        assertEquals(PayQrCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("支付宝扫码付款", intent.getStringExtra("qr_title"));
        // The QR content ends with the path of the booked order id, which travels next to it in
        // "order_id".
        assertTrue(intent.getStringExtra("qr_code").endsWith("/pay/qr/" + intent.getStringExtra("order_id")));
    }

    @Test
    public void webCashierModeOpensItsPageAndBackFreesTheButton() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "33");
        Intent intent = started(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The web cashier URL carries the order number as requestSn.
        assertTrue(intent.getStringExtra("url").contains("pn=transfer-payment&from=android&requestSn=RS-CH"));
        // The confirm button stays disabled while the web page is open, so a second tap cannot
        // book again.
        assertTrue(!activity.findViewById(com.cylavik.im.paysdk.R.id.tv_confirm_pay).isClickable());

        // Returning from the page with RESULT_CANCELED is what makes the confirm button clickable
        // again.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.findViewById(com.cylavik.im.paysdk.R.id.tv_confirm_pay).isClickable());
    }

    @Test
    public void aliH5ModeOpensTheBookedPage() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "50");
        Intent intent = started(activity);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").contains("/pay/page/PO"));
        // This page asks the web screen to finish itself when the app is restarted.
        assertTrue(intent.getBooleanExtra("need_finish_self_after_restart", false));
    }

    @Test
    public void hfPosModeStartsThePosFlowWithThePosUrl() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "120");
        Intent intent = started(activity);
        assertEquals(HFPayActivity.class.getName(), intent.getComponent().getClassName());
        // The HF POS flow gets the amount as raw hundredths, "20000", not as "200.00".
        assertEquals("20000", intent.getStringExtra("amount"));
        assertTrue(intent.getStringExtra("posUrl").contains("/pay/page/pos/" + intent.getStringExtra("payOrderId")));

        HFPayActivity pos = Robolectric.buildActivity(HFPayActivity.class, intent).setup().get();
        // The POS screen starts the device search as soon as it opens, so its first started intent
        // is that search.
        Intent search = shadowOf(pos).getNextStartedActivity();
        // Plays the search screen returning a picked device, as SearchDeviceActivity does.
        shadowOf(pos).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("device", new SearchResult("POS-A", "00:11:22:33:44:55")));
        // The POS terminal must have been given the address of the picked device.
        assertEquals("00:11:22:33:44:55", HfPosTerminal.getLastDevice());
        // The terminal takes no money here, so the only reported outcome is "2:cancel".
        assertEquals("the POS took no payment", "[2:cancel]", PayTestSupport.results.toString());
    }

    @Test
    public void umsPosModeAsksThePluginAndItsRefusalIsACancel() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "6");
        PayTestSupport.await(() -> !PayTestSupport.results.isEmpty());
        // Unlike the HF POS flow, the UMS plugin is given the amount in yuan with two decimals,
        // "200.00".
        assertEquals("200.00", UmsPayManager.getInstance().getLastArgs().getString("amount"));
        // A refusal from the plugin is reported as a cancel, "2:cancel", just like the HF POS
        // case.
        assertEquals("2:cancel", PayTestSupport.results.get(0));
    }

    @Test
    public void onlineBankModeOpensTheBankList() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "212");
        // The bank list is a fragment tagged "ebank_fragment" that the cashier adds once the mode
        // is confirmed.
        PayTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ebank_fragment") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ebank_fragment").getView());
    }

    @Test
    public void aBankOrderAnsweredAfterTheSheetIsClosedOpensNothing() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-CH").get();
        PayTestSupport.pay(activity, "212");
        PayTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("ebank_fragment") != null);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("ebank_fragment").requireView();
        RecyclerView banks = sheet.findViewById(R.id.recycler_view_bank_list);
        // Measuring and laying out the list makes the RecyclerView create its rows, so the first
        // view holder exists below.
        banks.measure(0, 0);
        banks.layout(0, 0, 1080, 1920);
        // Count of channel orders so far, used to spot the one the bank tap sends.
        int asked = StubRoutes.posted(PayServer.CHANNEL_ORDER).size();
        banks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The sheet is closed right after the tap, before the bank order's answer arrives.
        sheet.findViewById(R.id.iv_back_cross).performClick();
        // Waits until the bank order has been posted, so its answer now arrives after the sheet
        // has been closed.
        PayTestSupport.await(() -> StubRoutes.posted(PayServer.CHANNEL_ORDER).size() > asked);
        // About half a second, idling the looper every 10 ms, gives that late answer time to be
        // handled.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The late order really was for the first bank, ICBC, yet the closed sheet must start no
        // activity.
        assertEquals("ICBC", PayTestSupport.lastBody(PayServer.CHANNEL_ORDER).getString("bankCode"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The cashier's toasts carry an icon and a text view. */
    private static String textOfLatestToast() {
        // Returns null when no toast has been shown; otherwise the text is taken from child 1 of
        // the toast's custom view, after its icon.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
    }
}
