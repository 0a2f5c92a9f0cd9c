/*
 * Binds the policy row layout. Each setter stores its nullable variable, ORs its own dirty bit and
 * requests a rebind, and executeBindings later writes only the dirty values into the views. The
 * checkbox is two-way: checked is registered as observable slot 0, so its changes set bit 0x1, and
 * checkListener copies the box state back into it. Clicks on closeView, loginView and switchView
 * all arrive through onClick and go to the single clickListener. The lock on this object guards
 * mDirtyFlags between the setters, onCheckedChanged and the rebind pass.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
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

public class PolicyBinding extends PolicyBaseBinding implements ClickCallback {
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // R.id.policy has no binding tag, so it is found by id into slot 8 of the nine-slot array.
        // That view becomes policyView.
        sViewsWithIds.put(R.id.policy, 8);
    }
    // views
    @NonNull
    private final LinearLayout container;
    /**
     * Views in slots 2 to 5. iconView shows imageDrawable, subtitleView and titleView show the two
     * texts, and checkBox shows checked, with buttonDrawable as its background.
     */
    @NonNull
    private final ImageView iconView;
    @NonNull
    private final TextView subtitleView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final CheckBox checkBox;
	// listeners
	private final View.OnClickListener switchClickListener;
	/**
	 * The three ClickHandler instances differ only by source id (close 1, login 2, switch 3),
	 * which is the sourceId that onClick receives.
	 */
	private final View.OnClickListener closeClickListener;
	private final View.OnClickListener loginClickListener;
	// Inverse Binding Event Handlers
	private InverseBindingListener 
            checkListener = new InverseBindingListener() {
        // Runs through the listener that executeBindings installs on checkBox when the box is
        // toggled. The new state is read from the view and stored in checked, which reaches
        // onFieldChange and schedules a rebind. When checked is null, the toggle lives only in the
        // view.
        @Override
        public void onChange() {
            // Inverse of checked.get()
            boolean checkedInvObj = getCheckBox(PolicyBinding.this).isChecked();
            androidx.databinding.ObservableBoolean box = PolicyBinding.this.checked;
            boolean retvalBoxCheckedInBox = (box != null) ? true : false;
            if (retvalBoxCheckedInBox) {
                box.set(checkedInvObj);
            }
        }
    };

    public PolicyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, 0 to 8: tagged views land by their tag index and R.id.policy by the id
        // table.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private PolicyBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot layout: 0 container, 1 closeView, 2 iconView, 3 subtitleView, 4 titleView, 5
        // checkBox, 6 loginView, 7 switchView, 8 policyView. localFieldCount 1 reserves observable
        // slot 0 for checked.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            );
        // Each tagged view has its binding tag cleared after mapping read it.
        this.closeView.setTag(null);
        this.loginView.setTag(null);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[2];
        this.iconView.setTag(null);
        this.subtitleView = (android.widget.TextView) bindings[3];
        this.subtitleView.setTag(null);
        this.titleView = (android.widget.TextView) bindings[4];
        this.titleView.setTag(null);
        this.checkBox = (android.widget.CheckBox) bindings[5];
        this.checkBox.setTag(null);
        this.switchView.setTag(null);
        setRootTag(root);
        // listeners
        switchClickListener = new ClickHandler(this, 3);
        closeClickListener = new ClickHandler(this, 1);
        loginClickListener = new ClickHandler(this, 2);
        // rebind dirty flags
        markDirty();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered observable, so any other id falls through to false
                // and requests no rebind.
                return onCheckedChanged((androidx.databinding.ObservableBoolean) variable, fieldId);
        }
        return false;
    }
    private boolean onCheckedChanged(androidx.databinding.ObservableBoolean Checked, int fieldId) {
        // Only whole-object notifications (BR._all), which ObservableBoolean.set sends, mark
        // checked dirty. Returning true tells ViewDataBinding to request a rebind.
        if (fieldId == com.torsavex.awesome.uc.ui.cylavik.BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each setter keeps this order: store the field, OR its bit under the lock, notify observers
     * of this binding, then request a rebind. The bit is set before requestRebind, so the
     * scheduled pass sees it.
     */
    @Override
    public void setButtonDrawable(@Nullable Drawable buttonDrawable) {
    	this.buttonDrawable = buttonDrawable;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x2L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.buttonDrawable);
    	super.requestRebind();
    }
    @Override
    public void setImageDrawable(@Nullable Drawable imageDrawable) {
    	this.imageDrawable = imageDrawable;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x4L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.imageDrawable);
    	super.requestRebind();
    }
    @Override
    public void setChecked(@Nullable ObservableBoolean checked) {
		 // Register first, so the binding listens to the new ObservableBoolean and stops listening
		 // to the previous one. With null nothing is observed, and executeBindings then shows the
		 // box unchecked.
		 updateRegistration(0, checked);
    	this.checked = checked;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x1L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.checked);
    	super.requestRebind();
    }
    @Override
    public void setBackgroundDrawable(@Nullable Drawable backgroundDrawable) {
    	this.backgroundDrawable = backgroundDrawable;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x20L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.backgroundDrawable);
    	super.requestRebind();
    }
    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
    	// No view step reads clickListener. onClick fetches it at click time, so a new listener
    	// works at once, even before the rebind runs.
    	this.clickListener = clickListener;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x40L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.clickListener);
    	super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String subtitle) {
    	this.subtitle = subtitle;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x10L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.subtitle);
    	super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String title) {
    	this.title = title;
    	synchronized(this) {
    		this.mDirtyFlags |= 0x8L;
    	}
    	notifyPropertyChanged(com.torsavex.awesome.uc.ui.cylavik.BR.title);
    	super.requestRebind();
    }

    public void markDirty() {
        synchronized(this) {
            // Assigning 0x80 rather than OR-ing drops pending bits safely, because every mask in
            // executeBindings includes 0x80.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }


    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // All three sources pass the clicked view to the same listener, so that listener must tell
        // close, login and switch apart by the view, for example by comparing it with closeView.
        android.view.View.OnClickListener callback = this.clickListener;

        switch(sourceId) {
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
            case 2: {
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
        // Snapshot and clear under the lock. A setter called during this pass sets a new bit and
        // gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so a value cannot change between its check and its
        // use within this pass.
        android.graphics.drawable.Drawable policyButtonDrawable = this.buttonDrawable;
        androidx.databinding.ObservableBoolean policyChecked = this.checked;
        android.graphics.drawable.Drawable policyImageDrawable = this.imageDrawable;
        java.lang.String policyTitle = this.title;
        java.lang.String policySubtitle = this.subtitle;
        android.graphics.drawable.Drawable policyBackgroundDrawable = this.backgroundDrawable;
        // Stays false when checked is null, so a null ObservableBoolean renders an unchecked box.
        java.lang.Boolean policyCheckedBoolean = false;
        androidx.databinding.InverseBindingListener checkBoxcheckListener = null;

        // 0x83 is checked, buttonDrawable or all, but the inner 0x81 test decides the read, so a
        // buttonDrawable-only change never calls checked.get().
        if ((dirtyFlags & 0x83L) != 0) {
            if ((dirtyFlags & 0x81L) != 0) {
                if (policyChecked != null) {
                    // read policy.checked.get()
                    policyCheckedBoolean = policyChecked.get();
                }
            }
        }
        // Listeners are installed only on a full pass (0x80), which the constructor's markDirty
        // guarantees for the first pass; later variable changes leave them in place. checkBox gets
        // checkListener as its inverse listener and no plain change listener.
        if ((dirtyFlags & 0x80L) != 0) {
            this.closeView.setOnClickListener(this.closeClickListener);
            this.loginView.setOnClickListener(this.loginClickListener);
            checkBoxcheckListener = this.checkListener;
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkBoxcheckListener
            );
            this.switchView.setOnClickListener(this.switchClickListener);
        }
        // Example: after only setBackgroundDrawable, dirtyFlags is 0x20. 0x20 & 0xa0 is nonzero,
        // so loginView gets the drawable, while 0x20 masked with 0x84, 0x90, 0x88, 0x81 and 0x82
        // is zero and those views stay untouched.
        if ((dirtyFlags & 0xa0L) != 0) {
            ViewBindingAdapter.setBackground(this.loginView, policyBackgroundDrawable);
        }
        if ((dirtyFlags & 0x84L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.iconView, policyImageDrawable);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, policySubtitle);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, policyTitle);
        }
        if ((dirtyFlags & 0x81L) != 0) {
            // The adapter skips the call when the box already has that state, so the value written
            // back by checkListener does not loop.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, policyCheckedBoolean);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            // buttonDrawable is drawn behind the checkbox through bit 0x2.
            ViewBindingAdapter.setBackground(this.checkBox, policyButtonDrawable);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): checked
        flag 1 (0x2L): buttonDrawable
        flag 2 (0x4L): imageDrawable
        flag 3 (0x8L): title
        flag 4 (0x10L): subtitle
        flag 5 (0x20L): backgroundDrawable
        flag 6 (0x40L): clickListener
        flag 7 (0x80L): all
    flag mapping end*/

    static CheckBox getCheckBox(PolicyBinding policyBinding) {
        // Static accessor that lets checkListener reach the private checkBox.
        return policyBinding.checkBox;
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, and after any setter until the
        // next pass clears the word.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
