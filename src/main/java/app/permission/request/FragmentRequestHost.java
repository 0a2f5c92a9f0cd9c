/*
 * Permission request host backed by a Fragment. The fragment is the host and handles activity
 * launches and rationale checks, while the context is its activity.
 */
package app.permission.request;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class FragmentRequestHost extends PermissionRequestHost {

    private final Fragment fragment;

    public FragmentRequestHost(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Context getContext() {
        // getActivity can return null while the fragment is not attached, so callers then get no
        // context.
        return fragment.getActivity();
    }

    @Override
    public Object getHost() {
        return fragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldShowRationale(String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
