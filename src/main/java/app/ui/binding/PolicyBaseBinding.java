/*
 * Base for the policy row binding. It holds the seven nullable variables and the four public
 * views: the close image and the login, policy and switch texts. Subclasses implement the setters
 * and decide how each variable reaches the views.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

public abstract class PolicyBaseBinding extends ViewDataBinding {
    @Nullable
    protected Drawable buttonDrawable;
	@Nullable
    protected Drawable imageDrawable;
	@Nullable
    protected String subtitle;
	@Nullable
    protected String title;
	@Nullable
    protected Drawable backgroundDrawable;
	@Nullable
    protected ObservableBoolean checked;
	/**
	 * One listener serves several clickable views; PolicyBinding reads it at click time.
	 */
	@Nullable
    protected View.OnClickListener clickListener;
    @NonNull
    public final ImageView closeView;
    public final TextView loginView;
    @NonNull
    public final TextView policyView;
    public final TextView switchView;

    /**
     * localFieldCount is the number of observable slots the subclass registers; PolicyBinding
     * passes 1, for checked.
     */
    protected PolicyBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView closeView
        , android.widget.TextView loginView
        , android.widget.TextView policyView
        , android.widget.TextView switchView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.closeView = closeView;
        this.loginView = loginView;
        this.policyView = policyView;
        this.switchView = switchView;
    }

    /**
     * The implementation in PolicyBinding stores the value, ORs a dirty bit for it, notifies
     * observers of this binding and requests a rebind.
     */
    public abstract void setButtonDrawable(@Nullable Drawable buttonDrawable);
    public abstract void setImageDrawable(@Nullable Drawable imageDrawable);
    public abstract void setChecked(@Nullable ObservableBoolean checked);
    public abstract void setBackgroundDrawable(@Nullable Drawable backgroundDrawable);
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
    public abstract void setSubtitle(@Nullable String subtitle);
    public abstract void setTitle(@Nullable String title);
}
