/*
 * Abstract base for the object a permission request runs against; subclasses supply context, host,
 * activity launches and rationale checks. It also finds or adds the headless PermissionFragment
 * tagged PermissionRequester.FRAGMENT_TAG in a FragmentManager, and lazyFragment defers that
 * lookup until first use.
 */
package app.permission.request;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import permission.PermissionRequester;
import permission.task.PermissionFragment;

public abstract class PermissionRequestHost {

    protected PermissionFragment findFragment(FragmentManager fm) {
        return (PermissionFragment) fm.findFragmentByTag(PermissionRequester.FRAGMENT_TAG);
    }

    protected PermissionFragment getOrAddFragment(FragmentManager fm) {
        PermissionFragment fragment = findFragment(fm);
        boolean needsAdd = fragment == null;
        // commitNowAllowingStateLoss adds the fragment synchronously, so a later findFragment sees
        // it and no duplicate is added; it also runs after state is saved.
        if (needsAdd) {
            fragment = new PermissionFragment();
            fm.beginTransaction()
                .add(fragment, PermissionRequester.FRAGMENT_TAG)
                .commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public Provider<PermissionFragment> lazyFragment(final FragmentManager fm) {
        return new Provider<PermissionFragment>() {

            private PermissionFragment fragment;

            @Override
            public synchronized PermissionFragment get() {
                if (fragment == null) {
                    fragment = getOrAddFragment(fm);
                }
                return fragment;
            }
        };
    }

    public interface Provider<V> {
        V get();
    }

    public abstract boolean shouldShowRationale(String permission);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract Object getHost();

    public abstract Context getContext();
}
