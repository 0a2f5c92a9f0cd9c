package databinding;

import android.view.View;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout activity_main: the tab bar under the tab content.
 */
public abstract class ActivityMainBinding extends StaticBinding {
    public final TabLayout tabLayout;

    protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount, TabLayout tabLayout) {
        super(bindingComponent, root, localFieldCount);
        this.tabLayout = tabLayout;
    }
}
