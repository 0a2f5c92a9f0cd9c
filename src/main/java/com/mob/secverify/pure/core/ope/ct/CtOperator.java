/*
 * Runs the China Telecom leg of phone-number verification on the CtAuth library. preVerify asks
 * for a pre-login, reports the number with an absolute expiry, and keeps the raw data JSON in the
 * static preVerifyCache. verify builds a VerifyResult token either from that cached JSON or from a
 * fresh pre-login. getCachedPreVerify is the gate both paths check first: it returns data only for
 * the same appId and an unexpired entry. Both paths refuse to run while the app is backgrounded,
 * and both run SwitchChecker on WIFI before requesting.
 */
package com.mob.secverify.pure.core.ope.ct;

import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.Helper;
import cn.com.chinatelecom.account.api.ResultListener;

import com.mob.MobSDK;
import com.mob.secverify.event.ReportEntry;
import com.mob.secverify.log.EventReporter;
import com.mob.secverify.log.Logger;
import com.mob.secverify.common.callback.VerifyCallback;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.pure.control.ResultCache;
import com.mob.secverify.pure.control.SwitchChecker;
import com.mob.secverify.pure.core.ope.BaseOperator;
import com.mob.secverify.pure.core.ope.common.net.NetworkUtils;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.util.AppStateHelper;
import com.mob.secverify.util.DHelper;
import com.mob.secverify.util.SdkUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class CtOperator extends BaseOperator {

    /**
     * Holds the data object of the last successful pre-login as JSON text, with expiredTime
     * rewritten to absolute epoch milliseconds and appId and subId added; an empty string means no
     * entry. It is static and shared by every instance, which is why getCachedPreVerify compares
     * the stored appId.
     */
    public static final AtomicReference<String> preVerifyCache = new AtomicReference<>();

    @Override
    public void init(String appId, String appKey, String packageName, EventReporter reporter) {
        super.init(appId, appKey, packageName, reporter);
        // While the app is in the background this call leaves CtAuth uninitialised, after the base
        // class has still stored the ids and reporter.
        if (AppStateHelper.getInstance().isBackground()) {
            return;
        }
        CtAuth.getInstance().init(context, this.appId, this.appKey, null);
    }

    @Override
    public void preVerify(final VerifyCallback<PreVerifyResult> callback) {
        // The background check comes before the cache lookup, so even a valid cached result is not
        // delivered while backgrounded.
        if (AppStateHelper.getInstance().isBackground()) {
            if (callback != null) {
                callback.onFailure(new VerifyException(VerifyErr.INNER_APP_BACKGROUND));
            }
            return;
        }
        simInfo = SdkUtils.getSimInfo(context);
        // A live cached entry skips the network: the callback gets its phone and absolute expiry,
        // and the cache is left in place so a following verify can still consume it.
        HashMap<String, Object> cachedPreVerifyData = getCachedPreVerify();
        if (cachedPreVerifyData != null) {
            long expired = 0;
            if (cachedPreVerifyData.containsKey("expired")) {
                expired = (long) cachedPreVerifyData.get("expired");
            }
            String phone = "";
            if (cachedPreVerifyData.containsKey("phone")) {
                phone = (String) cachedPreVerifyData.get("phone");
            }
            callback.onSuccess(new PreVerifyResult(phone, "CTCC", expired, "CTCC"));
            return;
        }
        // Clearing before the request means a stale or foreign-appId entry cannot survive a failed
        // pre-login; the cache is refilled only on result 0.
        preVerifyCache.set("");
        DHelper.requestNetworkType(new DHelper.OnResultListener<String>() {
            @Override
            public void onResult(String net) {
                // On WIFI the switch check is bracketed by switch_s and switch_e reports; a
                // VerifyException from it is only reported with its code and message, and the
                // pre-login still goes ahead.
                if ("WIFI".equalsIgnoreCase(net)) {
                    try {
                        if (reporter != null) {
                            reporter.report("CTCC", appId, "switch_s");
                        }
                        new SwitchChecker().check(null);
                        if (reporter != null) {
                            reporter.report("CTCC", appId, "switch_e");
                        }
                    } catch (VerifyException e2) {
                        if (reporter != null) {
                            ReportEntry entry = reporter.createEntry("switch_e");
                            entry.setOperator("CTCC");
                            entry.setAppId(appId);
                            entry.setCode(e2.getCode());
                            entry.setMessage(e2.getMessage());
                            reporter.submit(entry);
                        }
                    }
                }
                final long start = SystemClock.elapsedRealtime();
                if (reporter != null) {
                    reporter.report(operator, appId, "request_start");
                }
                // Checked again because the app may have moved to the background since the first
                // check, before the network-type result arrived.
                if (AppStateHelper.getInstance().isBackground()) {
                    if (callback != null) {
                        callback.onFailure(new VerifyException(VerifyErr.INNER_APP_BACKGROUND));
                    }
                    return;
                }
                Logger.getInstance().debug("ct preverify");
                // Read before the request so the cached entry records the subscription current
                // when pre-login started.
                final int subId = SdkUtils.getSubId();
                CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
                    @Override
                    public void onResult(String arg0) {
                        try {
                            Logger.getInstance().debug("ct response");
                            if (reporter != null) {
                                reporter.reportWithValue(operator, appId, "request_end", String.valueOf(SystemClock.elapsedRealtime() - start));
                            }
                            // result 0 is success; any other value becomes a VerifyException
                            // carrying that code and the raw response text.
                            JSONObject jsonobj = new JSONObject(arg0);
                            int result = jsonobj.optInt("result");
                            if (result == 0) {
                                JSONObject data = jsonobj.optJSONObject("data");
                                String accessCode = data.optString("accessCode");
                                long expiredTime = data.optLong("expiredTime");
                                String phone = data.optString("number");
                                String gwAuth = data.optString("gwAuth");
                                // expiredTime is relative; store it as an absolute timestamp
                                long expired = expiredTime * 1000 + System.currentTimeMillis();
                                // Overwriting in place makes the cached JSON hold the absolute
                                // expiry that getCachedPreVerify compares with currentTimeMillis;
                                // e.g. expiredTime 3600 at now 1,000,000 ms stores 4,600,000.
                                data.put("expiredTime", expired);
                                // Stored so getCachedPreVerify can reject an entry written under
                                // another appId.
                                data.put("appId", appId);
                                data.put("subId", subId);
                                preVerifyCache.set(data.toString());
                                PreVerifyResult preVerifyResult = new PreVerifyResult(phone, "CTCC", expired, "CTCC");
                                callback.onSuccess(preVerifyResult);
                            } else {
                                VerifyException exception = new VerifyException(result, arg0);
                                callback.onFailure(exception);
                            }
                        } catch (Throwable t) {
                            // Any failure, such as unparseable text or a missing data object on
                            // result 0, becomes INNER_OTHER_EXCEPTION_ERR with the throwable's
                            // message.
                            Logger.getInstance().error(t);

                            VerifyException exception = new VerifyException(VerifyErr.INNER_OTHER_EXCEPTION_ERR.getCode(), SdkUtils.getErrorMessage(t));
                            callback.onFailure(exception);
                        }

                    }
                });
            }
        });
    }

    @Override
    public void verify(final VerifyCallback<VerifyResult> callback) {
        if (AppStateHelper.getInstance().isBackground()) {
            if (callback != null) {
                callback.onFailure(new VerifyException(VerifyErr.INNER_APP_BACKGROUND));
            }
            return;
        }
        simInfo = SdkUtils.getSimInfo(context);
        HashMap<String, Object> cachedPreVerifyData = getCachedPreVerify();
        // A cached pre-login is consumed here: result type 2 and the stored expiry go to
        // ResultCache, and the token getCachedPreVerify built is returned.
        if (cachedPreVerifyData != null) {
            long expired = 0;
            if (cachedPreVerifyData.containsKey("expired")) {
                expired = (long) cachedPreVerifyData.get("expired");
            }
            String phone = "";
            if (cachedPreVerifyData.containsKey("phone")) {
                phone = (String) cachedPreVerifyData.get("phone");
            }
            String optoken = "";
            if (cachedPreVerifyData.containsKey("optoken")) {
                optoken = (String) cachedPreVerifyData.get("optoken");
            }
            ResultCache.getInstance().setResultType(2);
            ResultCache.getInstance().setExpireTime(expired);

            callback.onSuccess(new VerifyResult(phone, optoken, "CTCC"));
            // Emptied after success, so each cached entry serves one verify; a second call goes to
            // the network even if the entry had not expired.
            preVerifyCache.set("");
            return;
        }
        // Unlike preVerify, this path never writes the cache back, so a fresh response here cannot
        // be reused.
        preVerifyCache.set("");
        // The network type is read synchronously here, and a failed switch check is logged as a
        // warning and reported but does not stop the request.
        if ("WIFI".equalsIgnoreCase(NetworkUtils.getNetworkType(MobSDK.getContext()))) {
            try {
                new SwitchChecker().check(null);
            } catch (VerifyException e2) {
                Logger.getInstance().warn("[SecPure] ==>%s", e2.getMessage());
                if (reporter != null) {
                    ReportEntry entry = reporter.createEntry("switch_e");
                    entry.setOperator("CTCC");
                    entry.setAppId(appId);
                    entry.setCode(e2.getCode());
                    entry.setMessage(e2.getMessage());
                    reporter.submit(entry);
                }
            }
        }
        if (AppStateHelper.getInstance().isBackground()) {
            if (callback != null) {
                callback.onFailure(new VerifyException(VerifyErr.INNER_APP_BACKGROUND));
            }
            return;
        }
        Logger.getInstance().debug("ct verify");
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String arg0) {
                try {
                    Logger.getInstance().debug("ct response");
                    JSONObject jsonobj = new JSONObject(arg0);
                    int result = jsonobj.optInt("result");
                    if (result == 0) {
                        JSONObject data = jsonobj.optJSONObject("data");
                        String accessCode = data.optString("accessCode");
                        long expiredTime = data.optLong("expiredTime");
                        String phone = data.optString("number");
                        // The token is accessCode, a colon, then the lowercased Helper.gscret
                        // output over the Helper.sgwret-transformed gwAuth, built the same way
                        // getCachedPreVerify does from cached JSON.
                        String gwAuth = Helper.sgwret(data.optString("gwAuth"));
                        String optoken = accessCode + ":" + Helper.gscret(MobSDK.getContext(), gwAuth).toLowerCase();
                        VerifyResult result2 = new VerifyResult(phone, optoken, "CTCC");
                        // Result type 0 marks a fresh response, against 2 for a cached one; the
                        // expiry is turned from relative seconds into absolute milliseconds as in
                        // preVerify.
                        ResultCache.getInstance().setResultType(0);
                        ResultCache.getInstance().setExpireTime(expiredTime * 1000 + System.currentTimeMillis());
                        callback.onSuccess(result2);
                    } else {
                        VerifyException exception = new VerifyException(result, arg0);
                        callback.onFailure(exception);
                    }
                } catch (Throwable t) {
                    Logger.getInstance().error(t);

                    VerifyException exception = new VerifyException(VerifyErr.INNER_OTHER_EXCEPTION_ERR.getCode(), SdkUtils.getErrorMessage(t));
                    callback.onFailure(exception);
                }
            }
        });
    }

    @Override
    public HashMap<String, Object> getCachedPreVerify() {
        try {
            String lastPreLoginResult = preVerifyCache.get();
            if (!TextUtils.isEmpty(lastPreLoginResult)) {
                JSONObject json = new JSONObject(lastPreLoginResult);
                String appId = json.optString("appId");
                long expired = json.optLong("expiredTime");
                String accessCode = json.optString("accessCode");
                // Used only for the same appId and a strictly future expiry; e.g. an entry stored
                // with 4,600,000 is used at now 4,599,999 but not at 4,600,000.
                if (this.appId.equals(appId) && expired > System.currentTimeMillis()) {
                    String phone = json.optString("number");
                    String gwAuth = Helper.sgwret(json.optString("gwAuth"));
                    String optoken = accessCode + ":" + Helper.gscret(MobSDK.getContext(), gwAuth).toLowerCase();
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("phone", phone);
                    result.put("optoken", optoken);
                    result.put("expired", expired);
                    Logger.getInstance().info("[SecPure] ==>%s", "use preverify cache");
                    if (reporter != null) {

                        reporter.reportWithValue(operator, this.appId, "upc", String.valueOf(expired));
                    }
                    return result;
                }
            }
        } catch (Throwable t) {

        }
        // Reached for an empty, foreign, expired or unparseable entry, each reported as no_upc
        // before returning null.
        if (reporter != null) {
            reporter.report(operator, appId, "no_upc");
        }
        return null;
    }
}
