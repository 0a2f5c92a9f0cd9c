/*
 * Attaches a click listener to a title bar's title text. The binding registers no observable
 * slots, so only two dirty bits exist: 1 after setClickListener and 2 from markAllDirty.
 * executeBindings re-applies the listener when either bit is set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.BindingIds;
import com.torsavex.awesome.uc.ui.cylavik.R;

public class TitleBarBindingImpl extends TitleBarBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long dirtyFlags;
    private final LinearLayout rootLayout2;

    static {
        // Maps the view with id title_bar_layout to index 2 of the bindings array, which the
        // private constructor passes on as rootLayout.
        sViewsWithIds.put(R.id.title_bar_layout, 2);
    }

    public TitleBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int propertyId) {
        // No observables are registered, since localFieldCount is 0, so no field change ever
        // requests a rebind.
        return false;
    }

    @Override // app.ui.binding.TitleBarBinding
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        // notifyPropertyChanged informs property listeners on this binding, while requestRebind
        // schedules the pass that moves the listener onto titleText.
        notifyPropertyChanged(BindingIds.clickListener);
        super.requestRebind();
    }

    public void markAllDirty() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        markAllDirty();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        View.OnClickListener onClickListener = this.clickListener;
        if ((dirtyFlags & 3) != 0) {
            this.titleText.setOnClickListener(onClickListener);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    private TitleBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0] is the layout root kept as rootLayout2, bindings[1] is the title text and
        // bindings[2] is the id-mapped layout.
        super(bindingComponent, root, 0, (LinearLayout) bindings[2], (TextView) bindings[1]);
        // -1 sets every bit until markAllDirty below replaces it with 2 and queues the first pass.
        this.dirtyFlags = -1L;
        LinearLayout linearLayout = (LinearLayout) bindings[0];
        this.rootLayout2 = linearLayout;
        linearLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        markAllDirty();
    }
}
