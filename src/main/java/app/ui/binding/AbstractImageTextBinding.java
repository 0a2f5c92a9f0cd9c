/*
 * Base holder for a layout with one image view and one text view. A subclass finds both views and
 * passes them to the constructor, which keeps them as public final references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractImageTextBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageView iconView;
    @androidx.annotation.NonNull
    public final TextView textView;

    protected AbstractImageTextBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView iconView
        , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.textView = textView;
    }
}
