/*
 * Callback given the permission list adapter, the clicked view and its position.
 */
package app.ui.listener;

import android.view.View;

import com.cylavik.tech.permission.runtime.ui.list.PermissionListAdapter;

public interface OnItemClickListener {
    void onItemClick(PermissionListAdapter adapter, View view, int position);
}
