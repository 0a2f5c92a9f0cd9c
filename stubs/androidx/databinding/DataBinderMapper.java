// Stand-in for the androidx.databinding runtime, which Maven Central does not serve; written from
// this project's callers (called members only).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Maps a layout id to a new binding of its root view; one per module, chained by dependencies. */
public abstract class DataBinderMapper {
    /** The binding for the layout's root, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** The binding for a merge layout's top views, or null when the layout is not this mapper's. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /** The layout id that a root tag such as "layout/title_bar_0" names, or 0. */
    public abstract int getLayoutId(String tag);

    /** The mappers of the modules this one depends on, asked for layouts it does not know. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
