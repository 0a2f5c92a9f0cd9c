package permission.waiter;

import android.content.Context;
import android.view.View;

import app.permission.request.PermissionRequestHost;
import permission.callback.RequestCallback;

public interface PermissionWaiter<T> {

    /**
     * Called as the system request goes out.
     */
    void markRequested(Context context, T permissions);

    /**
     * Shows the rationale for permissions the user has refused before and waits for the answer.
     */
    void startWaiting(PermissionRequestHost host, T permissions, RequestCallback callback, View.OnClickListener rationaleClickListener);
}
