/*
 * Process-wide singleton holding shared bridge settings: an application context whose presence
 * marks initialisation, a registration-permission listener, a device-info provider and the cache
 * proxy that each WVJBWebViewClient reads once when constructed. Setters only store references, so
 * the cache proxy must be set before clients are built. It also builds standard JSON error replies
 * and checks URLs against host lists.
 */
package tech.cylavik.component.webviewbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridgeHelper {
    private Context context;

    private RegisterHandlerListener registerListener;

    private List<String> defaultWhiteList;

    private QueryDeviceInfo queryDeviceInfo;

    private List<String> defaultWhiteList2;
    private IWVCacheProxy wxCacheProxy;

    @SuppressLint("StaticFieldLeak")
    private volatile static WebViewBridgeHelper sInstance;

    private WebViewBridgeHelper() {

    }

    /**
     * Double-checked locking over the volatile field creates one instance even when first calls
     * race.
     */
    public static WebViewBridgeHelper getsInstance() {
        if (sInstance == null) {
            synchronized (WebViewBridgeHelper.class) {
                if (sInstance == null) {
                    sInstance = new WebViewBridgeHelper();
                }
            }
        }
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Filled with the built-in hosts on the first call and again whenever the stored list is
     * empty; callers get the live list, so their changes persist.
     */
    public List<String> getDefaultWhiteList() {
        if (defaultWhiteList == null || defaultWhiteList.isEmpty()) {
            defaultWhiteList = new ArrayList<>();
            defaultWhiteList.add("host-a.example");
            defaultWhiteList.add("host-b.example");
            defaultWhiteList.add("host-c.example");
            defaultWhiteList.add("host-d.example");
            defaultWhiteList.add("host-e.example");
            defaultWhiteList.add("host-f.example");
            defaultWhiteList.add("host-g.example");
            defaultWhiteList.add("host-h.example");
        }
        return defaultWhiteList;
    }

    /**
     * Whether url's host is one of domains or a host below one of them.
     */
    public static boolean isHostIn(String url, List<String> domains) {
        // A null URL or one without a host never matches. The leading dot stops lookalikes: with
        // domain host-a.example, a.host-a.example matches but xhost-a.example does not.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    public RegisterHandlerListener getRegisterListener() {
        return registerListener;
    }

    public IWVCacheProxy getWvCacheProxy() {
        return wxCacheProxy;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * True once init has received a non-null context.
     */
    public boolean isInit() {
        return context != null;
    }

    /**
     * Error codes are strings, not numbers: -2 here and -1 in paramsErrorObject.
     */
    public JSONObject notInitObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", "-2");
            jsonObject.put("msg", "WebViewBridgeHelper is not init");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject paramsErrorObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("error", "-1");
            jsonObject.put("msg", "参数错误");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public QueryDeviceInfo queryDeviceInfo() {
        return queryDeviceInfo;
    }

    public void setQueryDeviceInfo(QueryDeviceInfo queryDeviceInfo) {
        this.queryDeviceInfo = queryDeviceInfo;
    }

    public void setRegisterListener(RegisterHandlerListener registerListener) {
        this.registerListener = registerListener;
    }

    public void setWxCacheProxy(IWVCacheProxy wxCacheProxy) {
        this.wxCacheProxy = wxCacheProxy;
    }

    public  interface RegisterHandlerListener {
        boolean isCanRegister(String url);
    }

    public  interface QueryDeviceInfo {
        String getDeviceInfo();
    }
}
