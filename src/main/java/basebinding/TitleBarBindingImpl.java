/*
 * Binds the title_bar layout by looking up its two icons, its right text and its title by id under
 * a RelativeLayout root. mapBindings fills an array whose indexes come from the table below, and
 * the private constructor casts each index to its view type before passing them on.
 */
package basebinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.cylavik.android.sellcar.base.R;
import databinding.TitleBarBinding;

/**
 * Binding of layout title_bar.
 */
public class TitleBarBindingImpl extends TitleBarBinding {
    /** Views without a binding tag, found by id: id to slot (0 is the root). */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Each number is the array index the private constructor reads for that view, so the table
        // and the casts must change together.
        sViewsWithIds.put(R.id.left_icon, 1);
        sViewsWithIds.put(R.id.right_icon, 2);
        sViewsWithIds.put(R.id.right_text, 3);
        sViewsWithIds.put(R.id.title, 4);
    }

    public TitleBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private TitleBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 4 and then root slot 0 go up in this order; a changed slot in the table would
        // hand on the wrong view or fail the cast.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (RelativeLayout) bindings[0]);
        ((RelativeLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
