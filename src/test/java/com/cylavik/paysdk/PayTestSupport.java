package com.cylavik.paysdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.cylavik.im.paysdk.R;
import com.cylavik.paysdk.ui.PayActivity;
import com.cylavik.paysdk.ui.BaseChannelAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.jsbridge.PayAction;
import localserver.LocalServer;
import tech.cylavik.component.webviewbridge.WebViewBridgeHelper;
import testsupport.StubRoutes;

/**
 * Opens the cashier the way the page's toPay does (PayAction from the web screen) and records
 * what reaches the page.
 */
final class PayTestSupport {

    /** What the page was told: "code:message". */
    static final List<String> results = new ArrayList<>();

    private PayTestSupport() {
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The body of the latest post to path. */
    static JSONObject lastBody(String path) {
        List<LocalServer.Request> posts = StubRoutes.posted(path);
        return JSON.parseObject(posts.get(posts.size() - 1).bodyString());
    }

    /** Starts the payment of requestSn from a host screen and opens the cashier it asked for. */
    static ActivityController<PayActivity> openCashier(String requestSn) {
        results.clear();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewBridgeHelper.getsInstance().init(host.getApplicationContext());
        new PayAction().request(host, "{\"requestSn\":\"" + requestSn + "\"}", data -> {
            org.json.JSONObject answer = (org.json.JSONObject) data;
            results.add(answer.optInt("code") + ":" + answer.optString("message"));
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    /** Waits for the pay modes, taps the row of payType and confirms. */
    static void pay(PayActivity activity, String payType) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view_pay_info_list);
        BaseChannelAdapter adapter = (BaseChannelAdapter) list.getAdapter();
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (payType.equals(adapter.getPayModeByPos(i))) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        activity.findViewById(R.id.tv_confirm_pay).performClick();
    }
}
