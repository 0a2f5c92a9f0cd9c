package permission.callback;

import com.cylavik.tech.permission.runtime.PermissionModel;

import java.util.List;

/**
 * What the waiter reports back once the user has answered the rationale dialog.
 */
public interface RequestCallback {
    void onDenied(List<PermissionModel> permissions);

    void showSettingsGuide(List<PermissionModel> permissions);
}
