package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torsavex.awesome.uc.ui.cylavik.BindingIds;
import com.torsavex.awesome.uc.ui.cylavik.ClearEditText;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;

import callback.ClickHandler;

/**
 * Bits 1, 2, 4, 8, 16 and 32 follow observable slots 0 to 5. Bit 64 appears in every view-model
 * mask and 128 in the click-listener mask. Bit 256 forces a full rebind.
 */
public class InputBindingImpl extends BaseInputBinding implements ClickHandler.ClickCallback {

    /**
     * Null means no views are found by id; all nine are found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private InverseBindingListener accountWatcher;
    private final View.OnClickListener callbackListener;
    // each bit marks a binding expression that has to be re-evaluated
    private long dirtyFlags;
    private final LinearLayout headerLayout;
    private final TextView headerText;
    private InverseBindingListener passwordWatcher;

    public InputBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 9 is the number of view slots, bindings[0] to bindings[8], that the private
        // constructor casts.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    /**
     * Called for slot 4, which executeBindings registers as viewModel.code. Only BindingIds.all
     * marks bit 16; other property ids return false and cause no rebind.
     */
    private boolean onChangeViewModelPassword(ObservableField<String> observableField, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * Called for slot 3, registered as viewModel.submitDisabled, and marks bit 8.
     */
    private boolean onChangeViewModelEnabled(ObservableBoolean observableBoolean, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Called for slot 5, registered as viewModel.hint, and marks bit 32.
     */
    private boolean onChangeViewModelHint(ObservableField<String> observableField, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    /**
     * Called for slot 1, registered as viewModel.loginEnabled, and marks bit 2.
     */
    private boolean onChangeViewModelVisible(ObservableBoolean observableBoolean, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Called for slot 2, registered as viewModel.codeEnabled, and marks bit 4.
     */
    private boolean onChangeViewModelLoading(ObservableBoolean observableBoolean, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Called for slot 0, registered as viewModel.phone, and marks bit 1.
     */
    private boolean onChangeViewModelPhone(ObservableField<String> observableField, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    // localFieldId is the slot passed to updateRegistration in executeBindings
    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int propertyId) {
        // Slot numbers must match the updateRegistration calls in executeBindings. Any other slot
        // returns false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        if (localFieldId != 4) {
                            if (localFieldId != 5) {
                                return false;
                            }
                            return onChangeViewModelHint((ObservableField) object, propertyId);
                        }
                        return onChangeViewModelPassword((ObservableField) object, propertyId);
                    }
                    return onChangeViewModelEnabled((ObservableBoolean) object, propertyId);
                }
                return onChangeViewModelLoading((ObservableBoolean) object, propertyId);
            }
            return onChangeViewModelVisible((ObservableBoolean) object, propertyId);
        }
        return onChangeViewModelPhone((ObservableField) object, propertyId);
    }

    /**
     * Every mask tested in executeBindings includes 256, so this one bit re-applies everything.
     */
    public void markAllDirty() {
        synchronized (this) {
            this.dirtyFlags = 256L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        markAllDirty();
    }

    @Override // callback.ClickHandler.ClickCallback
    public final void onClick(int i2, View view) {
        // Clicks on iconView arrive here through ClickHandler id 1. They are dropped while no
        // listener is set.
        View.OnClickListener onClickListener = this.clickListener;
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long j2;
        boolean z2;
        int i2;
        int i4;
        String str;
        boolean z4;
        String str2;
        String str3;
        // Flags are read and cleared under the lock. A change arriving during this pass then sets
        // fresh bits for another pass instead of being lost.
        synchronized (this) {
            j2 = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        LoginFormViewModel loginFormViewModel = this.viewModel;
        View.OnClickListener onClickListener = this.clickListener;
        // 383 is 256 plus bits 1 to 64. For example, 321 is 256, 64 and 1: a full rebind, a
        // view-model change or a phone change.
        if ((j2 & 383) != 0) {
            if ((j2 & 321) != 0) {
                // A null view model or field gives null text, false, and the defaults set below.
                ObservableField<String> observableField = loginFormViewModel != null ? loginFormViewModel.phone : null;
                updateRegistration(0, observableField);
                str = observableField != null ? observableField.get() : null;
            } else {
                str = null;
            }
            if ((j2 & 322) != 0) {
                ObservableBoolean observableBoolean = loginFormViewModel != null ? loginFormViewModel.loginEnabled : null;
                updateRegistration(1, observableBoolean);
                z4 = observableBoolean != null ? observableBoolean.get() : false;
            } else {
                z4 = false;
            }
            if ((j2 & 324) != 0) {
                ObservableBoolean observableBoolean2 = loginFormViewModel != null ? loginFormViewModel.codeEnabled : null;
                updateRegistration(2, observableBoolean2);
                boolean z6 = observableBoolean2 != null ? observableBoolean2.get() : false;
                if ((j2 & 324) != 0) {
                    j2 |= z6 ? 4096L : 2048L;
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so submitText shows only while codeEnabled
                // is true.
                i2 = z6 ? 0 : 8;
            } else {
                i2 = 0;
            }
            if ((j2 & 328) != 0) {
                ObservableBoolean observableBoolean3 = loginFormViewModel != null ? loginFormViewModel.submitDisabled : null;
                updateRegistration(3, observableBoolean3);
                boolean z7 = observableBoolean3 != null ? observableBoolean3.get() : false;
                if ((j2 & 328) != 0) {
                    j2 |= z7 ? 1024L : 512L;
                }
                // When submitDisabled is true, submitText is disabled. The color is -1 either way,
                // which as ARGB is opaque white.
                z2 = !z7;
                i4 = -1;
            } else {
                z2 = false;
                i4 = 0;
            }
            if ((j2 & 336) != 0) {
                ObservableField<String> observableField2 = loginFormViewModel != null ? loginFormViewModel.code : null;
                updateRegistration(4, observableField2);
                str3 = observableField2 != null ? observableField2.get() : null;
            } else {
                str3 = null;
            }
            if ((j2 & 352) != 0) {
                ObservableField<String> observableField3 = loginFormViewModel != null ? loginFormViewModel.hint : null;
                updateRegistration(5, observableField3);
                str2 = observableField3 != null ? observableField3.get() : null;
            } else {
                str2 = null;
            }
        } else {
            // No view-model bit is set, so none of these values are applied below.
            str2 = null;
            str = null;
            z4 = false;
            z2 = false;
            i4 = 0;
            str3 = null;
            i2 = 0;
        }
        // 384 already contains 256, so this runs only on a full rebind. Listeners and text
        // watchers are attached once, not on every pass.
        if (((j2 & 384) != 0) && (j2 & 256) != 0) {
            this.iconView.setOnClickListener(this.callbackListener);
            TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, this.accountWatcher);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, this.passwordWatcher);
        }
        // inputField shows viewModel.code, and accountWatcher writes edits back to that same
        // field.
        if ((336 & j2) != 0) {
            TextViewBindingAdapter.setText(this.inputField, str3);
        }
        if ((j2 & 384) != 0) {
            this.contentLayout.setOnClickListener(onClickListener);
            this.containerLayout.setOnClickListener(onClickListener);
            this.headerLayout.setOnClickListener(onClickListener);
            this.headerText.setOnClickListener(onClickListener);
            this.submitText.setOnClickListener(onClickListener);
        }
        if ((j2 & 322) != 0) {
            this.actionText.setEnabled(z4);
        }
        if ((j2 & 321) != 0) {
            // passwordInput shows viewModel.phone, and passwordWatcher writes edits back there.
            TextViewBindingAdapter.setText(this.passwordInput, str);
        }
        if ((j2 & 328) != 0) {
            this.submitText.setEnabled(z2);
            this.submitText.setTextColor(i4);
        }
        if ((j2 & 352) != 0) {
            TextViewBindingAdapter.setText(this.submitText, str2);
        }
        if ((j2 & 324) != 0) {
            this.submitText.setVisibility(i2);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Non-zero means a pass is pending. After construction this holds 256 until the first
            // executeBindings.
            return this.dirtyFlags != 0;
        }
    }

    private InputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, 0 to 5. Indices do not follow the parameter
        // order: bindings[6] is inputField and bindings[4] is passwordInput.
        super(bindingComponent, root, 6, (ImageView) bindings[1], (ClearEditText) bindings[6], (LinearLayout) bindings[0], (FrameLayout) bindings[7], (TextView) bindings[8], (ClearEditText) bindings[4], (TextView) bindings[5]);
        // Inverse binding for inputField. Edits go into viewModel.code and are dropped while the
        // view model or field is null.
        this.accountWatcher = new InverseBindingListener() {
            @Override // androidx.databinding.InverseBindingListener
            public void onChange() {
                String a5 = TextViewBindingAdapter.getTextString(InputBindingImpl.this.inputField);
                LoginFormViewModel loginFormViewModel = InputBindingImpl.this.viewModel;
                if (loginFormViewModel != null) {
                    ObservableField<String> observableField = loginFormViewModel.code;
                    if (observableField != null) {
                        observableField.set(a5);
                    }
                }
            }
        };
        // Inverse binding for passwordInput. Edits go into viewModel.phone and are dropped while
        // the view model or field is null.
        this.passwordWatcher = new InverseBindingListener() {
            @Override // androidx.databinding.InverseBindingListener
            public void onChange() {
                String a5 = TextViewBindingAdapter.getTextString(InputBindingImpl.this.passwordInput);
                LoginFormViewModel loginFormViewModel = InputBindingImpl.this.viewModel;
                if (loginFormViewModel != null) {
                    ObservableField<String> observableField = loginFormViewModel.phone;
                    if (observableField != null) {
                        observableField.set(a5);
                    }
                }
            }
        };
        // -1 marks everything pending until markAllDirty narrows it to 256 below.
        this.dirtyFlags = -1L;
        // The tags were needed only for mapBindings to find the views, so they are cleared after
        // lookup.
        this.iconView.setTag(null);
        this.inputField.setTag(null);
        this.contentLayout.setTag(null);
        this.containerLayout.setTag(null);
        this.actionText.setTag(null);
        LinearLayout linearLayout = (LinearLayout) bindings[2];
        this.headerLayout = linearLayout;
        linearLayout.setTag(null);
        TextView textView = (TextView) bindings[3];
        this.headerText = textView;
        textView.setTag(null);
        this.passwordInput.setTag(null);
        this.submitText.setTag(null);
        setRootTag(root);
        // Assigned before markAllDirty schedules the first rebind, which attaches this listener to
        // iconView.
        this.callbackListener = new ClickHandler(this, 1);
        markAllDirty();
    }
}
