/*
 * Binds fragment_dialog_base, where the FrameLayout root is the only view mapped.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import databinding.StaticBinding;

/**
 * Binding of layout fragment_dialog_base.
 */
public class FragmentDialogBaseBinding extends StaticBinding {

    public FragmentDialogBaseBinding(DataBindingComponent bindingComponent, View root) {
        // Passing null for both the includes and the id table leaves index 0, the root, as the
        // only filled slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private FragmentDialogBaseBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((FrameLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
