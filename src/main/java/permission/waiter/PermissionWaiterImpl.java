/*
 * Shows a rationale dialog for refused permissions and turns the user's choice into a
 * RequestCallback call. The positive button runs the optional click listener and then asks for the
 * settings guide; the negative button reports denial. The class also keeps the list of permissions
 * marked as requested, which grows with each markRequested call until finish clears it.
 */
package permission.waiter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.PermissionModel;

import java.util.ArrayList;
import java.util.List;

import app.permission.request.PermissionRequestHost;
import permission.PermissionRequester;
import permission.callback.RequestCallback;
import permission.sdk.PermissionRationaleDialog;

/**
 * The rationale dialog's positive button leads to the settings guide, the negative one denies.
 */
public class PermissionWaiterImpl implements PermissionWaiter<List<PermissionModel>> {

    /**
     * The permissions of the system request that is out, until finish.
     */
    private final List<PermissionModel> requested = new ArrayList<>();

    @Override
    public void markRequested(Context context, List<PermissionModel> permissions) {
        // addAll does not check for duplicates, so marking the same model twice before finish
        // keeps both entries.
        requested.addAll(permissions);
    }

    public void finish() {
        requested.clear();
    }

    @Override
    public void startWaiting(PermissionRequestHost host, final List<PermissionModel> permissions,
                             final RequestCallback callback, final View.OnClickListener rationaleClickListener) {
        Context context = host.getContext();
        // The dialog needs an Activity. With any other context nothing is shown and the
        // permissions are reported as denied at once.
        if (!(context instanceof Activity)) {
            callback.onDenied(permissions);
            return;
        }
        // The positive button takes its color from PermissionRequester's theme color; the negative
        // button is given no color here.
        new PermissionRationaleDialog.Builder((Activity) context)
                .setTitle(context.getString(R.string.permissionsdk_rationale_title))
                .addModels(permissions)
                .setPositiveButton(context.getString(R.string.permissionsdk_go_settings),
                        ContextCompat.getColor(context, PermissionRequester.getThemeColorRes()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The caller's listener, when one is given, runs before the
                                // settings guide is requested.
                                if (rationaleClickListener != null) {
                                    rationaleClickListener.onClick(v);
                                }
                                callback.showSettingsGuide(permissions);
                            }
                        })
                .setNegativeButton(context.getString(R.string.permissionsdk_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDenied(permissions);
                    }
                })
                .show();
    }
}
