/*
 * Base binding for a tab view; it exposes the tab's icon and title as final fields and takes its
 * no-op rebind from StaticBinding.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Binding of a main tab's view: icon over title.
 */
public abstract class TabItemBinding extends StaticBinding {
    public final ImageView icon;
    public final TextView title;

    /**
     * The concrete binding passes the views in already found; this constructor only stores them.
     */
    protected TabItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView icon, TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.title = title;
    }
}
