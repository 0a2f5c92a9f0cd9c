/*
 * Keeps a phone-and-code form in step with a LoginFormViewModel in both directions. Six observable
 * fields of the view model are registered in slots 0 to 5. A change in one reaches onFieldChange,
 * which sets the matching dirty bit, and the next executeBindings pass reads only the fields whose
 * bits are set and updates their views. Text typed into the two ClearEditText inputs flows back
 * through codeWatcher and phoneWatcher. Those watchers and the icon callback are attached only on
 * a full pass (bit 256), which the constructor queues through markAllDirty.
 */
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

public class InputBindingImpl extends BaseInputBinding implements ClickHandler.ClickCallback {

    private static final SparseIntArray sViewsWithIds = null;
    private InverseBindingListener codeWatcher;
    private final View.OnClickListener callbackListener;
    // each bit marks a binding expression that has to be re-evaluated
    private long dirtyFlags;
    private final LinearLayout headerLayout;
    private final TextView headerText;
    private InverseBindingListener phoneWatcher;

    public InputBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }

    /**
     * Handles slot 4, viewModel.code. Only the all-properties id counts; any other id returns
     * false and schedules nothing. Bit 16 makes the next pass refresh codeInput's text.
     */
    private boolean onChangeViewModelCode(ObservableField<String> observableField, int propertyId) {
        if (propertyId == BindingIds.all) {
            // This is the same lock executeBindings holds while it snapshots and clears the flags,
            // so a bit set here is either seen by the running pass or kept for the next one.
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 3, viewModel.submitDisabled; bit 8 refreshes submitText's enabled state and
     * text color.
     */
    private boolean onChangeViewModelSubmitDisabled(ObservableBoolean observableBoolean, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 5, viewModel.hint; bit 32 refreshes the text shown in submitText.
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
     * Handles slot 1, viewModel.loginEnabled; bit 2 refreshes whether actionText is enabled.
     */
    private boolean onChangeViewModelLoginEnabled(ObservableBoolean observableBoolean, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 2, viewModel.codeEnabled; bit 4 refreshes submitText's visibility.
     */
    private boolean onChangeViewModelCodeEnabled(ObservableBoolean observableBoolean, int propertyId) {
        if (propertyId == BindingIds.all) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles slot 0, viewModel.phone; bit 1 refreshes phoneInput's text.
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
        // Dispatches by slot. Slot n goes to the handler that sets bit 1 << n; for example, slot 3
        // sets bit 8. A true result makes ViewDataBinding schedule a rebind, and an unknown slot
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
                        return onChangeViewModelCode((ObservableField) object, propertyId);
                    }
                    return onChangeViewModelSubmitDisabled((ObservableBoolean) object, propertyId);
                }
                return onChangeViewModelCodeEnabled((ObservableBoolean) object, propertyId);
            }
            return onChangeViewModelLoginEnabled((ObservableBoolean) object, propertyId);
        }
        return onChangeViewModelPhone((ObservableField) object, propertyId);
    }

    /**
     * Replaces any pending bits with 256 alone. Every mask tested in executeBindings includes 256,
     * so the following pass refreshes every view and also attaches the watchers and the icon
     * callback.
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
    public final void onClick(int callbackId, View view) {
        // The listener is read at click time rather than captured, so one set after binding still
        // receives clicks. With none set, the click is ignored. callbackId is not examined.
        View.OnClickListener onClickListener = this.clickListener;
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        boolean submitEnabled;
        int submitVisibility;
        int submitTextColor;
        String phone;
        boolean loginEnabled;
        String hint;
        String code;
        // Snapshot and clear under the lock. A field that changes while this pass runs sets a
        // fresh bit and is handled by a later pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        LoginFormViewModel loginFormViewModel = this.viewModel;
        View.OnClickListener onClickListener = this.clickListener;
        // 383 is 256 plus bits 1 to 64, which is every bit except 128. When only 128 is set, this
        // block is skipped. The defaults in the else branch never reach a view, because every
        // setter below is guarded by a mask without 128.
        if ((dirtyFlags & 383) != 0) {
            // 321 is 256 | 64 | 1. The same mask guards the phoneInput update further down, so the
            // value read here is the one applied.
            if ((dirtyFlags & 321) != 0) {
                ObservableField<String> observableField = loginFormViewModel != null ? loginFormViewModel.phone : null;
                // Registering in slot 0 routes later changes of this field into onFieldChange with
                // localFieldId 0. A null view model gives a null field and so a null phone.
                updateRegistration(0, observableField);
                phone = observableField != null ? observableField.get() : null;
            } else {
                phone = null;
            }
            if ((dirtyFlags & 322) != 0) {
                ObservableBoolean observableBoolean = loginFormViewModel != null ? loginFormViewModel.loginEnabled : null;
                updateRegistration(1, observableBoolean);
                loginEnabled = observableBoolean != null ? observableBoolean.get() : false;
            } else {
                loginEnabled = false;
            }
            if ((dirtyFlags & 324) != 0) {
                ObservableBoolean observableBoolean2 = loginFormViewModel != null ? loginFormViewModel.codeEnabled : null;
                updateRegistration(2, observableBoolean2);
                boolean codeEnabled = observableBoolean2 != null ? observableBoolean2.get() : false;
                if ((dirtyFlags & 324) != 0) {
                    dirtyFlags |= codeEnabled ? 4096L : 2048L;
                }
                // When codeEnabled is true, submitText is VISIBLE; otherwise it is GONE and takes
                // no space in the layout.
                submitVisibility = codeEnabled ? View.VISIBLE : View.GONE;
            } else {
                submitVisibility = 0;
            }
            if ((dirtyFlags & 328) != 0) {
                ObservableBoolean observableBoolean3 = loginFormViewModel != null ? loginFormViewModel.submitDisabled : null;
                updateRegistration(3, observableBoolean3);
                boolean submitDisabled = observableBoolean3 != null ? observableBoolean3.get() : false;
                if ((dirtyFlags & 328) != 0) {
                    dirtyFlags |= submitDisabled ? 1024L : 512L;
                }
                // submitText is enabled exactly when submitDisabled is false. The color is -1 on
                // every pass through this branch, whatever the flag; as an ARGB int that is
                // 0xFFFFFFFF, opaque white.
                submitEnabled = !submitDisabled;
                submitTextColor = -1;
            } else {
                submitEnabled = false;
                submitTextColor = 0;
            }
            // 336 is 256 | 64 | 16, the same mask as the codeInput text update below.
            if ((dirtyFlags & 336) != 0) {
                ObservableField<String> observableField2 = loginFormViewModel != null ? loginFormViewModel.code : null;
                updateRegistration(4, observableField2);
                code = observableField2 != null ? observableField2.get() : null;
            } else {
                code = null;
            }
            // 352 is 256 | 64 | 32, the same mask as the submitText text update below.
            if ((dirtyFlags & 352) != 0) {
                ObservableField<String> observableField3 = loginFormViewModel != null ? loginFormViewModel.hint : null;
                updateRegistration(5, observableField3);
                hint = observableField3 != null ? observableField3.get() : null;
            } else {
                hint = null;
            }
        } else {
            hint = null;
            phone = null;
            loginEnabled = false;
            submitEnabled = false;
            submitTextColor = 0;
            code = null;
            submitVisibility = 0;
        }
        // Both tests pass only when bit 256 is set, that is, after markAllDirty. Bit 128 alone
        // leaves the icon callback and the two watchers as they are.
        if (((dirtyFlags & 384) != 0) && (dirtyFlags & 256) != 0) {
            this.iconView.setOnClickListener(this.callbackListener);
            // The three null callbacks are left empty and only the inverse listener is wired, so
            // text changes in codeInput reach codeWatcher and from there viewModel.code.
            TextViewBindingAdapter.setTextWatcher(this.codeInput, null, null, null, this.codeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.phoneInput, null, null, null, this.phoneWatcher);
        }
        // codeInput shows viewModel.code, and codeWatcher writes edits back to that same
        // field.
        if ((336 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.codeInput, code);
        }
        // Runs on bit 128 or 256. The same clickListener goes to all five views, so a null
        // listener clears it on every one of them.
        if ((dirtyFlags & 384) != 0) {
            this.contentLayout.setOnClickListener(onClickListener);
            this.containerLayout.setOnClickListener(onClickListener);
            this.headerLayout.setOnClickListener(onClickListener);
            this.headerText.setOnClickListener(onClickListener);
            this.submitText.setOnClickListener(onClickListener);
        }
        if ((dirtyFlags & 322) != 0) {
            this.actionText.setEnabled(loginEnabled);
        }
        if ((dirtyFlags & 321) != 0) {
            // phoneInput shows viewModel.phone, and phoneWatcher writes edits back there.
            TextViewBindingAdapter.setText(this.phoneInput, phone);
        }
        if ((dirtyFlags & 328) != 0) {
            this.submitText.setEnabled(submitEnabled);
            this.submitText.setTextColor(submitTextColor);
        }
        if ((dirtyFlags & 352) != 0) {
            // submitText displays the view model's hint, while its enabled state, color and
            // visibility come from the other flag branches.
            TextViewBindingAdapter.setText(this.submitText, hint);
        }
        if ((dirtyFlags & 324) != 0) {
            this.submitText.setVisibility(submitVisibility);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        // Returns true from construction until the first pass, and again whenever any bit is
        // pending.
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    /**
     * Casts the mapped views: bindings[0] is contentLayout, [1] iconView, [2] headerLayout, [3]
     * headerText, [5] submitText, [7] containerLayout and [8] actionText.
     */
    private InputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, 0 to 5. Indices do not follow the parameter
        // order: bindings[6] is codeInput and bindings[4] is phoneInput.
        super(bindingComponent, root, 6, (ImageView) bindings[1], (ClearEditText) bindings[6], (LinearLayout) bindings[0], (FrameLayout) bindings[7], (TextView) bindings[8], (ClearEditText) bindings[4], (TextView) bindings[5]);
        // Inverse binding for codeInput. Edits go into viewModel.code and are dropped while the
        // view model or field is null.
        this.codeWatcher = new InverseBindingListener() {
            @Override // androidx.databinding.InverseBindingListener
            public void onChange() {
                String text = TextViewBindingAdapter.getTextString(InputBindingImpl.this.codeInput);
                LoginFormViewModel loginFormViewModel = InputBindingImpl.this.viewModel;
                if (loginFormViewModel != null) {
                    ObservableField<String> observableField = loginFormViewModel.code;
                    if (observableField != null) {
                        observableField.set(text);
                    }
                }
            }
        };
        // Inverse binding for phoneInput. Edits go into viewModel.phone and are dropped while
        // the view model or field is null.
        this.phoneWatcher = new InverseBindingListener() {
            @Override // androidx.databinding.InverseBindingListener
            public void onChange() {
                String text = TextViewBindingAdapter.getTextString(InputBindingImpl.this.phoneInput);
                LoginFormViewModel loginFormViewModel = InputBindingImpl.this.viewModel;
                if (loginFormViewModel != null) {
                    ObservableField<String> observableField = loginFormViewModel.phone;
                    if (observableField != null) {
                        observableField.set(text);
                    }
                }
            }
        };
        // -1 sets every bit; markAllDirty at the end replaces it with 256, so hasPendingBindings
        // reports true from here on.
        this.dirtyFlags = -1L;
        // Clears the layout tags that mapBindings used to find each view.
        this.iconView.setTag(null);
        this.codeInput.setTag(null);
        this.contentLayout.setTag(null);
        this.containerLayout.setTag(null);
        this.actionText.setTag(null);
        LinearLayout linearLayout = (LinearLayout) bindings[2];
        this.headerLayout = linearLayout;
        linearLayout.setTag(null);
        TextView textView = (TextView) bindings[3];
        this.headerText = textView;
        textView.setTag(null);
        this.phoneInput.setTag(null);
        this.submitText.setTag(null);
        setRootTag(root);
        // This listener is created with this binding and id 1, and the first full pass attaches it
        // to iconView.
        this.callbackListener = new ClickHandler(this, 1);
        // Queues the first full pass, which attaches callbackListener and both watchers created
        // above.
        markAllDirty();
    }
}
