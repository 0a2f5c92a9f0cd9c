/*
 * Checks the cashier screen against a local pay server: it shows an order's amount, time limit,
 * description and pay modes, shows an error for an unknown order and loads it once refresh is
 * tapped, and refuses a pay request from the web bridge whose parameters are not valid JSON. The
 * server is installed once for the class, and each test adds the orders it needs. PayTestSupport
 * opens the cashier for an order number and waits for the screen's network answers.
 */
package com.cylavik.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavik.im.paysdk.R;
import com.cylavik.paysdk.ui.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.PayAction;
import localserver.PayServer;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import testsupport.StubRoutes;

/** Job 1: the cashier loads the order from the pay server and lists its pay modes. */
@RunWith(RobolectricTestRunner.class)
public class PayCashierTest {

    private static PayServer server;

    @BeforeClass
    public static void startServer() {
        // The pay server is installed on the stubbed routes started here, once for every test in
        // the class.
        server = PayServer.install(StubRoutes.start());
    }

    private static String text(PayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cashierShowsTheOrderAndItsModes() throws Exception {
        // Amounts are in hundredths: 12345 is shown as "123.45". The last value is a 10-minute pay
        // window in milliseconds.
        PayServer.Order order = server.addOrder("RS-LIST", 12345, "车辆订金", "张三", 10 * 60_000L);
        order.addPayMode("8", "微信支付");
        order.addPayMode("5", "支付宝扫码");
        order.addPayMode("33", "银联支付");
        PayActivity activity = PayTestSupport.openCashier("RS-LIST").get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_pay_info_list);
        // The amount appears only after the server answers, so the test waits for it before
        // reading the other fields.
        PayTestSupport.await(() -> "123.45".equals(text(activity, R.id.tv_pay_amount)));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("123.45", text(activity, R.id.tv_pay_amount));
        // For the 10-minute window the screen is expected to read "请在9分钟内完成支付", pay within 9
        // minutes.
        assertEquals("请在9分钟内完成支付", text(activity, R.id.tv_pay_time));
        assertEquals("车辆订金", text(activity, R.id.tv_pay_desc));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void unknownOrderShowsTheErrorAndRefreshLoadsItOnceKnown() throws Exception {
        PayActivity activity = PayTestSupport.openCashier("RS-LATE").get();
        PayTestSupport.await(() -> activity.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        // "订单不存在" (order does not exist) is the text shown for an order number the server does not
        // know yet.
        assertEquals("订单不存在", text(activity, R.id.tv_error_msg));

        // The order is added only now, so the same screen must fetch it again after refresh; 500
        // is shown as "5.00".
        server.addOrder("RS-LATE", 500, "车辆订金", "张三", 60_000L).addPayMode("8", "微信支付");
        activity.findViewById(R.id.tv_error_refresh).performClick();
        PayTestSupport.await(() -> "5.00".equals(text(activity, R.id.tv_pay_amount)));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void toPayWithoutAValidOrderNumberIsRefused() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The pay action answers through WebViewBridgeHelper, so the helper is initialised with
        // the host first.
        WebViewBridgeHelper.getsInstance().init(host);
        PayAction action = new PayAction();
        List<Object> answers = new ArrayList<>();
        action.request(host, "{\"requestSn\":\"RS-1\"}", answers::add);
        // Pops the activity started by the valid request, so the check below sees only what the
        // invalid request starts.
        shadowOf(host).getNextStartedActivity();

        action.request(host, "not json", answers::add);
        assertNull("invalid JSON does not pay the earlier order", shadowOf(host).getNextStartedActivity());
        // answers.get(0) being the params error shows the valid request added no answer before it,
        // and the invalid one was answered with the helper's params-error object.
        assertEquals(WebViewBridgeHelper.getsInstance().paramsErrorObject().toString(), answers.get(0).toString());
    }
}
