/*
 * Builds the parameter map for a login request from user input, values held by LoginConfig, a
 * pipe-separated device description, a nonce and an expiry time, and reads single parameters back
 * out.
 */
package app.net.sign;

import android.content.Context;

import com.cylavik.im.login.LoginConfig;

import java.util.HashMap;

public class LoginParams {

    public static String getDeviceInfo(Context context) {
        return DeviceInfoUtil.getDeviceBrand() + "|" + DeviceInfoUtil.getDeviceModel() + "|" + DeviceInfoUtil.getAppVersion(context) + "|" + DeviceInfoUtil.getNetworkType(context);
    }

    public static String getStringParam(HashMap<String, Object> params, String key) {
        // A missing key or null value gives the text "null" rather than null, since String.valueOf
        // is given an Object.
        return String.valueOf(params.get(key));
    }

    public static int getIntParam(HashMap<String, Object> params, String key) {
        // Unboxing throws NullPointerException when the key is missing and ClassCastException when
        // the value is not an Integer.
        return  (Integer) params.get(key);
    }

    /**
     * nonce是随机串
     * expires是过期时间
     */

    public static HashMap<String, Object> buildLoginParams(Context context, String accountValue, String passwordValue, String captchaKey, String phoneCaptchaKey, String ticket) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("captchaId", LoginConfig.getInstance().getAppVersion());
        params.put("username", accountValue);
        params.put("password", passwordValue);
        params.put("loginvcode", captchaKey);
        params.put("phoneCode", phoneCaptchaKey);
        params.put("loginType", LoginConfig.getInstance().getLoginType());
        params.put("deviceId", LoginConfig.getInstance().getDeviceId());
        params.put("deviceExt", getDeviceInfo(context));
        params.put("extParam", ticket);
        params.put("appkey", LoginConfig.getInstance().getAccessToken());
        // Expiry is the current time in whole seconds plus 60: at 1,700,000,000,500 ms it is
        // 1700000060, stored as a string.
        params.put("expires", "" + ((System.currentTimeMillis() / 1000) + 60));
        params.put("nonce", DeviceInfoUtil.createNonce());
        return params;
    }


}
