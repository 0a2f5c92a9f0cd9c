/*
 * Base for the detailed policy row binding. It holds nine nullable variables and five public
 * views: the close image and the login, policy, switch and price texts. PolicyDetailBinding
 * implements the setters and maps these views from its ten binding slots.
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

/**
 * Base for the detailed policy row, holding its nullable variables. Each setter stores into the
 * field of its name.
 */
public abstract class PolicyDetailBaseBinding extends ViewDataBinding {
    @Nullable
    protected Drawable iconDrawable;
	@Nullable
    protected Drawable leftIcon;
	@Nullable
    protected String priceText;
	@Nullable
    protected Drawable backgroundDrawable;
    @Nullable
    protected String titleText;
	@Nullable
    protected  Drawable policyIcon;
	/**
	 * PolicyDetailBinding registers this as observable slot 0 and its checkbox writes toggles back
	 * into it, so the same instance carries state both ways.
	 */
	@Nullable
    protected ObservableBoolean checked;
	/**
	 * Shared by the close, login and switch views; PolicyDetailBinding reads it at click time
	 * instead of binding it.
	 */
	@Nullable
    protected View.OnClickListener clickListener;
    @Nullable
    protected String descriptionText;
    @NonNull
    public final ImageView closeView;
    @NonNull
    public final TextView loginView;
    @NonNull
    public final TextView policyView;
    @NonNull
    public final TextView switchView;
    /**
     * Shown only while priceText is non-empty; PolicyDetailBinding sets it to GONE for null or "".
     */
    @NonNull
    public final TextView priceTextView;

    /**
     * localFieldCount 1 from PolicyDetailBinding reserves one observable slot, used for checked.
     */
    protected PolicyDetailBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView closeView
        , android.widget.TextView loginView
        , android.widget.TextView policyView
        , android.widget.TextView switchView
        , android.widget.TextView priceTextView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.closeView = closeView;
        this.loginView = loginView;
        this.policyView = policyView;
        this.switchView = switchView;
        this.priceTextView = priceTextView;
    }

    public abstract void setIconDrawable(@Nullable Drawable iconDrawable);
    public abstract void setLeftIcon(@Nullable Drawable leftIcon);
    public abstract void setPriceText(@Nullable String priceText);
    public abstract void setBackgroundDrawable(@Nullable Drawable backgroundDrawable);
    public abstract void setChecked(@Nullable ObservableBoolean checked);
    public abstract void setPolicyIcon(@Nullable Drawable policyIcon);
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
    public abstract void setTitleText(@Nullable String titleText);
    public abstract void setDescriptionText(@Nullable String descriptionText);
}
