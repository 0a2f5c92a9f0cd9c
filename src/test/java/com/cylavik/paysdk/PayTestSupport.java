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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import localserver.LocalServer;
import testsupport.StubRoutes;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pay.PayResultState;

/**
 * Opens the cashier the way the page's toPay does (PayResultState.startPay from the web screen)
 * and records what reaches the page's listener.
 */
final class PayTestSupport {

    /** What the page's listener was told: "code:message:channel", or "back". */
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
        PayResultState.getInstance().setEnabled(true);
        PayResultState.getInstance().startPay(host, requestSn, new IPayListener() {
            @Override
            public void onResp(PayResultData data) {
                results.add(data.code + ":" + data.message + ":" + data.channel);
            }

            @Override
            public void onBack() {
                results.add("back");
            }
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
