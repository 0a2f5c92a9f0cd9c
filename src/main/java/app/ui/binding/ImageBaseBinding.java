/*
 * Base for bindings whose layout has one bound ImageView. It keeps that view, which
 * ImageOnlyBinding supplies from its mapped views, and the optional listener that its clicks are
 * forwarded to.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ImageBaseBinding extends ViewDataBinding {
	@Nullable
    protected View.OnClickListener clickListener;
    @NonNull
    public final ImageView image;

    protected ImageBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView image) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
    }
}
