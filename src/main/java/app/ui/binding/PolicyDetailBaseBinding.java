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
 * Base for the detailed policy row, holding its nullable variables. PolicyDetailBinding fixes
 * which field each setter fills; for example, setPriceText stores into subtitle.
 */
public abstract class PolicyDetailBaseBinding extends ViewDataBinding {
    @Nullable
    protected Drawable iconDrawable;
	@Nullable
    protected Drawable leftIcon;
	@Nullable
    protected String subtitle;
	@Nullable
    protected Drawable backgroundDrawable;
    @Nullable
    protected String descriptionText;
	@Nullable
    protected  Drawable policyIcon;
	@Nullable
    protected ObservableBoolean checked;
	@Nullable
    protected View.OnClickListener clickListener;
    @Nullable
    protected String titleText;
    @NonNull
    public final ImageView image;
    @NonNull
    public final TextView titleView;
    /**
     * Filled from the view found by R.id.policy. No binding expression writes to it.
     */
    @NonNull
    public final TextView priceView;
    @NonNull
    public final TextView subtitleView;
    /**
     * Shows the price text, and the subclass hides it when that text is empty or null.
     */
    @NonNull
    public final TextView detailView;

    protected PolicyDetailBaseBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView image
        , android.widget.TextView titleView
        , android.widget.TextView priceView
        , android.widget.TextView subtitleView
        , android.widget.TextView detailView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
        this.titleView = titleView;
        this.priceView = priceView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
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
