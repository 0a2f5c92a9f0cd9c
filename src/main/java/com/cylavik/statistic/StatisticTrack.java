/*
 * Builds one statistic event as a flat JSON object. A constructor writes the event id and tracking
 * type straight into the object, while base fields and caller parameters collect in a string map.
 * Reserved keys can only be set through the package-level setters and superPutParams, because
 * putParams rejects them. getTrace merges the map into the object when the helper stores the
 * track, so map entries replace constructor fields with the same name.
 */
package com.cylavik.statistic;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据构造器
 */
public class StatisticTrack {

    private static final String TAG = "StatisticTrack";
    private static final String trackingTypeKey = "tracking_type";
    private static final String eventIdKey = "eventid";
    private static final String sessionIdKey = "sessionid";
    private static final String userIdKey = "userid";
    private static final String cityKey = "city";
    private static final String locationKey = "latlng";
    private static final String ssidKey = "wifissid";
    private static final String pageKey = "page";
    private static final String pageIdKey = "pageid";
    private static final String pageTypeKey = "pagetype";
    private static final String timestampKey = "local_timestamp";
    private static final String netWork = "network";
    private static final String line = "line";
    public static final String KEY_SDK_VERSION = "statistic_sdk_version";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_AGENCY = "agency";
    public static final String KEY_SUPPLEMENT_MANUALLY = "is_supplement_manually";
    /**
     * Holds the fields written by the constructors, and after getTrace also every entry from
     * params.
     */
    private final JSONObject jsonObject = new JSONObject();
    /**
     * eventId与之相等时表示页面统计
     */
    protected String pageLoadEventId = "0";
    /**
     * 当前事件eventId
     */
    protected String eventId;
    /**
     * Key/value parameters merged into the JSON by getTrace; a ConcurrentHashMap does not allow
     * null keys or values, which the empty checks before each put keep out.
     */
    private final Map<String, String> params = new ConcurrentHashMap<>();
    /**
     * Row id of the stored record, set by the helper after insertion; null until then.
     */
    private Long id;

    /**
     * 页面事件用，页面加载离开，页面内点击，View点击等事件使用
     *
     * @param trackingType 统计类型
     * @param pageType 如果是一个单独的页面，该字段写pageName，如果是Activity下的fragment事件等，写为activityName，如果是Fragment，就写fragmentName
     * @param pageId   单个页面的唯一标示，比如fragment和activity的对象的hashcode，传0表示没有pageId
     * @param page     页面的名字，用于可视化统计分析
     */
    public StatisticTrack(StatisticTrackType trackingType, PageTypeProvider pageType, int pageId, String page) {
        // At this point eventId has not been assigned, so getEventId is null and this constructor
        // writes no eventid field.
        try {
            //页面事件不写入eventid
            if (!isPageStatisticTrack() && !TextUtils.isEmpty(eventIdKey) && !TextUtils.isEmpty(getEventId())) {
                jsonObject.put(eventIdKey, getEventId());
            }
            // A null trackingType throws NullPointerException here, which the JSONException
            // handler does not catch.
            jsonObject.put(trackingTypeKey, trackingType.getName());
        } catch (JSONException e) {
            StatisticHelper.getInstance().errorLog(String.format("StatisticTrack#4 error:%s", Log.getStackTraceString(e)));
        }

        // A null pageType, a pageId of 0, or an empty page leaves that key out, because
        // superPutParams skips empty values.
        superPutParams(pageTypeKey, pageType != null ? pageType.getPageType() : "");
        superPutParams(pageIdKey, pageId != 0 ? pageId + "" : "");
        superPutParams(pageKey, page);
        //所有事件默认添加的统计参数
        putBaseParams();
    }

    /**
     * 用于非页面事件的统计用
     */
    public StatisticTrack(String eventId) {
        this.eventId = eventId;
        try {
            // Sets both the field and the JSON entry; MONITOR's name "monitor" is the tracking
            // type for every event built this way.
            jsonObject.put(eventIdKey, eventId);
            jsonObject.put(trackingTypeKey, StatisticTrackType.MONITOR.getName());
        } catch (JSONException e) {
            StatisticHelper.getInstance().errorLog(String.format("StatisticTrack#1 error:%s", Log.getStackTraceString(e)));
        }
        // Base parameters are added here, so any later putParams call with a reserved key is
        // rejected by checkKey.
        putBaseParams();
    }

    /**
     * 所有事件默认添加的统计参数
     */
    private void putBaseParams() {
        // The timestamp is taken when the track is built, not when it is committed or uploaded.
        superPutParams(timestampKey, String.valueOf(System.currentTimeMillis()));
        superPutParams(netWork, StatisticHelper.getInstance().getNetworkType());
        superPutParams(userIdKey, StatisticHelper.getInstance().getUserId());
        /** 统计SDK增加判断数据来源参数 **/
        superPutParams(KEY_APP_VERSION, StatisticHelper.getInstance().getAppVersion());
        superPutParams(KEY_AGENCY, StatisticHelper.getInstance().getAgency());
        // A non-empty SDK version marks the track as complete, so StatisticItem.addTrack does not
        // fill it in again.
        superPutParams(KEY_SDK_VERSION, "1.12.4");
    }

    /**
     * 异步提交
     */
    public void asyncCommit() {
        // Only enqueues the track; storing and uploading happen on the helper's worker thread.
        StatisticHelper.getInstance().submitTrack(this);
    }

    /**
     * 检查key是否有效
     *
     * @param key 参数key
     * @return key是否有效
     */
    public boolean checkKey(String key) {
        // A reserved key is rejected with an error log, and the caller's parameter is dropped.
        if (TextUtils.equals(key, eventIdKey)
                || TextUtils.equals(key, trackingTypeKey)
                || TextUtils.equals(key, sessionIdKey)
                || TextUtils.equals(key, KEY_SUPPLEMENT_MANUALLY)
                || TextUtils.equals(key, userIdKey)
                || TextUtils.equals(key, cityKey)
                || TextUtils.equals(key, locationKey)
                || TextUtils.equals(key, ssidKey)
                || TextUtils.equals(key, pageKey)
                || TextUtils.equals(key, pageIdKey)
                || TextUtils.equals(key, pageTypeKey)
                || TextUtils.equals(key, timestampKey)
                || TextUtils.equals(key, netWork)
                || TextUtils.equals(key, line)
                || TextUtils.equals(key, KEY_SDK_VERSION)
                || TextUtils.equals(key, KEY_APP_VERSION)
                || TextUtils.equals(key, KEY_AGENCY)
                ) {
            // The key is logged and false is returned, so putParams stores nothing for it.
            Log.e(TAG, key + " 是内置统计key，不能使用,统计参数添加失败");
            return false;
        }
        return true;
    }

    /**
     * 已废弃，等同于asyncCommit
     */
    @Deprecated
    public void commit() {
        asyncCommit();
    }

    /**
     * 事件ID
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * Null until the track has been written to the database.
     */
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取完整的统计数据
     */
    public JSONObject getTrace() {
        // The loop reads keys from the live map, so values put while it runs may or may not appear
        // in the result.
        final Map<String, String> map = params;
        final Iterator<String> ite = map.keySet().iterator();
        while (ite.hasNext()) {
            final String location = ite.next();
            final String value = map.get(location);
            try {
                // An entry in params replaces a JSON field of the same name, for example an
                // eventid given through setEventId.
                jsonObject.put(location, value);
            } catch (JSONException e) {
                StatisticHelper.getInstance().errorLog(String.format("getTrace error:%s", Log.getStackTraceString(e)));
            }
        }
        // Returns the same internal object each time, not a copy, and each call merges the map
        // into it again.
        return jsonObject;
    }

    /**
     * 判断统计数据是否为页面统计
     */
    public boolean isPageStatisticTrack() {
        // True only when the event id equals "0"; a track built with the page constructor has a
        // null id, so the result is false for it.
        return TextUtils.equals(getEventId(), pageLoadEventId);
    }

    /**
     * 添加统计参数。比如用户Id，用户手机号等
     */
    public StatisticTrack putParams(String key, String value) {
        // Empty keys and values are skipped without a log; checkKey runs and logs only when both
        // are non-empty, for example ("page", "home") is rejected.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && checkKey(key)) {
            params.put(key, value);
        }
        return this;
    }

    StatisticTrack setCityDomain(String domain) {
        superPutParams(cityKey, domain);
        return this;
    }

    public StatisticTrack setEventId(String eventId) {
        superPutParams(eventIdKey, eventId);
        return this;
    }

    StatisticTrack setLocation(String lat, String lng) {
        // Joined as "lat,lng", for example "31.2,121.5"; a null argument becomes the text "null".
        superPutParams(locationKey, lat + "," + lng);
        return this;
    }

    public StatisticTrack setPage(String page) {
        superPutParams(pageKey, page);
        return this;
    }

    public StatisticTrack setPageId(Object object) {
        // Stores the object's hash code as a string; a null object throws NullPointerException.
        superPutParams(pageIdKey, "" + object.hashCode());
        return this;
    }

    public StatisticTrack setPageType(PageTypeProvider pageType) {
        // Unlike the constructor, a null provider here throws NullPointerException.
        superPutParams(pageTypeKey, pageType.getPageType());
        return this;
    }

    StatisticTrack setSessionId(String sessionId) {
        superPutParams(sessionIdKey, sessionId);
        return this;
    }

    StatisticTrack setUserId(String userId) {
        superPutParams(userIdKey, userId);
        return this;
    }

    @Deprecated
    StatisticTrack setWifiSSID(String ssid) {
        superPutParams(ssidKey, ssid);
        return this;
    }

    /**
     * Bypasses the reserved-key check that putParams applies, while still skipping null or empty
     * keys and values.
     */
    StatisticTrack superPutParams(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
        return this;
    }

    /**
     * 自定义页面标识类,如果pageType是一个对象，可自定义页面的标识的获取方法
     */
    public interface PageTypeProvider {
        /**
         * Returns the page identifier that is stored under the page type key.
         */
        String getPageType();
    }

    /**
     * Tracking types, each written into the JSON by its lowercase name.
     */
    public enum StatisticTrackType {
        CLICK("click"), // 点击
        SHOW("show"), // 显示
        SUBMIT("submit"), // 提交
        PAGE_LOAD("pageload"),// 加载
        INPUT("input"), //输入
        STARTUP("startup"),//启动事件
        ACTIVATE("activate"),//激活事件
        MONITOR("monitor"),//系统监控事件
        BESEEN("beseen"),//可见事件
        TIMEONPAGE("timeonpage");//当前页时间事件

        private String name;

        StatisticTrackType(String name) {
            this.name = name;
        }

        /**
         * Matches on the JSON name, for example "pageload", not on the constant name; an unknown
         * or null name returns null.
         */
        public static StatisticTrackType getStatisticTrackType(String typeName) {
            for (StatisticTrackType type : StatisticTrackType.values()) {
                if (TextUtils.equals(type.getName(), typeName)) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Returns the ten names in declaration order, starting with "click".
         */
        public static List<String> getTrackTypesList() {
            List<String> list = new ArrayList<>();
            StatisticTrackType[] typeArray = StatisticTrackType.values();
            if (typeArray != null && typeArray.length != 0) {
                for (StatisticTrackType type : typeArray) {
                    list.add(type.getName());
                }
            }
            return list;
        }

        public String getName() {
            return name;
        }
    }

}
