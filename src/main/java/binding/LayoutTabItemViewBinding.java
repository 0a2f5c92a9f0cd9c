/*
 * Binds layout_tab_item_view by finding an icon and a title by id under a LinearLayout root and
 * passing both to TabItemBinding.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.cylavik.android.sellcar.R;
import databinding.TabItemBinding;

/**
 * Binding of layout layout_tab_item_view.
 */
public class LayoutTabItemViewBinding extends TabItemBinding {
    /** Views without a binding tag, found by id: id to slot (0 is the root). */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These indexes are the ones read back in the private constructor: 1 for the ImageView and
        // 2 for the TextView.
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.title, 2);
    }

    public LayoutTabItemViewBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private LayoutTabItemViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The icon is read from slot 1 and the title from slot 2, matching the static table, and
        // the root at slot 0 is cast separately below.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
