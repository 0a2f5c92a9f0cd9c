/*
 * Base binding that keeps the single ImageView found through WechatBinding's id table and passes
 * the other constructor arguments to ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class WechatBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView wechatView;

    protected WechatBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView wechatView) {
        super(bindingComponent, root, localFieldCount);
        this.wechatView = wechatView;
    }
}
