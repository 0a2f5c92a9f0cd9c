package permission.state;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stats.permission.PermissionTrack;

/**
 * The outcome of one asked permission: state is granted or denied, status tells how the request
 * ended (user-direct, setting-guide).
 */
public class PermissionState {

    public final String name;
    public final String rationale;
    public String status = "no-request";
    public String state;

    private PermissionState(String name, String rationale) {
        this.name = name;
        this.rationale = rationale;
    }

    public static PermissionState of(String name, String rationale) {
        return new PermissionState(name, rationale);
    }

    public static String stateOf(boolean granted) {
        return granted ? "granted" : "denied";
    }

    /**
     * Commits one PermissionTrack per state. A state the request left unset keeps the track's
     * defaults (granted, no-request).
     */
    public static void saveStates(Context context, List<PermissionState> states) {
        List<PermissionTrack> tracks = new ArrayList<>();
        for (PermissionState s : states) {
            PermissionTrack track = PermissionTrack.create(s.name, s.rationale);
            if (s.state != null) {
                track.result = s.state;
            }
            track.userBehavior = s.status;
            tracks.add(track);
        }
        PermissionTrack.commit(context, tracks);
    }
}
