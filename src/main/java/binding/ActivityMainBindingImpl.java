/*
 * Binds activity_main by finding its tab content view and its TabLayout by id under a LinearLayout
 * root, then hands the TabLayout to ActivityMainBinding.
 */
package binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import com.cylavik.android.sellcar.R;
import com.google.android.material.tabs.TabLayout;
import databinding.ActivityMainBinding;

/**
 * Binding of layout activity_main.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
    /** Views without a binding tag, found by id: id to slot (0 is the root). */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tabcontent, 1);
        sViewsWithIds.put(R.id.tab_layout, 2);
    }

    public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots cover root index 0 and table indexes 1 and 2; the count has to exceed the
        // largest index in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The TabLayout is read from index 2, the slot given to R.id.tab_layout in the static
        // table.
        super(bindingComponent, root, 0, (TabLayout) bindings[2]);
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
