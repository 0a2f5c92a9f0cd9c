/*
 * Normalizes a server reply into a JSON object with string fields code, msg and data.
 */
package com.cylavik.im.login.api;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseWrapper {
    private static String buildResponse(String code, String msg, String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("data", data);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A missing code defaults to "0" and a missing msg to "-1", and "message" overrides "msg". A
     * code of "0" keeps the whole original text as data; any other code puts "-1" there. For
     * example, {"code":"5","message":"x"} gives code "5", msg "x" and data "-1". Input that cannot
     * be parsed returns an empty string.
     */
    public static String wrapResponse(String responStr) {
        String returnVal = "";
        try {
            String responCode = "";
            String msg = "";
            String data = "";
            JSONObject jsonObject = new JSONObject(responStr);
            responCode = jsonObject.has("code") ? jsonObject.optString("code") : "0";
            msg =  jsonObject.has("msg") ? jsonObject.optString("msg") : "-1";
            if(jsonObject.has("message"))
                msg = jsonObject.optString("message");
            if(responCode.equals("0")) {
                data = responStr;
            } else {
                data = "-1";
            }
            returnVal = buildResponse(responCode, msg, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnVal;
    }
}
