/*
 * Binds the detailed policy row. Setters store nullable values and, for most variables, OR a dirty
 * bit and request a rebind; executeBindings then applies only the dirty parts. Beyond text and
 * drawables it derives visibility: priceTextView is hidden when priceText is empty, and iconView
 * when iconDrawable is null. checked is two-way through observable slot 0 and checkListener, and
 * clicks on closeView, loginView and switchView all reach the one clickListener through onClick.
 * mDirtyFlags, guarded by this object's lock, is shared by the setters, onCheckedChanged and the
 * rebind pass.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import callback.ClickHandler;
import callback.ClickHandler.ClickCallback;
import com.torsavex.awesome.uc.ui.cylavik.R;

public class PolicyDetailBinding extends PolicyDetailBaseBinding implements ClickCallback {
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // R.id.policy has no binding tag, so it is found by id into slot 9 of the ten-slot array.
        // That view becomes policyView.
        sViewsWithIds.put(R.id.policy, 9);
    }
    // views
    @NonNull
    private final LinearLayout container;
    /**
     * Slots 3 to 6. iconView shows iconDrawable, titleTextView shows titleText,
     * descriptionTextView shows descriptionText, and checkBox shows checked, with leftIcon as its
     * background.
     */
    @NonNull
    private final ImageView iconView;
    @NonNull
    private final TextView titleTextView;
    @NonNull
    private final TextView descriptionTextView;
    @NonNull
    private final CheckBox checkBox;
	// listeners
	private final View.OnClickListener loginClickListener;
	/**
	 * Source ids are close 1, login 2 and switch 3; onClick receives the same numbers as sourceId.
	 */
	private final View.OnClickListener switchClickListener;
	private final View.OnClickListener closeClickListener;
	// Inverse Binding Event Handlers
	private InverseBindingListener 
            checkListener = new InverseBindingListener() {
        // Fired by the listener installed on checkBox when the box is toggled. The view's state is
        // copied into checked, which notifies onFieldChange and schedules a rebind. With checked
        // null, the toggle stays only in the view.
        @Override
        public void onChange() {
            // Inverse of checked.get()
            boolean checkedInvObj = getCheckBox(PolicyDetailBinding.this).isChecked();
            androidx.databinding.ObservableBoolean box = PolicyDetailBinding.this.checked;
            boolean retvalBoxCheckedInBox = (box) != null ? true : false;
            if (retvalBoxCheckedInBox) {
                box.set(checkedInvObj);
            }
        }
    };

    public PolicyDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, 0 to 9: tagged views fill them by tag index and R.id.policy by the id table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }
    private PolicyDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot layout: 0 container, 1 priceTextView, 2 closeView, 3 iconView, 4 titleTextView, 5
        // descriptionTextView, 6 checkBox, 7 loginView, 8 switchView, 9 policyView.
        // localFieldCount 1 reserves observable slot 0 for checked.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            );
        // Binding tags are cleared once mapping has read them; setRootTag then stores this binding
        // on the root.
        this.closeView.setTag(null);
        this.loginView.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[3];
        this.iconView.setTag(null);
        this.titleTextView = (android.widget.TextView) bindings[4];
        this.titleTextView.setTag(null);
        this.descriptionTextView = (android.widget.TextView) bindings[5];
        this.descriptionTextView.setTag(null);
        this.checkBox = (android.widget.CheckBox) bindings[6];
        this.checkBox.setTag(null);
        this.switchView.setTag(null);
        this.priceTextView.setTag(null);
        setRootTag(root);
        // listeners
        loginClickListener = new ClickHandler(this, 2);
        switchClickListener = new ClickHandler(this, 3);
        closeClickListener = new ClickHandler(this, 1);
        // rebind dirty flags
        markDirty();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // checked is the only registered observable, so other slot ids return false and
                // request nothing.
                return onCheckedChanged((androidx.databinding.ObservableBoolean) variable, fieldId);
        }
        return false;
    }
    private boolean onCheckedChanged(androidx.databinding.ObservableBoolean Checked, int fieldId) {
        // A whole-object change, as ObservableBoolean.set sends, sets bit 0x1; returning true
        // makes ViewDataBinding request the rebind.
        if (fieldId == com.torsavex.awesome.uc.ui.cylavik.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x80 drives both the image and the visibility of iconView.
     */
    @Override
    public void setIconDrawable(@Nullable Drawable iconDrawable) {
    	this.iconDrawable = iconDrawable;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x80L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.iconDrawable);
    	super.requestRebind();
    }
    /**
     * leftIcon becomes the checkBox background through bit 0x10.
     */
    @Override
    public void setLeftIcon(@Nullable Drawable leftIcon) {
    	this.leftIcon = leftIcon;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x10L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.buttonDrawable);
    	super.requestRebind();
    }
    /**
     * Bit 0x2 updates both the text and the visibility of priceTextView.
     */
    @Override
    public void setPriceText(@Nullable String priceText) {
    	this.priceText = priceText;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x2L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.priceText);
    	super.requestRebind();
    }
    @Override
    public void setBackgroundDrawable(@Nullable Drawable backgroundDrawable) {
    	this.backgroundDrawable = backgroundDrawable;
    }
    @Override
    public void setChecked(@Nullable ObservableBoolean checked) {
		 // Register before storing, so change events from the new ObservableBoolean reach
		 // onFieldChange and the previous one is no longer observed; null only unregisters.
		 updateRegistration(0, checked);
    	this.checked = checked;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x1L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.checked);
    	super.requestRebind();
    }
    /**
     * Bit 0x100 sets this drawable as the background of loginView.
     */
    @Override
    public void setPolicyIcon(@Nullable Drawable policyIcon) {
    	this.policyIcon = policyIcon;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x100L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.backgroundDrawable);
    	super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
    	// onClick reads this field when a click happens, so the new listener takes effect without
    	// waiting for the rebind.
    	this.clickListener = clickListener;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x8L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.clickListener);
    	super.requestRebind();
    }
    @Override
    public void setTitleText(@Nullable String titleText) {
    	// Bit 0x40 selects only the titleTextView step.
    	this.titleText = titleText;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x40L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.subtitle);
    	super.requestRebind();
    }
    @Override
    public void setDescriptionText(@Nullable String descriptionText) {
    	// Bit 0x4 selects only the descriptionTextView step.
    	this.descriptionText = descriptionText;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x4L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.title);
    	super.requestRebind();
    }

    public void markDirty() {
        synchronized(this) {
            // Overwriting with 0x200 is enough because 0x200 appears in every mask that writes to
            // a view.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }


    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // One listener receives the clicked view from all three sources and must tell them apart
        // by that view.
        android.view.View.OnClickListener callback = this.clickListener;

        switch(sourceId) {
            case 2: {
                if ((callback) != null) {
                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                if ((callback) != null) {
                    callback.onClick(callbackArg_0);
                }
                break;
            }
            case 1: {
                if ((callback) != null) {
                    callback.onClick(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and zero under the lock, so a setter racing with this pass keeps its bit for
        // the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals, so each step of this pass uses a single value.
        java.lang.String policyPriceText = this.priceText;
        androidx.databinding.ObservableBoolean policyChecked = this.checked;
        java.lang.String policyDescriptionText = this.descriptionText;
        android.graphics.drawable.Drawable policyLeftIcon = this.leftIcon;
        java.lang.String policyTitleText = this.titleText;
        android.graphics.drawable.Drawable policyIconDrawable = this.iconDrawable;
        android.graphics.drawable.Drawable policyPolicyIcon = this.policyIcon;
        int policyPriceTextTextUtilsIsEmptyPolicyPriceTextViewGONEViewVISIBLE = 0;
        // false stays in place when checked is null, giving an unchecked box.
        java.lang.Boolean policyCheckedBoolean = false;
        java.lang.Boolean policyPriceTextTextUtilsIsEmptyPolicyPriceText = false;
        java.lang.Boolean policyIconDrawableBoolean = false;
        androidx.databinding.InverseBindingListener checkBoxcheckListener = null;

        // 0x202 is priceText (0x2) or all (0x200). Empty or null text hides priceTextView: "" gives
        // View.GONE, while "12" gives View.VISIBLE.
        if ((dirtyFlags & 0x202L) != 0) {
            // read TextUtils.isEmpty(policy.priceText)
            policyPriceTextTextUtilsIsEmptyPolicyPriceText = TextUtils.isEmpty(policyPriceText);
            if ((dirtyFlags & 0x202L) != 0) {
                if (policyPriceTextTextUtilsIsEmptyPolicyPriceText) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }

            // read TextUtils.isEmpty(policy.priceText) ? View.GONE : View.VISIBLE
            policyPriceTextTextUtilsIsEmptyPolicyPriceTextViewGONEViewVISIBLE = policyPriceTextTextUtilsIsEmptyPolicyPriceText ? android.view.View.GONE : android.view.View.VISIBLE;
        }
        // 0x201 is checked or all; a null checked leaves policyCheckedBoolean false.
        if ((dirtyFlags & 0x201L) != 0) {
            if (policyChecked != null) {
                // read policy.checked.get()
                policyCheckedBoolean = policyChecked.get();
            }
        }
        // 0x280 is iconDrawable or all. The null test picks bit 0x2000 for a drawable and 0x1000
        // for null.
        if ((dirtyFlags & 0x280L) != 0) {
            // read policy.iconDrawable != null
            policyIconDrawableBoolean = (policyIconDrawable) != null;
            if ((dirtyFlags & 0x280L) != 0) {
                if (policyIconDrawableBoolean) {
                    dirtyFlags |= 0x2000L;
                }
                else {
                    dirtyFlags |= 0x1000L;
                }
            }
        }
        // Only the null case assigns here, giving View.GONE. For a drawable the 0x1000 branch is
        // skipped and the value stays 0, which is View.VISIBLE, so the icon shows.
        int policyIconDrawableViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0x1000L) != 0) {

            policyIconDrawableViewVISIBLEViewGONE = policyIconDrawableBoolean ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // Listeners are attached only on a full pass, which the constructor's markDirty guarantees
        // once; later passes keep them.
        if ((dirtyFlags & 0x200L) != 0) {
            this.closeView.setOnClickListener(this.closeClickListener);
            this.loginView.setOnClickListener(this.loginClickListener);
            checkBoxcheckListener = this.checkListener;
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkBoxcheckListener
            );
            this.switchView.setOnClickListener(this.switchClickListener);
        }
        // 0x300 is policyIcon (0x100) or all. policyIcon becomes the background of loginView.
        if ((dirtyFlags & 0x300L) != 0) {
            ViewBindingAdapter.setBackground(this.loginView, policyPolicyIcon);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            // Visibility is set before the drawable. With iconDrawable null the view is GONE and
            // its image is cleared.
            this.iconView.setVisibility(policyIconDrawableViewVISIBLEViewGONE);
            ImageViewBindingAdapter.setImageDrawable(this.iconView, policyIconDrawable);
        }
        // Example: setTitleText("Plan") alone leaves 0x40. 0x40 & 0x240 applies the text, while
        // 0x40 & 0x202 and 0x40 & 0x280 are zero, so the price and icon keep their state.
        if ((dirtyFlags & 0x240L) != 0) {
            TextViewBindingAdapter.setText(this.titleTextView, policyTitleText);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            TextViewBindingAdapter.setText(this.descriptionTextView, policyDescriptionText);
        }
        // The adapter skips the call when the box already shows that state, so the value that
        // checkListener writes back does not loop.
        if ((dirtyFlags & 0x201L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkBox, policyCheckedBoolean);
        }
        if ((dirtyFlags & 0x210L) != 0) {
            // leftIcon is drawn behind the checkbox.
            ViewBindingAdapter.setBackground(this.checkBox, policyLeftIcon);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            // Visibility and text use the same price value, so an empty price hides priceTextView.
            this.priceTextView.setVisibility(policyPriceTextTextUtilsIsEmptyPolicyPriceTextViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.priceTextView, policyPriceText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): checked
        flag 1 (0x2L): priceText
        flag 2 (0x4L): descriptionText
        flag 3 (0x8L): clickListener
        flag 4 (0x10L): leftIcon
        flag 6 (0x40L): titleText
        flag 7 (0x80L): iconDrawable
        flag 8 (0x100L): policyIcon
        flag 9 (0x200L): all
        flag 10 (0x400L): priceText is empty
        flag 11 (0x800L): priceText is not empty
        flag 12 (0x1000L): iconDrawable is null
        flag 13 (0x2000L): iconDrawable is not null
    flag mapping end*/

    static CheckBox getCheckBox(PolicyDetailBinding policyDetailBinding) {
        // Static accessor that lets checkListener reach the private checkBox.
        return policyDetailBinding.checkBox;
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, and after each dirty-marking
        // setter until the next pass.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
