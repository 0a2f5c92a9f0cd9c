package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

/**
 * Base for a list item layout with four exposed views and seven bindable values: three icons, a
 * title, a subtitle, a click listener and a checked state. A subclass passes in the views it finds
 * and implements the abstract setters, which store each value for use when bindings run.
 */
public abstract class AbstractItemBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageView closeView;
    @androidx.annotation.NonNull
    public final TextView loginView;
    @androidx.annotation.NonNull
    public final TextView policyView;
    @androidx.annotation.NonNull
    public final TextView switchView;
    /**
     * These protected fields hold the last value given to each matching setter. PolicyItemBinding
     * reads them during a binding pass, and reads clickListener again each time a click arrives.
     */
    @androidx.databinding.Bindable
    protected Drawable rightIcon;
    @androidx.databinding.Bindable
    protected String title;
    @androidx.databinding.Bindable
    protected String subtitle;
    @androidx.databinding.Bindable
    protected Drawable actionIcon;
    @androidx.databinding.Bindable
    protected View.OnClickListener clickListener;
    @androidx.databinding.Bindable
    protected ObservableBoolean checked;
    @androidx.databinding.Bindable
    protected Drawable leftIcon;

    protected AbstractItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView closeView
        , TextView loginView
        , TextView policyView
        , TextView switchView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeView = closeView;
        this.loginView = loginView;
        this.policyView = policyView;
        this.switchView = switchView;
    }
    /**
     * All setters take null. In PolicyItemBinding each one stores the value, sets its own dirty
     * bit and schedules a rebind instead of touching views at once.
     */
    public abstract void setLeftIcon(@androidx.annotation.Nullable Drawable leftIcon);
    public abstract void setRightIcon(@androidx.annotation.Nullable Drawable rightIcon);
    public abstract void setChecked(@androidx.annotation.Nullable ObservableBoolean checked);
    public abstract void setActionIcon(@androidx.annotation.Nullable Drawable actionIcon);
    public abstract void setClickListener(@androidx.annotation.Nullable View.OnClickListener clickListener);
    public abstract void setTitle(@androidx.annotation.Nullable String title);
    public abstract void setSubtitle(@androidx.annotation.Nullable String subtitle);
}
