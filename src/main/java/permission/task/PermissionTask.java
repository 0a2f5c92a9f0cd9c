/*
 * Holds one permission step for PermissionTaskManager. The builder gathers the host, request code,
 * permissions, fragment and callback. start then launches either the system request or the
 * settings page through the fragment, so the result arrives in PermissionFragment. The manager
 * matches that result against requestCode and then runs the callback.
 */
package permission.task;

import com.cylavik.tech.permission.runtime.PermissionModel;

import java.util.ArrayList;
import java.util.List;

import app.permission.request.PermissionRequestHost;
import permission.PermissionRequester;

/**
 * Request code 1 asks the system for the permissions; 2 opens the app's settings page. Either way
 * the callback runs when the fragment gets the answer back.
 */
public class PermissionTask {

    /**
     * Package-private so that PermissionTaskManager can match answers by requestCode, run the
     * callback and compare the fragment.
     */
    final int requestCode;
    final Callback callback;
    private final PermissionRequestHost host;
    private final List<PermissionModel> permissions;
    final PermissionFragment fragment;

    private PermissionTask(Builder builder) {
        requestCode = builder.requestCode;
        callback = builder.callback;
        host = builder.host;
        permissions = builder.permissions;
        fragment = builder.fragment;
    }

    /**
     * Returns false when there is no fragment to take the answer; the task is then over at once.
     */
    boolean start() {
        // When start returns false, the manager completes the task itself, so the callback still
        // runs once.
        if (fragment == null) {
            return false;
        }
        // Any other code, including the builder's default of 0, takes the system request branch.
        if (requestCode == 2) {
            fragment.startActivityForResult(PermissionRequester.appSettingsIntent(host.getContext()), requestCode);
        } else {
            // The system call takes plain names, so the models are reduced to their name fields in
            // list order.
            String[] names = new String[permissions.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = permissions.get(i).name;
            }
            fragment.requestPermissions(names, requestCode);
        }
        return true;
    }

    public interface Callback {
        void onResult();
    }

    public static class Builder {
        private PermissionRequestHost host;
        private int requestCode;
        /**
         * Starts as an empty list, so a builder that never sets permissions still builds a task
         * with a list. setPermissions replaces this list with the one passed in.
         */
        private List<PermissionModel> permissions = new ArrayList<>();
        private PermissionFragment fragment;
        private Callback callback;

        public Builder setHost(PermissionRequestHost host) {
            this.host = host;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setPermissions(List<PermissionModel> permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setFragment(PermissionFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionTask build() {
            return new PermissionTask(this);
        }
    }
}
