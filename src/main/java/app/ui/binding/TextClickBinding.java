/*
 * Binds a layout whose root is a single text view and forwards its clicks to the bindable
 * clickListener. The only work a binding pass does is attach the ClickHandler on a full rebind.
 * The listener itself is read each time a click arrives.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import callback.ClickHandler;

public class TextClickBinding extends AbstractTextBinding implements ClickHandler.ClickCallback {
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No views are found by id. The one slot that mapBindings fills is the root, which is the
        // text view itself.
        sViewsWithIds = null;
    }
    // variables
    private final View.OnClickListener textClickListener;

    /**
     * Starts as -1 so every bit is pending until invalidateAll sets the full-rebind bit 0x2.
     */
    private long dirtyFlags = -1;
    public TextClickBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null,
                 sViewsWithIds));
    }
    private TextClickBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[0]
        );
        this.textView.setTag(null);
        setRootTag(root);
        // listeners
        textClickListener = new ClickHandler(this, 1);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x2L;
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The same ClickHandler stays attached across passes. Because onClick reads clickListener
        // at click time, the listener it reaches can differ from click to click.
        if ((dirtyFlags & 0x2L) != 0) {
            this.textView.setOnClickListener(textClickListener);
        }
    }
    // callback impl
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // clickListener
        android.view.View.OnClickListener clickListener = this.clickListener;
        // clickListener != null
        boolean clickListenerNotNull = false;



        // sourceId is not checked, since only the handler with id 1 is attached. A null
        // clickListener drops the click.
        clickListenerNotNull = (clickListener) != (null);
        if (clickListenerNotNull) {



            clickListener.onClick(callbackArg_0);
        }
    }
    /* flag mapping
        flag 1 (0x2L): null
    flag mapping end*/
}
