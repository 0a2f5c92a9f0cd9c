/*
 * Builds the JSON body for a batch of tracking events: one common block of app and device fields
 * and an array of events. toJsonString calls CommonInfo.toJson and each TrackingEvent.toJson and
 * joins the results under "common" and "trackings". Both public fields must be set before that
 * call. A JSONException is caught and ignored at each level, so a failed put skips the rest of its
 * block and the payload is still produced.
 */
package com.syvetec.android.apm_common_monitor;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingPayload {
    public CommonInfo common;
    public List<TrackingEvent> trackings;

    public static class CommonInfo {
        private int appId;
        private String deviceId;
        private String model;// 型号，通常指手机名称
        private String factory;// 工厂，通常指手机品牌
        private String platform;

        public CommonInfo(int appId, String deviceId, String model, String factory, String platform) {
            this.appId = appId;
            this.deviceId = deviceId;
            this.model = model;
            this.factory = factory;
            this.platform = platform;
        }

        /**
         * Under org.json's put, a null String field removes its key, so unset fields are left out
         * of the JSON.
         */
        public JSONObject toJson(){
            JSONObject result = new JSONObject();
            try {
                result.put("app_id", appId);
                result.put("device_id", deviceId);
                result.put("model", model);
                result.put("factory", factory);
                result.put("platform", platform);
            } catch (JSONException e) {
            }
            return result;
        }
    }

    public static class TrackingEvent {
        private String userId;
        private String osVersion;
        private String appVersion;
        /**
         * A null Long is also left out of the JSON, rather than written as a number.
         */
        private Long timestamp; // 获取event产生时刻的毫秒时间戳
        private String net; // 网络类型，例如 WIFI、4G、2G 等
        private String recordCategory; // 上报event的种类
        private Map<String, Object> extras; // 额外信息，逐项写入JSON

        public TrackingEvent(String userId, String osVersion, String appVersion, Long timestamp, String net, String recordCategory, Map<String, Object> extras) {
            this.userId = userId;
            this.osVersion = osVersion;
            this.appVersion = appVersion;
            this.timestamp = timestamp;
            this.net = net;
            this.recordCategory = recordCategory;
            this.extras = extras;
        }

        public JSONObject toJson(){
            JSONObject result = new JSONObject();
            try {
                result.put("user_id", userId);
                result.put("os_version", osVersion);
                result.put("app_version", appVersion);
                result.put("timestamp", timestamp);
                result.put("net", net);
                result.put("record_category", recordCategory);
                if (extras != null) {
                    // 添加额外信息
                    for (Map.Entry<String, Object> entry : extras.entrySet()) {
                        try {
                            result.put(entry.getKey(), entry.getValue());
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (JSONException e) {
            }
            return result;
        }
    }

    public String toJsonString(){
        JSONObject result = new JSONObject();
        try {
            result.put("common", common.toJson());
            JSONArray jsonArray = new JSONArray();
            // A null trackings throws, because the loop is outside any null check and only
            // JSONException is caught. An empty list gives an empty array.
            for (TrackingEvent event : trackings) {
                jsonArray.put(event.toJson());
            }
            result.put("trackings", jsonArray);
        } catch (JSONException e) {
        }
        return result.toString();
    }
}
