/*
 * Holds the shared state and bookkeeping for one runtime-permission request. Permissions are
 * collected with withPermissions, and setCallbacks then collapses equal entries, drops those the
 * running Android version lacks, and creates one PermissionState per remaining permission.
 * Subclasses do the asking and report through notifyGranted and notifyDenied, which stamp matching
 * states with the current requestStatus and a granted flag, save the whole state list and call the
 * caller's callbacks. A fragment provider exists only for FragmentActivity or Fragment hosts when
 * PermissionSdk is available, so it may be null.
 */
package com.cylavik.tech.permission.runtime;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.permission.request.PermissionRequestHost;
import permission.callback.DeniedCallback;
import permission.callback.GrantedCallback;
import permission.task.PermissionFragment;
import permission.checker.PermissionChecker;
import permission.checker.PermissionCheckerImpl;
import permission.waiter.PermissionWaiter;
import permission.waiter.PermissionWaiterImpl;
import permission.sdk.PermissionPrefs;
import permission.sdk.PermissionSdk;
import permission.state.PermissionState;

abstract class BasePermissionRequest implements PermissionRequestBuilder, PermissionSource {

    protected final PermissionRequestHost request;
    /**
     * Stays null when the host is neither a FragmentActivity nor a Fragment, or when PermissionSdk
     * is unavailable; callers test for null before calling get().
     */
    PermissionRequestHost.Provider<PermissionFragment> fragmentProvider;

    protected View.OnClickListener rationaleClickListener;

    /**
     * setCallbacks replaces this list with its filtered copy, so permissions added afterwards
     * through withPermissions get no PermissionState.
     */
    protected List<PermissionModel> pendingPermissions = new ArrayList<>();
    protected List<PermissionModel> deniedPermissions = new ArrayList<>();
    /**
     * Filled in setCallbacks with one entry per filtered pending permission; updateStates finds
     * entries by name, and saveStates persists the whole list.
     */
    protected final List<PermissionState> permissionStates = new ArrayList<>();
    protected final PermissionWaiter<List<PermissionModel>> resultWaiter = new PermissionWaiterImpl();
    protected static final PermissionChecker settingsChecker = new PermissionCheckerImpl();
    /**
     * Copied into each updated state's status, so subclasses set it before notifying, as with
     * "user-direct" or "setting-guide".
     */
    protected String requestStatus = "no-request";

    private GrantedCallback<List<PermissionModel>> allGrantedCallback;
    private DeniedCallback<List<PermissionModel>> deniedCallback;

    BasePermissionRequest(PermissionRequestHost request) {
        this.request = request;
        final Object host = request.getHost();
        FragmentManager fragmentManager = null;
        if (host instanceof FragmentActivity) {
            if (PermissionSdk.isAvailable(request.getContext())) {
                fragmentManager = ((FragmentActivity) host).getSupportFragmentManager();
            }
        } else if (host instanceof Fragment) {
            if (PermissionSdk.isAvailable(request.getContext())) {
                // For a Fragment host the child manager is used, which ties its fragments to that
                // fragment's lifecycle rather than the activity's.
                fragmentManager = ((Fragment) host).getChildFragmentManager();
            }
        }
        if (fragmentManager != null) {
            fragmentProvider = request.lazyFragment(fragmentManager);
        }
    }

    private static List<PermissionModel> filterRequestable(List<PermissionModel> permissions) {
        // The HashSet collapses entries equal under PermissionModel's equals, and the new list
        // follows the set's iteration order, not the caller's order.
        Set<PermissionModel> s = new HashSet<>(permissions);
        List<PermissionModel> list = new ArrayList<>(s);
        // Below API 26 the phone-number and answer-call permissions are removed, and below API 29
        // activity recognition and background location are. For example, on API 28 a request for
        // ACTIVITY_RECOGNITION and CAMERA leaves only CAMERA.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Iterator<PermissionModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                PermissionModel ps = iterator.next();
                if (Manifest.permission.READ_PHONE_NUMBERS.equals(ps.name) || Manifest.permission.ANSWER_PHONE_CALLS.equals(ps.name)) {
                    // Removing through the iterator is required here; calling list.remove inside
                    // the loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Iterator<PermissionModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                PermissionModel ps = iterator.next();
                if (Manifest.permission.ACTIVITY_RECOGNITION.equals(ps.name) || Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(ps.name)) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    public static List<PermissionModel> filterNotGranted(PermissionChecker checker, final PermissionRequestHost request, List<PermissionModel> permissions) {
        // Keeps the input order; an empty result means every given permission is granted, which
        // callers treat as success.
        List<PermissionModel> result = new ArrayList<>(1);
        for (PermissionModel permission : permissions) {
            if (!checker.isGranted(request.getContext(), permission.name)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * For each permission, only the first state with the same name is updated, because of the
     * break; permissions without a matching state are ignored. The cost is permissions times
     * states.
     */
    private void updateStates(List<PermissionModel> permissions, String status, boolean granted) {
        for (int i = 0; i < permissions.size(); i++) {
            for (int j = 0; j < permissionStates.size(); j++) {
                PermissionState state = permissionStates.get(j);
                if (state.name.equals(permissions.get(i).name)) {
                    state.status = status;
                    state.state = PermissionState.stateOf(granted);
                    break;
                }
            }
        }
    }

    @Override
    public PermissionRequestBuilder withPermissions(PermissionModel... permissions) {
        pendingPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    @Override
    public void setCallbacks(GrantedCallback<List<PermissionModel>> allGrantedCallback,
                             DeniedCallback<List<PermissionModel>> deniedCallback) {
        this.allGrantedCallback = allGrantedCallback;
        this.deniedCallback = deniedCallback;
        // Filtering and state creation happen only here, so withPermissions must be called before
        // setCallbacks.
        pendingPermissions = filterRequestable(pendingPermissions);
        for (int i = 0; i < pendingPermissions.size(); i++) {
            permissionStates.add(PermissionState.of(pendingPermissions.get(i).name, pendingPermissions.get(i).rationale));
        }
    }

    final void notifyDenied(List<PermissionModel> permissions) {
        // States are updated and saved before the callback runs.
        updateStates(permissions, requestStatus, false);
        PermissionState.saveStates(request.getContext(), permissionStates);
        if (deniedCallback != null) {
            // A copy, so pendingPermissions keeps every asked permission for the settings recheck.
            List<PermissionModel> allDenied = new ArrayList<>(pendingPermissions);
            // The first list holds the asked permissions outside the denied list; for example,
            // pending [A, B, C] with denied [B] passes [A, C] and [B].
            allDenied.removeAll(permissions);
            deniedCallback.onDenied(allDenied, permissions);
        }
    }

    /**
     * Only the list passed in reaches the granted callback, which is not necessarily every pending
     * permission.
     */
    final void notifyGranted(List<PermissionModel> permissions) {
        updateStates(permissions, requestStatus, true);
        PermissionState.saveStates(request.getContext(), permissionStates);
        if (allGrantedCallback != null) {
            allGrantedCallback.onGranted(permissions);
        }
    }

    /**
     * Returns true as soon as any given name appears in the permissions recorded by
     * PermissionPrefs, and false when none do or no names are passed.
     */
    protected boolean isDeclaredInManifest(Context context, String... permission) {
        final Set<String> manifestPermissions = PermissionPrefs.getRequestedPermissions(context);
        for (String perm : permission) {
            if (!manifestPermissions.contains(perm)) {
                continue;
            }
            return true;
        }
        return false;
    }
}
