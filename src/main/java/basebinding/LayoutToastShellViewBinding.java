/*
 * Binds layout_toast_shell_view, mapping only its FrameLayout root and exposing no child views.
 */
package basebinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import databinding.StaticBinding;

/**
 * Binding of layout layout_toast_shell_view.
 */
public class LayoutToastShellViewBinding extends StaticBinding {

    public LayoutToastShellViewBinding(DataBindingComponent bindingComponent, View root) {
        // The size 1 array returned here holds the root at index 0, which the private constructor
        // casts to FrameLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private LayoutToastShellViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((FrameLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
