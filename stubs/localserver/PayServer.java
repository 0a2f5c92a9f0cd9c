/*
 * Stand-in for the pay server, as routes of the local server: the cashier's order and its pay
 * modes, channel orders booked on it, the order's state, the payer's bank cards and offline
 * transfers. It answers from the orders it is given (addOrder) and takes no payment: an order
 * stays unpaid unless the test's own call marks it paid (markPaid). Answers use the pay gateway's
 * envelope {code, msg, data} with the service's {code, message, type, data} inside; code 0 is
 * success.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayServer {

    public static final String PAY_MODE = "/pay/cashier/payMode";
    public static final String CHANNEL_ORDER = "/pay/channel/order";
    public static final String PRE_PAY = "/pay/channel/prePay";
    public static final String QUERY_ORDER = "/pay/order/query";
    public static final String BANK_CARDS = "/pay/bankCard/list";
    public static final String OFFLINE_ACCEPT = "/pay/offline/accept";
    private static final String PAGE = "/pay/page/";

    /** An order of the cashier. */
    public static final class Order {
        public final String requestSn;
        public final long amount;
        public final String product;
        public final String userName;
        public final long deadline;
        public final JSONArray payModes = new JSONArray();
        public final JSONArray banks = new JSONArray();
        public final JSONArray bankCards = new JSONArray();
        public final Map<String, JSONObject> channelOrders = new ConcurrentHashMap<>();
        public volatile boolean paid;

        Order(String requestSn, long amount, String product, String userName, long deadline) {
            this.requestSn = requestSn;
            this.amount = amount;
            this.product = product;
            this.userName = userName;
            this.deadline = deadline;
        }

        /** Adds a pay mode to the cashier's list; returns it for more fields. */
        public JSONObject addPayMode(String payType, String payDesc) {
            JSONObject mode = new JSONObject();
            mode.put("payType", payType);
            mode.put("payDesc", payDesc);
            mode.put("actualAmount", amount);
            payModes.add(mode);
            return mode;
        }

        public void addBank(String bankCode, String bankName) {
            JSONObject bank = new JSONObject();
            bank.put("order", banks.size());
            bank.put("bankCode", bankCode);
            bank.put("bankName", bankName);
            banks.add(bank);
        }
    }

    private final LocalServer server;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private PayServer(LocalServer server) {
        this.server = server;
    }

    /** Adds the routes to the server; a later install replaces them. */
    public static PayServer install(LocalServer server) {
        PayServer ps = new PayServer(server);
        server.route(PAY_MODE, req -> ps.payMode(body(req)));
        server.route(CHANNEL_ORDER, req -> ps.channelOrder(body(req), false));
        server.route(PRE_PAY, req -> ps.channelOrder(body(req), true));
        server.route(QUERY_ORDER, req -> ps.queryOrder(req.query.get("requestSn")));
        server.route(BANK_CARDS, req -> ps.bankCards(req.query.get("requestSn")));
        server.route(OFFLINE_ACCEPT, req -> ps.offlineAccept(body(req)));
        server.route(PAGE, req -> LocalServer.Response.bytes(200, "text/html; charset=utf-8",
                "<html><body>pay</body></html>".getBytes()));
        return ps;
    }

    /** Keeps an order that can be paid for validMillis from now. */
    public Order addOrder(String requestSn, long amount, String product, String userName, long validMillis) {
        Order order = new Order(requestSn, amount, product, userName, System.currentTimeMillis() + validMillis);
        orders.put(requestSn, order);
        return order;
    }

    public Order order(String requestSn) {
        return orders.get(requestSn);
    }

    /** The test's own call: the order counts as paid from now on. */
    public void markPaid(String requestSn) {
        orders.get(requestSn).paid = true;
    }

    private static JSONObject body(LocalServer.Request req) {
        JSONObject body = JSON.parseObject(req.bodyString());
        return body == null ? new JSONObject() : body;
    }

    private static LocalServer.Response answer(int code, String message, String type, Object data) {
        JSONObject inner = new JSONObject();
        inner.put("code", code);
        inner.put("message", message);
        inner.put("type", type);
        inner.put("data", data);
        JSONObject outer = new JSONObject();
        outer.put("code", 0);
        outer.put("msg", "ok");
        outer.put("data", inner);
        return LocalServer.Response.json(200, outer.toJSONString());
    }

    /** The order if it is known and still payable, else null and the refusal in refusal[0]. */
    private Order payable(String requestSn, LocalServer.Response[] refusal) {
        Order order = requestSn == null ? null : orders.get(requestSn);
        if (order == null) {
            refusal[0] = answer(1, "订单不存在", null, null);
        } else if (order.paid) {
            refusal[0] = answer(2, "订单已支付", null, null);
        } else if (System.currentTimeMillis() >= order.deadline) {
            refusal[0] = answer(3, "订单已过期", null, null);
        } else {
            return order;
        }
        return null;
    }

    private LocalServer.Response payMode(JSONObject body) {
        LocalServer.Response[] refusal = new LocalServer.Response[1];
        Order order = payable(body.getString("requestSn"), refusal);
        if (order == null) {
            return refusal[0];
        }
        JSONObject data = new JSONObject();
        data.put("amount", order.amount);
        data.put("excessTime", order.deadline - System.currentTimeMillis());
        data.put("product", order.product);
        data.put("userName", order.userName);
        data.put("payMode", order.payModes);
        data.put("cashierGw", order.banks);
        return answer(0, "ok", null, data);
    }

    private LocalServer.Response channelOrder(JSONObject body, boolean miniProgram) {
        LocalServer.Response[] refusal = new LocalServer.Response[1];
        Order order = payable(body.getString("requestSn"), refusal);
        if (order == null) {
            return refusal[0];
        }
        String payType = body.getString("paymentType");
        String payOrderId = "PO" + ids.incrementAndGet();
        JSONObject channelOrder = new JSONObject();
        channelOrder.put("payMode", payType);
        channelOrder.put("payOrderId", payOrderId);
        channelOrder.put("appData", miniProgram ? miniProgram(payOrderId) : appData(order, payType, payOrderId,
                body.getString("bankCode")));
        order.channelOrders.put(payOrderId, channelOrder);
        return answer(0, "ok", null, channelOrder);
    }

    private String miniProgram(String payOrderId) {
        JSONObject app = new JSONObject();
        app.put("appid", "wx-stub-app");
        app.put("userName", "gh_stub_cashier");
        app.put("path", "pages/pay/index");
        app.put("type", 0);
        return app.toJSONString();
    }

    /** What the channel needs to take the payment, by pay type. */
    private String appData(Order order, String payType, String payOrderId, String bankCode) {
        JSONObject app = new JSONObject();
        switch (payType == null ? "" : payType) {
            case "8":
            case "91":
                app.put("appId", "wx-stub-app");
                app.put("partnerId", "stub-partner");
                app.put("prepayId", "prepay-" + payOrderId);
                app.put("package", "Sign=WXPay");
                app.put("nonceStr", Integer.toHexString(payOrderId.hashCode()));
                app.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                // The sign here is only a hex hash of the order ids. In this stub nothing is
                // signed with a merchant key, unlike real app-payment parameters of this shape
                // ("Sign=WXPay"), whose sign the pay channel checks, so the client gets fields of
                // the right form that only this stub accepts.
                app.put("sign", Integer.toHexString((payOrderId + order.requestSn).hashCode()));
                return app.toJSONString();
            case "4":
            case "5":
            case "9":
            case "10":
                return server.baseUrl() + "/pay/qr/" + payOrderId;
            case "50":
            case "212":
                return server.baseUrl() + PAGE + payOrderId + (bankCode == null ? "" : "?bank=" + bankCode);
            case "6":
            case "601":
            case "602":
                app.put("merOrderId", payOrderId);
                app.put("amount", order.amount);
                app.put("billsMID", "stub-mid");
                app.put("billsTID", "stub-tid");
                return app.toJSONString();
            case "120":
            case "130":
            case "140":
                app.put("posUrl", server.baseUrl() + PAGE + "pos/" + payOrderId);
                return app.toJSONString();
            case "121":
                app.put("notify_url", server.baseUrl() + PAGE + "notify/" + payOrderId);
                app.put("merchantId", "stub-merchant");
                app.put("merOperId", "stub-operator");
                app.put("channelId", payType);
                return app.toJSONString();
            default:
                return "app_id=stub&biz_content=" + payOrderId;
        }
    }

    private LocalServer.Response queryOrder(String requestSn) {
        Order order = requestSn == null ? null : orders.get(requestSn);
        if (order == null) {
            return answer(1, "订单不存在", "E", null);
        }
        return answer(0, "ok", order.paid ? "S" : "P", null);
    }

    private LocalServer.Response bankCards(String requestSn) {
        Order order = requestSn == null ? null : orders.get(requestSn);
        JSONObject data = new JSONObject();
        data.put("bankCards", order == null ? new JSONArray() : order.bankCards);
        JSONObject outer = new JSONObject();
        outer.put("code", order == null ? 1 : 0);
        outer.put("msg", order == null ? "订单不存在" : "ok");
        outer.put("data", data);
        return LocalServer.Response.json(200, outer.toJSONString());
    }

    private LocalServer.Response offlineAccept(JSONObject body) {
        LocalServer.Response[] refusal = new LocalServer.Response[1];
        Order order = payable(body.getString("requestSn"), refusal);
        if (order == null) {
            return refusal[0];
        }
        JSONObject transfer = new JSONObject();
        transfer.put("channelOrderId", "TR-" + order.requestSn);
        return answer(0, "ok", "N", transfer);
    }
}
