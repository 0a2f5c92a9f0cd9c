/*
 * Binds a layout whose only bound view is one ImageView. On the first rebind it attaches a click
 * handler to the image, and each click on the image is then passed to the inherited clickListener
 * if one is set. A dirty-flag word guarded by this object's lock tracks that pending rebind:
 * markDirty sets it and requests a rebind, executeBindings snapshots and clears it, and
 * hasPendingBindings reads it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import callback.ClickHandler.ClickCallback;

public class ImageOnlyBinding extends ImageBaseBinding implements ClickCallback {
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // listeners
    private final android.view.View.OnClickListener imageClickListener;

    public ImageOnlyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a one-slot array from the tagged views, with no id table; slot 0 is
        // cast to the image.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }
    private ImageOnlyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[0]
            );
        // The binding tag has served its purpose once mapping read it, so it is cleared;
        // setRootTag then stores this binding on the root view.
        this.image.setTag(null);
        setRootTag(root);
        // listeners
        imageClickListener = new ClickHandler(this, 1);
        // rebind dirty flags
        markDirty();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    public void markDirty() {
        synchronized(this) {
            // Assignment rather than OR: the single 0x2 bit already selects every step of
            // executeBindings. It also replaces the all-ones value set by the field initializer.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }


    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        android.view.View.OnClickListener callback = this.clickListener;

        // With no listener set, the click is dropped.
        if ((callback != null) ? true : false) {
            callback.onClick(callbackArg_0);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a markDirty arriving during this pass leaves its
        // bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.image.setOnClickListener(this.imageClickListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 1 (0x2L): all
    flag mapping end*/
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
