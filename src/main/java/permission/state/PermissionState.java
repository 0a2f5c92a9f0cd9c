package permission.state;

import android.content.Context;

import java.util.List;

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

    public static void saveStates(Context context, List<PermissionState> states) {
    }
}
