/*
 * Permission request host backed by a FragmentActivity. Context and host are the activity itself,
 * and activity launches and rationale checks go straight to the activity's own methods.
 */
package app.permission.request;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class ActivityRequestHost extends PermissionRequestHost {

    private final FragmentActivity activity;

    public ActivityRequestHost(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        // The activity serves as both the context and the host object.
        return activity;
    }

    @Override
    public Object getHost() {
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
