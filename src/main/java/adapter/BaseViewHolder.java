/*
 * Inflates one row layout into a RecyclerView holder and sets text or visibility on child views
 * found by id in that row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one row inflated from a layout.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, int layoutId) {
        // Passing false keeps the row unattached, as RecyclerView adds it to the parent itself,
        // while the parent still supplies the layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public void setText(int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }

    public void setVisible(int id, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space in the row.
        itemView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
