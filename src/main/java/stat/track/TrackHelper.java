/*
 * Statistics helpers. commitTrack builds a monitor-type MtiStatisticTrack keyed by the API name
 * and model, then commits it asynchronously. buildCommonParams assembles a map of shared device,
 * user, channel and app identifiers.
 */
package stat.track;

import android.os.Build;
import android.text.TextUtils;

import app.channel.ChannelStore;

import com.cylavik.android.sellcar.base.model.ChannelModel;
import com.cylavik.android.sellcar.base.track.MtiModel;
import com.cylavik.statistic.StatisticTrack;

import app.device.DeviceInfoManager;
import app.diagnostics.AppInitializer;

import java.util.HashMap;

import tech.cylavik.component.network.PhoneInfoHelper;

import login.UserInfo;
import login.UserSession;

public class TrackHelper {

    public static void commitTrack(StatisticTrack.PageTypeProvider pageTypeProvider,
                                   String api,
                                   MtiModel mtiModel) {
        new MtiStatisticTrack(
                StatisticTrack.StatisticTrackType.MONITOR, pageTypeProvider, 0, "")
                .withPageKey(api, mtiModel)
                .asyncCommit();
    }

    /**
     * 获取统一格式的公共参数
     */
    static HashMap<String, String> buildCommonParams() {
        // A fresh map is built on each call, so callers may change it without touching other
        // callers' copies.
        HashMap<String, String> headers = new HashMap<>(16);
        headers.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        // device_id and deviceId carry the same IMEI value under two key spellings.
        headers.put("device_id", PhoneInfoHelper.IMEI);
        headers.put("deviceId", PhoneInfoHelper.IMEI);
        headers.put("os", "Android");
        headers.put("app_channel", "sellcar");
        UserInfo userInfo = UserSession.loadUser();
        // With no loaded user, userId and newUserId are left out of the map rather than set to
        // empty.
        if (userInfo != null) {
            headers.put("userId", userInfo.userId);
            headers.put("newUserId", userInfo.newUserId);
        }
        ChannelModel channelModel = ChannelStore.ChannelManager.getChannel();
        if (channelModel != null) {
            headers.put("ca_n", channelModel.getCaN());
            headers.put("ca_s", channelModel.getCaS());
            // guid falls back to the IMEI when the channel's guid is null or empty; with no
            // channel at all, ca_n, ca_s and guid are all absent.
            headers.put("guid", TextUtils.isEmpty(channelModel.getGuid()) ? PhoneInfoHelper.IMEI : channelModel.getGuid());
        }
        headers.put("appid", String.valueOf(AppInitializer.APP_ID));
        headers.put("szlm-id", DeviceInfoManager.getInstance().getDeviceId());
        return headers;
    }

}
