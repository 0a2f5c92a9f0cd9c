/*
 * Callback given the permission list adapter, the clicked child view and the item position.
 */
package app.ui.listener;

import android.view.View;

import com.cylavik.tech.permission.runtime.ui.list.PermissionListAdapter;

public interface OnItemChildClickListener {
    void onItemChildClick(PermissionListAdapter adapter, View view, int position);
}
