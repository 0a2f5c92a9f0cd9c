/*
 * Base holder for a loading layout made of a progress bar, a relative layout and a text view. A
 * subclass passes in the views it finds, and they are kept as public final references. It declares
 * no bindable values.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractLoadingBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ProgressBar progressBar;
    @androidx.annotation.NonNull
    public final RelativeLayout layout;
    @androidx.annotation.NonNull
    public final TextView textView;

    protected AbstractLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar progressBar
        , RelativeLayout layout
        , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressBar = progressBar;
        this.layout = layout;
        this.textView = textView;
    }
}
