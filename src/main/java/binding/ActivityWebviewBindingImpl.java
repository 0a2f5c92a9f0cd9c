/*
 * Binds activity_webview, whose FrameLayout root is the only mapped view, so the binding carries
 * no child view fields.
 */
package binding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.DataBindingComponent;
import com.cylavik.android.sellcar.R;
import databinding.ActivityWebviewBinding;

/**
 * Binding of layout activity_webview.
 */
public class ActivityWebviewBindingImpl extends ActivityWebviewBinding {

    public ActivityWebviewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // With no id table, mapBindings fills only index 0 with the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private ActivityWebviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((FrameLayout) bindings[0]).setTag(null);
        // Called once the root's layout tag is cleared, so the binding is stored on it.
        setRootTag(root);
        invalidateAll();
    }
}
