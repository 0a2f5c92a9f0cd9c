package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a layout that exposes one image view and declares no bindable variables.
 */
public abstract class WechatBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView image;

    protected WechatBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView image) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
    }
}
