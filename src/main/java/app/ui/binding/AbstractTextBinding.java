/*
 * Base for a layout made of one text view plus a bindable click listener. The subclass forwards
 * clicks to that listener, and the text view is kept as a public final reference.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractTextBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final TextView textView;
    @androidx.databinding.Bindable
    protected View.OnClickListener clickListener;

    protected AbstractTextBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}
