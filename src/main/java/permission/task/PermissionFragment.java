/*
 * Forwards permission answers and returns from the settings page to PermissionTaskManager by
 * request code. It also tells the manager when the fragment is destroyed.
 */
package permission.task;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Headless fragment that asks the system and takes the answers back to the running task.
 */
public class PermissionFragment extends Fragment {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionTaskManager.getInstance().onResult(requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a task whose fragment died would stay running and block every queued task
        // behind it.
        PermissionTaskManager.getInstance().onFragmentDestroyed(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionTaskManager.getInstance().onResult(requestCode);
    }
}
