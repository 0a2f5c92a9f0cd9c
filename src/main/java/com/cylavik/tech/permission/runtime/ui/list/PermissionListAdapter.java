/*
 * Feeds the permission list's RecyclerView from one list of PermissionListItem rows, each carrying
 * a view type, a code and a data object. The constructor maps four types to layouts and registers
 * the clickable child view ids. onCreateViewHolder inflates by type and attaches click listeners;
 * each listener resolves the holder's current position, drops double clicks through ClickThrottle
 * and forwards to the activity's listeners. onBindViewHolder casts each row's data by type, so the
 * data class must match the type the row was created with. Listeners must be set before holders
 * are created, because setClickListeners reads them only at creation.
 */
package com.cylavik.tech.permission.runtime.ui.list;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionCommonItem;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionGroupItem;
import com.cylavik.tech.permission.runtime.ui.list.model.PermissionSwitchItem;

import app.ui.listener.OnItemChildClickListener;
import app.ui.listener.OnItemClickListener;

import permission.PermissionRequester;

import item.PermissionListItem;

import permission.sdk.ClickThrottle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionListAdapter extends RecyclerView.Adapter<PermissionViewHolder> {
    /**
     * Type values are stored in PermissionListItem.type and returned directly as RecyclerView view
     * types.
     */
    public final static int TYPE_HEADER = 1;
    /**
     * 系统权限
     */
    public final static int TYPE_PERMISSION_GROUP = 2;
    /**
     * 静默推送开关
     */
    public final static int TYPE_PUSH_SWITCH = 3;
    /**
     * 通用条目
     */
    public final static int TYPE_COMMON_WITH_STATUS = 4;

    /**
     * List order is display order; prependItems and appendItems are the mutators shown here.
     */
    protected final List<PermissionListItem> items = new ArrayList<>();
    /**
     * Maps view type to layout id; filled once in the constructor.
     */
    private final SparseIntArray layoutIds = new SparseIntArray();
    /**
     * LinkedHashSet keeps registration order and ignores an id registered twice.
     */
    private final Set<Integer> childClickableIds = new LinkedHashSet<>();

    private OnItemClickListener mItemClickListener;
    private OnItemChildClickListener mItemChildClickListener;

    public PermissionListAdapter() {
        registerLayout(TYPE_HEADER, R.layout.permissionsdk_item_header);
        registerLayout(TYPE_PERMISSION_GROUP, R.layout.permissionsdk_item_permission_group);
        registerLayout(TYPE_PUSH_SWITCH, R.layout.permissionsdk_item_switch);
        registerLayout(TYPE_COMMON_WITH_STATUS, R.layout.permissionsdk_item_common);

        addChildClickableIds(R.id.permissionSwitchStatusIv, R.id.permissionStatusTv,
                R.id.permissionSwitchEnterDetailTv, R.id.permissionEnterDetailTv, R.id.permissionCommonStatusTV);
    }

    private Set<Integer> getChildClickableIds() {
        return childClickableIds;
    }

    private void registerLayout(int type, int layout) {
        layoutIds.put(type, layout);
    }

    /**
     * 注册可点击的子 View id
     */
    public void addChildClickableIds(int... ids) {
        for (int id : ids) {
            childClickableIds.add(id);
        }
    }

    protected void prependItems(List<PermissionListItem> items) {
        if (items != null && !items.isEmpty()) {
            // Inserts the batch at index 0 and keeps its order: [A, B] plus [X, Y] gives [X, Y, A,
            // B]. Every existing position shifts, so the whole list is refreshed.
            this.items.addAll(0, items);
            notifyDataSetChanged();
        }
    }

    protected void appendItems(List<PermissionListItem> items) {
        if (items != null && !items.isEmpty()) {
            // The old size is the first inserted position: with 3 rows and 2 new ones the range
            // notified is (3, 2).
            int position = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(position, items.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unregistered view type falls back to the header layout instead of failing.
        int layoutId = layoutIds.indexOfKey(viewType) < 0 ? R.layout.permissionsdk_item_header : layoutIds.get(viewType);
        final PermissionViewHolder holder = new PermissionViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(layoutId, parent, false));
        setClickListeners(holder);
        return holder;
    }

    protected void setClickListeners(final PermissionViewHolder holder) {
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or the data
                    // refreshed; such clicks are ignored.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is read when the click happens, not when the holder was bound,
                    // so it stays correct after rows are prepended.
                    if (!ClickThrottle.getInstance().isDoubleClick()) {
                        dispatchItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
        if (mItemChildClickListener == null) {
            return;
        }

        // Each registered id is looked up in every holder; ids missing from a layout are skipped,
        // so one set serves all four layouts.
        for (final Integer id : getChildClickableIds()) {
            View view = holder.findViewById(id);
            if (view == null) {
                continue;
            }

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (!ClickThrottle.getInstance().isDoubleClick()) {
                        dispatchItemChildClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    public Object getItem(int position) {
        PermissionListItem item = items.get(position);
        // Returns the row's data object, or null for a null row.
        return item == null ? null : item.data;
    }

    public String getCode(int position) {
        PermissionListItem item = items.get(position);
        // "unknown" is returned only for a null row; a row with a null code returns null.
        return item == null ? "unknown" : item.code;
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                holder.setText(R.id.headerTitleTv, String.valueOf(items.get(position).data));
                break;
            case TYPE_PERMISSION_GROUP:
                PermissionGroupItem item = (PermissionGroupItem) items.get(position).data;
                holder.setText(R.id.permissionTitleTv, item.title);
                holder.setText(R.id.permissionSubTitleTv, item.subTitle);
                // Granted rows show the granted string in grey; other rows show the "invoked"
                // string in the theme color.
                holder.setText(R.id.permissionStatusTv, holder.getString(item.status ? R.string.permission_page_granted : R.string.permission_page_invoked));
                holder.setTextColor(R.id.permissionStatusTv, holder.getColor(item.status ? R.color.permission_text_grey2 : PermissionRequester.getThemeColorRes()));
                break;
            case TYPE_PUSH_SWITCH:
                bindSwitchItem(holder, position);
                break;
            case TYPE_COMMON_WITH_STATUS:
                // getItem returns the row's data object, which must be a PermissionCommonItem for
                // this type.
                PermissionCommonItem commonItem = (PermissionCommonItem) getItem(position);
                holder.setText(R.id.permissionCommonTitleTv, commonItem.title);
                holder.setText(R.id.permissionCommonStatusTV, commonItem.subTitle);
                holder.setTextColor(R.id.permissionCommonStatusTV, holder.getColor(PermissionRequester.getThemeColorRes()));
                break;
        }
    }

    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position, List<Object> payloads) {
        // The base implementation delegates to the two-argument bind, so the full bind always
        // runs; switch rows are then bound again when payloads is non-null.
        super.onBindViewHolder(holder, position, payloads);

        if (getItemViewType(position) == TYPE_PUSH_SWITCH
                && payloads != null) {
            // 刷新静默开关
            bindSwitchItem(holder, position);
        }
    }

    private void bindSwitchItem(PermissionViewHolder holder, int position) {
        PermissionSwitchItem item = (PermissionSwitchItem) items.get(position).data;
        holder.setText(R.id.permissionSwitchTitleTv, item.title);
        holder.setText(R.id.permissionSwitchSubTitleTv, item.subTitle);
        holder.setVisible(R.id.permissionSwitchEnterDetailTv, item.hasDetail);

        // Chooses the on or off vector and tints only the on state with the theme color; if the
        // drawable cannot be created, the image is left unchanged.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(holder.getContext().getResources(), item.selected ? R.drawable.permission_vector_switch_on : R.drawable.permission_vector_switch_off, null);
        if (drawable != null) {
            if (item.selected) {
                drawable.setTint(holder.getColor(PermissionRequester.getThemeColorRes()));
            }
            holder.setImageDrawable(R.id.permissionSwitchStatusIv, drawable);
        }
    }

    /**
     * Reached only when the listener was set before the holder was created, since the click
     * handler is attached only then.
     */
    private void dispatchItemClick(View view, final int position) {
        mItemClickListener.onItemClick(this, view, position);
    }

    private void dispatchItemChildClick(View view, final int position) {
        mItemChildClickListener.onItemChildClick(this, view, position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mItemChildClickListener = listener;
    }
}
