/*
 * Binds a toast layout. It finds the root, an image view and a text view, and hands the last two
 * to AbstractImageTextBinding. It has no variables and no observed fields, so a binding pass only
 * clears the flag that invalidateAll sets, and no view content is written here.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.torsavex.awesome.uc.ui.cylavik.R;

public class ToastBinding extends AbstractImageTextBinding {
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, so the two ids take slots 1 and 2, and mapBindings is given 3 as the
        // array size.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.toast, 2);
    }
    // views
    @androidx.annotation.NonNull
    private final RelativeLayout rootLayout;
    // variables


    private long dirtyFlags = -1;
    public ToastBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null,
                 sViewsWithIds));
    }
    private ToastBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }
    /**
     * Sets the single full-rebind bit 0x1, which makes hasPendingBindings true until the next
     * pass.
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all a pass does, which lets hasPendingBindings report false
        // afterwards.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
