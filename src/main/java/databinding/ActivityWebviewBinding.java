package databinding;

import android.view.View;

/**
 * Binding of layout activity_webview, the H5 screen's fragment container.
 */
public abstract class ActivityWebviewBinding extends StaticBinding {
    protected ActivityWebviewBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
