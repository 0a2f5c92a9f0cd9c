/*
 * Binds a policy row. Three icons, a title, a subtitle, a checked state and a click listener drive
 * the views found under the root. Each setter stores its value, sets its own bit in dirtyFlags and
 * schedules a rebind, and executeBindings then updates only the views whose bits are set. The
 * checked state is two-way: setChecked registers the ObservableBoolean so its changes return
 * through onFieldChange, and checkListener writes the box's state back into it. closeView,
 * loginView and switchView click through ClickHandler ids 1 to 3 into onClick, which forwards to
 * the one clickListener.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import callback.ClickHandler;
import com.torsavex.awesome.uc.ui.cylavik.BR;
import com.torsavex.awesome.uc.ui.cylavik.R;

public class PolicyItemBinding extends AbstractItemBinding implements ClickHandler.ClickCallback {
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // This view has no binding tag, so mapBindings puts it at index 8, which the super call
        // passes on as policyView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.policy, 8);
    }
    // views
    @androidx.annotation.NonNull
    private final ImageView iconView;
    @androidx.annotation.NonNull
    private final TextView titleView;
    @androidx.annotation.NonNull
    private final LinearLayout rootLayout;
    @androidx.annotation.NonNull
    private final TextView subtitleView;
    @androidx.annotation.NonNull
    private final CheckBox checkBox;
    // variables
    private InverseBindingListener checkListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the check box state back into checked
            boolean boxChecked = checkBox.isChecked();
            androidx.databinding.ObservableBoolean checked = PolicyItemBinding.this.checked;
            boolean checkedNotNull = false;
            // checked != null
            checkedNotNull = (checked) != (null);
            if (checkedNotNull) {
                checked.set(boxChecked);

            }
        }
    };
    /**
     * Each ClickHandler's id picks a case in onClick: 1 is closeView, 2 is loginView and 3 is
     * switchView.
     */
    private final View.OnClickListener closeClickListener;
    private final View.OnClickListener loginClickListener;
    private final View.OnClickListener switchClickListener;

    /**
     * Bits 0x1 to 0x40 belong to the seven setters and 0x80 is a full rebind. The value -1 keeps
     * every bit pending until invalidateAll runs in the constructor.
     */
    private long dirtyFlags = -1;
    public PolicyItemBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null,
                 sViewsWithIds));
    }
    private PolicyItemBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        // 1 is the number of observable slots, since only checked is registered, in slot 0. The
        // casts take closeView from slot 1, loginView from 6, switchView from 7 and policyView
        // from 8.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
        );
        this.closeView.setTag(null);
        this.loginView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (android.widget.ImageView) bindings[2];
        this.iconView.setTag(null);
        this.titleView = (android.widget.TextView) bindings[3];
        this.titleView.setTag(null);
        this.subtitleView = (android.widget.TextView) bindings[4];
        this.subtitleView.setTag(null);
        this.checkBox = (android.widget.CheckBox) bindings[5];
        this.checkBox.setTag(null);
        this.switchView.setTag(null);
        setRootTag(root);
        // listeners
        loginClickListener = new ClickHandler(this, 2);
        switchClickListener = new ClickHandler(this, 3);
        closeClickListener = new ClickHandler(this, 1);
        invalidateAll();
    }
    /**
     * Every mask in executeBindings includes 0x80, so this one bit makes the next pass rewrite all
     * views and reattach the listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    /**
     * leftIcon, bit 0x2, becomes the background of checkBox.
     */
    @Override
    public void setLeftIcon(@androidx.annotation.Nullable android.graphics.drawable.Drawable leftIcon) {
        this.leftIcon = leftIcon;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.leftIcon);
        super.requestRebind();
    }
    /**
     * rightIcon, bit 0x4, is drawn in the private iconView at slot 2.
     */
    @Override
    public void setRightIcon(@androidx.annotation.Nullable android.graphics.drawable.Drawable rightIcon) {
        this.rightIcon = rightIcon;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.rightIcon);
        super.requestRebind();
    }
    /**
     * updateRegistration runs first, so the old ObservableBoolean stops notifying this binding and
     * the new one starts. With null, only the old listener is removed. Bit 0x1 then makes the next
     * pass copy the new value into checkBox.
     */
    @Override
    public void setChecked(@androidx.annotation.Nullable androidx.databinding.ObservableBoolean checked) {
        updateRegistration(0, checked);
        this.checked = checked;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.checked);
        super.requestRebind();
    }
    /**
     * actionIcon, bit 0x20, becomes the background of loginView.
     */
    @Override
    public void setActionIcon(@androidx.annotation.Nullable android.graphics.drawable.Drawable actionIcon) {
        this.actionIcon = actionIcon;
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.actionIcon);
        super.requestRebind();
    }
    /**
     * 0x40 is in no mask in executeBindings, so this only schedules a pass that writes nothing.
     * onClick reads the field when a click arrives.
     */
    @Override
    public void setClickListener(@androidx.annotation.Nullable android.view.View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }
    /**
     * title uses bit 0x10 and fills titleView. subtitle below uses bit 0x8 and fills subtitleView.
     */
    @Override
    public void setTitle(@androidx.annotation.Nullable java.lang.String title) {
        this.title = title;
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@androidx.annotation.Nullable java.lang.String subtitle) {
        this.subtitle = subtitle;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.subtitle);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCheckedState((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Reacts only to BR._all, which ObservableBoolean.set sends. It then ORs in 0x1, so the next
     * pass rewrites checkBox.
     */
    private boolean onChangeCheckedState(androidx.databinding.ObservableBoolean CheckedState, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. Bits set while the views are being
        // written start another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Each field is copied to a local once, so every view written in this pass sees the same
        // values even if a setter replaces a field meanwhile.
        android.graphics.drawable.Drawable leftIcon = this.leftIcon;
        androidx.databinding.ObservableBoolean checked = this.checked;
        android.graphics.drawable.Drawable rightIcon = this.rightIcon;
        java.lang.String subtitle = this.subtitle;
        java.lang.String title = this.title;
        android.graphics.drawable.Drawable actionIcon = this.actionIcon;
        boolean checkedGet = false;
        // checkedGet stays false when checked is null, so clearing checked unticks the box.
        // Example: setChecked(null) sets 0x1, 0x1 & 0x81 is nonzero, and false is written to
        // checkBox.
        if ((dirtyFlags & 0x81L) != 0 && checked != null) {
            // read checked.get()
            checkedGet = checked.get();
        }
        if ((dirtyFlags & 0x80L) != 0) {
            this.closeView.setOnClickListener(closeClickListener);
            this.loginView.setOnClickListener(loginClickListener);
            // Only the inverse listener is installed. The null argument leaves no plain
            // OnCheckedChangeListener on the box.
            CompoundButtonBindingAdapter.setListeners(this.checkBox, null, checkListener);
            this.switchView.setOnClickListener(switchClickListener);
        }
        // 0xa0 is actionIcon (0x20) plus a full rebind; actionIcon becomes the background of
        // loginView.
        if ((dirtyFlags & 0xa0L) != 0) {
            ViewBindingAdapter.setBackground(this.loginView, actionIcon);
        }
        if ((dirtyFlags & 0x84L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.iconView, rightIcon);
        }
        if ((dirtyFlags & 0x90L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
        if ((dirtyFlags & 0x88L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, subtitle);
        }
        if ((dirtyFlags & 0x81L) != 0) {
            // CompoundButtonBindingAdapter.setChecked does nothing when the box already matches,
            // so the value that checkListener just stored does not toggle the box again.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, checkedGet);
        }
        if ((dirtyFlags & 0x82L) != 0) {
            ViewBindingAdapter.setBackground(this.checkBox, leftIcon);
        }
    }
    // callback impl
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // All three ids forward the clicked view to the same clickListener, and drop the click
        // when none is set. The listener tells closeView, loginView and switchView apart by the
        // view it receives.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // clickListener != null
                boolean clickListenerNotNull = false;
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;



                clickListenerNotNull = (clickListener) != (null);
                if (clickListenerNotNull) {



                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // clickListener != null
                boolean clickListenerNotNull = false;
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;



                clickListenerNotNull = (clickListener) != (null);
                if (clickListenerNotNull) {



                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // clickListener != null
                boolean clickListenerNotNull = false;
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;



                clickListenerNotNull = (clickListener) != (null);
                if (clickListenerNotNull) {



                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): checked
        flag 1 (0x2L): leftIcon
        flag 2 (0x4L): rightIcon
        flag 3 (0x8L): subtitle
        flag 4 (0x10L): title
        flag 5 (0x20L): actionIcon
        flag 6 (0x40L): clickListener
        flag 7 (0x80L): null
    flag mapping end*/
}
