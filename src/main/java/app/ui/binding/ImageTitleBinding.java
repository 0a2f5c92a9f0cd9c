/*
 * Binds a layout with a FrameLayout root, an image and a title text. On the first rebind it
 * attaches a click handler to the inherited imageView, and each click on it is forwarded to the
 * inherited mClickListener when that is set. The title view is only mapped and passed to the
 * superclass; no value is bound to it here. A lock-guarded dirty word records whether the first
 * rebind is still pending.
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
import com.torsavex.awesome.uc.ui.cylavik.R;

public class ImageTitleBinding extends LoginTitleBinding implements ClickCallback {
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // R.id.title is found by id into slot 2 of the three-slot array; slot 0 is the FrameLayout
        // root and slot 1 the image.
        sViewsWithIds.put(R.id.title, 2);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    // listeners
    private final View.OnClickListener imageClickListener;

    public ImageTitleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private ImageTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.imageView.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The root keeps a reference to this binding, after the binding tags of the mapped views
        // have been cleared.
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
            // The lone 0x2 bit covers the whole binding pass, so overwriting the word loses
            // nothing.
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
        // Read once into a local, so the null check and the call see the same listener.
        View.OnClickListener callback = mClickListener;

        if ((callback != null) ? true : false) {
            callback.onClick(callbackArg_0);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock lets a concurrent markDirty schedule a
            // fresh pass rather than be wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            this.imageView.setOnClickListener(imageClickListener);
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
