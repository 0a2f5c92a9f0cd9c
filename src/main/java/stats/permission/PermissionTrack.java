/*
 * Builds permission analytics records and sends each one as a separate monitor event through
 * StatisticTrack. The track helpers fill the public fields for a request result or a settings-page
 * action and commit a single record, while create only returns a record for the caller to commit.
 * commit stamps every record of a batch with the same context identity, context class name,
 * timestamp and session id from PermissionRequester. It drops the whole batch when there is no
 * session id, and each event is committed asynchronously.
 */
package stats.permission;

import android.content.Context;
import android.text.TextUtils;

import com.cylavik.statistic.StatisticTrack;
import com.cylavik.tech.permission.runtime.Permission;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionGroupItem;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionSwitchItem;

import permission.PermissionRequester;

import java.util.Collections;
import java.util.List;

public class PermissionTrack {

    /**
     * Every event built here reports its page type as permission.
     */
    private static final StatisticTrack.PageTypeProvider pageTypeProvider = new StatisticTrack.PageTypeProvider() {
        @Override
        public String getPageType() {
            return "permission";
        }
    };

    /**
     * True when PermissionRequester has no event id (null or empty); commit then sends nothing.
     */
    private static boolean hasNoSessionId() {
        return TextUtils.isEmpty(PermissionRequester.getEventId());
    }

    /**
     * 普通请求权限
     */
    public static PermissionTrack create(String code, String origin) {
        // Defaults record the permission as granted with user behaviour no-request; the caller may
        // overwrite fields before passing the record to commit.
        PermissionTrack track = new PermissionTrack();
        track.usage = "permission-request";
        track.permission = code;
        track.rationale = origin;
        track.result = "granted";
        track.userBehavior = "no-request";
        return track;
    }

    public static String resultOf(boolean granted) {
        return granted ? "granted" : "denied";
    }

    public static void commit(Context context, List<PermissionTrack> tracks) {
        // A null context, a null or empty list, or a missing session id drops the batch silently.
        if (context == null || tracks == null || tracks.isEmpty() || hasNoSessionId()) {
            return;
        }
        // Identity, class name and timestamp are computed once, so all records of one batch share
        // them.
        int identity = context.hashCode();
        String contextName = context.getClass().getName();
        String timestamp = String.valueOf(System.currentTimeMillis());

        StatisticTrack.StatisticTrackType type = StatisticTrack.StatisticTrackType.MONITOR;
        String sessionId = PermissionRequester.getEventId();
        StatisticTrack st;

        for (PermissionTrack track : tracks) {
            // A fresh StatisticTrack per record makes each record its own event.
            st = new StatisticTrack(type, pageTypeProvider, identity, contextName);
            st.setEventId(sessionId);
            // permission, usage and result are put unchecked and may be null, as trackDetailEnter
            // leaves permission and result unset.
            st.putParams("permission", track.permission);
            st.putParams("usage", track.usage);
            st.putParams("result", track.result);
            st.putParams("permissionTimestamp", timestamp);
            if (!TextUtils.isEmpty(track.userBehavior)) { // 避免这个为 null
                st.putParams("userBehavior", track.userBehavior);
            }
            // An empty rationale is left out of the event rather than sent.
            if (!TextUtils.isEmpty(track.rationale)) {
                st.putParams("rationale", track.rationale);
            }
            st.asyncCommit();
        }
    }

    public static void trackSwitch(Context context, PermissionSwitchItem item) {
        PermissionTrack track = new PermissionTrack();
        track.permission = item.code;
        // The result carries the switch state, e.g. switch-selected-true.
        track.result = "switch-selected-" + item.selected;
        track.usage = "permission-setting-switch";
        track.rationale = item.toString();
        commit(context, Collections.singletonList(track));
    }

    public static void trackNotificationResult(Context context, PermissionGroupItem item, boolean granted) {
        PermissionTrack track = new PermissionTrack();
        track.permission = "notification";
        track.result = resultOf(granted);
        track.usage = "permission-setting-notify-result";
        track.rationale = item.toString();
        commit(context, Collections.singletonList(track));
    }

    public static void trackRequestResult(Context context, PermissionGroupItem item, boolean granted) {
        PermissionTrack track = new PermissionTrack();
        // Reports the full group code derived from the item's group model rather than the item's
        // own code.
        track.permission = Permission.PermissionGroup.completeGroupCode(item.groupModel);
        track.result = resultOf(granted);
        track.usage = "permission-setting-request-result";
        track.rationale = item.toString();
        track.userBehavior = "setting-page";
        commit(context, Collections.singletonList(track));
    }

    public static void trackDetailEnter(Context context, String from) {
        // Only usage and rationale are set; userBehavior stays null and so commit omits it.
        PermissionTrack track = new PermissionTrack();
        track.usage = "permission-setting-enter-detail";
        track.rationale = from;
        commit(context, Collections.singletonList(track));
    }

    public static void trackSettingPageClick(Context context, PermissionGroupItem item) {
        PermissionTrack track = new PermissionTrack();
        // Notification items match case-insensitively and report their own code; otherwise a group
        // model yields the full group code; with neither, permission and usage stay null yet the
        // event is still committed.
        if ("notification".equalsIgnoreCase(item.code)) {
            track.permission = item.code;
            track.usage = "permission-setting-notify-click";
        } else if (item.groupModel != null) {
            track.permission = Permission.PermissionGroup.completeGroupCode(item.groupModel);
            track.usage = "permission-setting-request-click";
        }
        track.rationale = item.toString();
        track.userBehavior = "setting-page";
        commit(context, Collections.singletonList(track));
    }

    /**
     * Parameters of one event; empty rationale and userBehavior are omitted by commit.
     */
    public String permission;
    public String usage;
    public String result;
    public String rationale;
    public String userBehavior;

}
