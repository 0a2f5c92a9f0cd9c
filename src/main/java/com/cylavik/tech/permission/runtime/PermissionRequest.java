/*
 * Runs the request flow on top of BasePermissionRequest. When PermissionSdk is available,
 * setCallbacks finds the pending permissions not yet granted and either reports success at once or
 * asks for the rest. If isAllGranted holds, a request-code-1 task is queued, and on its result
 * CheckPermissionTask rechecks each name and reports through notifyGranted or notifyDenied;
 * otherwise the waiter takes over, with this object as its callback. showSettingsGuide queues a
 * request-code-2 task, then rechecks every pending permission and reports with status
 * "setting-guide".
 */
package com.cylavik.tech.permission.runtime;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.permission.request.PermissionRequestHost;
import permission.callback.BaseAsyncTask;
import permission.callback.DeniedCallback;
import permission.callback.GrantedCallback;
import permission.PermissionRequester;
import permission.callback.RequestCallback;
import permission.task.PermissionTask;
import permission.task.PermissionTaskManager;
import permission.waiter.PermissionWaiterImpl;
import permission.sdk.PermissionPrefs;
import permission.sdk.PermissionSdk;

public class PermissionRequest extends BasePermissionRequest implements RequestCallback {

    public PermissionRequest(PermissionRequestHost request) {
        super(request);
    }

    @Override
    public void onDenied(List<PermissionModel> permissions) {
        notifyDenied(permissions);
    }

    @Override
    public void showSettingsGuide(final List<PermissionModel> permissions) {
        PermissionTaskManager
                .getInstance()
                .enqueue(new PermissionTask.Builder()
                        .setHost(this.request)
                        .setRequestCode(2)
                        .setFragment(fragmentProvider == null ? null : fragmentProvider.get())
                        .setCallback(new PermissionTask.Callback() {
                            @Override
                            public void onResult() {
                                // Rechecks all pending permissions, not just those denied earlier,
                                // so permissions granted in settings count and the granted
                                // callback receives the whole pending list.
                                final List<PermissionModel> denied = filterNotGranted(settingsChecker, request, pendingPermissions);
                                // Set before notifying, because notifyGranted and notifyDenied
                                // copy requestStatus into each updated state.
                                requestStatus = "setting-guide";
                                if (denied.isEmpty()) {
                                    notifyGranted(pendingPermissions);
                                } else {
                                    notifyDenied(denied);
                                }
                            }
                        })
                        .build());
    }

    @Override
    public void setCallbacks(GrantedCallback<List<PermissionModel>> allGrantedCallback,
                             DeniedCallback<List<PermissionModel>> deniedCallback) {
        super.setCallbacks(allGrantedCallback, deniedCallback);
        // Without the SDK no check is made and no callback fires, and the states created by
        // super.setCallbacks are not saved.
        if (!PermissionSdk.isAvailable(request.getContext())) {
            return;
        }
        // Kept in the field because isAllGranted reads this field, not the list passed to
        // requestPermissions.
        deniedPermissions = filterNotGranted(settingsChecker, request, pendingPermissions);
        if (deniedPermissions.isEmpty()) {
            // Nothing needs asking, so the granted callback runs before setCallbacks returns.
            notifyGranted(pendingPermissions);
        } else {
            requestPermissions(deniedPermissions);
        }
    }

    public void requestPermissions(final List<PermissionModel> permissions) {
        this.requestStatus = "user-direct";
        if (isAllGranted()) {
            resultWaiter.markRequested(this.request.getContext(), permissions);
            PermissionTaskManager
                    .getInstance()
                    .enqueue(new PermissionTask.Builder()
                            .setHost(this.request)
                            .setRequestCode(1)
                            .setPermissions(permissions)
                            .setFragment(fragmentProvider == null ? null : fragmentProvider.get())
                            .setCallback(new PermissionTask.Callback() {
                                @Override
                                public void onResult() {
                                    // The cast relies on resultWaiter being created as a
                                    // PermissionWaiterImpl in the base class.
                                    new CheckPermissionTask(PermissionRequest.this, request, permissions, (PermissionWaiterImpl) resultWaiter).execute();
                                }
                            })
                            .build());
        } else {
            // This object goes in as the RequestCallback, whose onDenied and showSettingsGuide are
            // implemented above.
            resultWaiter.startWaiting(this.request, permissions, this, rationaleClickListener);
        }
    }

    /**
     * Returns false as soon as one denied permission is both in the manifest record and not
     * permanently denied; otherwise, including for an empty list, it returns true. For example, a
     * single declared, not permanently denied permission sends requestPermissions to the waiter.
     */
    private boolean isAllGranted() {
        for (PermissionModel permission : deniedPermissions) {
            final boolean isDeclaredInManifest = isDeclaredInManifest(request.getContext(), permission.name);
            final boolean isPermanentlyDenied = PermissionRequester.isPermanentlyDenied(this.request, permission.name);
            if (isDeclaredInManifest && !isPermanentlyDenied) {
                return false;
            }
        }
        return true;
    }

    private static class CheckPermissionTask extends BaseAsyncTask<List<String>> {

        /**
         * Names are kept for the string checks in doInBackground, while the models let
         * onPostExecute map denied names back to the original PermissionModel objects.
         */
        private final List<String> permissionNames = new ArrayList<>();
        private final List<PermissionModel> permissionModels = new ArrayList<>();
        private final PermissionRequestHost request;
        private final PermissionRequest requester;
        private final PermissionWaiterImpl waiter;

        public CheckPermissionTask(PermissionRequest requester, PermissionRequestHost request,
                                   List<PermissionModel> permissions, PermissionWaiterImpl waiter) {
            this.requester = requester;
            this.request = request;
            permissionModels.addAll(permissions);
            for (PermissionModel permission : permissions) {
                permissionNames.add(permission.name);
            }
            this.waiter = waiter;
        }

        @Override
        protected List<String> doInBackground(Void... aVoid) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissionNames) {
                // Each name is checked with the shared static checker, and afterwards every asked
                // name is saved as requested, whether granted or not.
                if (!settingsChecker.isGranted(request.getContext(), permission)) {
                    deniedPermissions.add(permission);
                }
            }
            PermissionPrefs.saveRequestedPermissions(request.getContext(), permissionNames);
            return deniedPermissions;
        }

        @Override
        protected void onPostExecute(List<String> deniedPermissions) {
            waiter.finish();
            if (deniedPermissions.isEmpty()) {
                requester.notifyGranted(permissionModels);
            } else {
                final List<PermissionModel> permissions = new ArrayList<>();
                for (String denied : deniedPermissions) {
                    // Empty names are skipped, each denied name maps to the first model with that
                    // name, and names with no matching model are dropped.
                    if (TextUtils.isEmpty(denied)) {
                        continue;
                    }
                    for (PermissionModel permission : permissionModels) {
                        if (denied.equals(permission.name)) {
                            permissions.add(permission);
                            break;
                        }
                    }
                }
                requester.notifyDenied(permissions);
            }
        }
    }
}
