/*
 * Base binding for the title bar layout. It exposes the bar's container, title, left and right
 * icons and right-side text as final fields, and takes StaticBinding's no-op rebind.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Binding of layout title_bar.
 */
public abstract class TitleBarBinding extends StaticBinding {
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final TextView rightText;
    public final TextView title;
    public final RelativeLayout titleBarLayout;

    /**
     * The concrete binding supplies each view already looked up under root; they are stored here
     * without checks.
     */
    protected TitleBarBinding(Object bindingComponent, View root, int localFieldCount, ImageView leftIcon, ImageView rightIcon, TextView rightText, TextView title, RelativeLayout titleBarLayout) {
        super(bindingComponent, root, localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.rightText = rightText;
        this.title = title;
        this.titleBarLayout = titleBarLayout;
    }
}
