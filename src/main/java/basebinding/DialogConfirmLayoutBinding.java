/*
 * Binds the inflated dialog_confirm_layout tree, in which the FrameLayout root is the only view
 * mapped and no child views are kept.
 */
package basebinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import databinding.StaticBinding;

/**
 * Binding of layout dialog_confirm_layout.
 */
public class DialogConfirmLayoutBinding extends StaticBinding {

    public DialogConfirmLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // A single slot holds just the root; the null arguments mean no included layouts and no id
        // table to search.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private DialogConfirmLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((FrameLayout) bindings[0]).setTag(null);
        // Records this binding on the root view after its layout tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }
}
