/*
 * Builds a signed JSON request body from the host package name and signature, the current time, a
 * key digested from token3 and a caller-supplied random key. It also supplies a 16-character
 * random id and a device-info map. buildRequest seeds RandomSeeder from KeyHolder's key right
 * before calling Hasher.digest.
 */
package com.mob.secverify.pure.core.ope.request;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.mob.secverify.util.CacheUtils;
import com.mob.secverify.util.DHelper;
import com.mob.secverify.util.HashUtils;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class RequestBuilder {
    /**
     * requestType 2 leaves business_type out of the JSON and empty in the sign input; any other
     * type uses "1". The sign is computed over raw values, while most fields are passed through
     * ParamEncoder.encode.
     */
    @SuppressLint("StaticFieldLeak")
    public static String buildRequest(int requestType, String token3, String appID, String randomKey) throws Throwable {
        String packageName = DHelper.getPackageName();
        String signatures = DHelper.getSignature();
        if (TextUtils.isEmpty(signatures)) {
            signatures = "";
        }

        String businessType = "";
        if (requestType != 2) {
            businessType = "1";
        }
        String time = System.currentTimeMillis() + "";

        RandomSeeder.seed(KeyHolder.getKey().getBytes());

        String key = Hasher.digest(token3);

        // Values are joined in a fixed order with randomKey last; randomKey enters only the sign
        // input and never becomes a field.
        String sign = HashUtils.hash("" + businessType + appID + "30100"
                + "jsonp" + key + "1" + packageName + signatures + time
                + "5.2.4AR002B0722" + randomKey);

        JSONObject result = new JSONObject();
        result.put("client_id", appID);
        result.put("client_type", "30100");
        result.put("format", ParamEncoder.encode("jsonp"));
        result.put("version", ParamEncoder.encode("5.2.4AR002B0722"));
        if (requestType != 2) {
            result.put("business_type", ParamEncoder.encode(businessType));
        }
        result.put("packname", ParamEncoder.encode(packageName));
        result.put("packsign", ParamEncoder.encode(signatures));
        result.put("timeStamp", ParamEncoder.encode(time));
        result.put("key", ParamEncoder.encode(key));
        result.put("marking", "1");
        result.put("sign", ParamEncoder.encode(sign));

        String resultResp = result.toString();
        return resultResp;
    }

    /**
     * A dashless UUID has 32 hex characters, so the cut always leaves the first 16; an empty
     * string is returned only if generation throws.
     */
    public static String randomId() {
        String randomId = "";
        try {
            String uuid = UUID.randomUUID().toString();
            if (!TextUtils.isEmpty(uuid)) {
                randomId = uuid.replace("-", "");
                if (randomId.length() >= 16) {
                    randomId = randomId.substring(0, 16);
                }
            }
        } catch (Throwable t) {
            //ignored
        }
        return randomId;
    }

    /**
     * When the auth02 entry is empty, a new one is hashed from a dashless UUID plus the current
     * time and stored, so later calls return the same value.
     */
    private static String loadAuthKey() {
        String authVal = "auth02";
        String key = CacheUtils.get(authVal);
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            key = key.replace("-", "");
            key += System.currentTimeMillis();
            key = HashUtils.hash(key);
            CacheUtils.put(authVal, key);
        }
        return key;
    }

    /**
     * If a lookup throws, the map keeps entries put before the failure, so callers may get fewer
     * than three keys.
     */
    public static HashMap<String, String> getDeviceInfo() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        try {
            deviceInfo.put("model", DHelper.getModel());
            deviceInfo.put("system", DHelper.getSystemInfo());
            deviceInfo.put("woodcock", loadAuthKey());
        } catch (Throwable t) {
            //ignored
        }
        return deviceInfo;
    }
}
