/*
 * Binds the loading dialog layout. It finds the root, the progress bar and the text view by id and
 * hands them to AbstractLoadingBinding. It has no variables and no observed fields, so a binding
 * pass only clears the flag set by invalidateAll.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;

import com.torsavex.awesome.uc.ui.cylavik.R;

public class LoadingDialogBinding extends AbstractLoadingBinding {
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps layout ids to slots in the array that mapBindings fills. Slot 0 is the root, so the
        // three ids take slots 1 to 3, and the constructor passes 4 as the array size.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loadingDialogLayout, 1);
        sViewsWithIds.put(R.id.loading, 2);
        sViewsWithIds.put(R.id.text, 3);
    }
    // views
    @androidx.annotation.NonNull
    private final RelativeLayout rootLayout;
    // variables


    private long dirtyFlags = -1;
    public LoadingDialogBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null,
                 sViewsWithIds));
    }
    private LoadingDialogBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }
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
        // No view is written here. Clearing the flags is what makes hasPendingBindings return
        // false afterwards.
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
