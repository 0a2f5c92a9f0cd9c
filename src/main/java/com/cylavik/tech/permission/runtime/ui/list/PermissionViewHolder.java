/*
 * Wraps a row view with lookups by view id, so the adapter can set text, color, image and
 * visibility without casting; each setter does nothing when the id is missing or the view has
 * another type.
 */
package com.cylavik.tech.permission.runtime.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class PermissionViewHolder extends RecyclerView.ViewHolder {

    public PermissionViewHolder(View itemView) {
        super(itemView);
    }

    public int getColor(int textColorRes) {
        // Resolved without a theme; returns the color int that setTextColor expects.
        return itemView.getResources().getColor(textColorRes);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        View view = findViewById(viewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    public void setText(int resId, CharSequence text) {
        View view = findViewById(resId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * The second argument is used as a color value, not a resource id; the adapter passes the
     * result of getColor.
     */
    public void setTextColor(int viewId, int textColorRes) {
        View view = findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColorRes);
        }
    }

    public void setVisible(int resId, boolean isVisible) {
        View view = findViewById(resId);
        if (view != null) {
            // GONE also removes the view's space from the layout, not only its drawing.
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
