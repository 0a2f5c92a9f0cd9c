/*
 * Binds the login form to a LoginFormViewModel. Setting viewModel or clickListener marks a bit in
 * dirtyFlags and schedules a rebind. executeBindings then reads each model observable whose bit is
 * set, registers it in a numbered slot so that later changes come back through onFieldChange as
 * further bits, and pushes the values into the views. Text typed into phoneInput or codeInput
 * flows back into the model through two InverseBindingListeners. Clicks on the three clickable
 * views travel through ClickHandler ids 1 to 3 into onClick, which forwards each one to the single
 * clickListener.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickHandler;
import com.torsavex.awesome.uc.ui.cylavik.BR;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;
import com.torsavex.awesome.uc.ui.cylavik.R;

public class LoginBinding extends AbstractLoginBinding implements ClickHandler.ClickCallback {
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views found by id rather than by binding tag get fixed slots 7 to 10 in the array that
        // mapBindings fills. Slots 0 to 6 are the tagged views, so the constructor asks for 11
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.login_title, 7);
        sViewsWithIds.put(R.id.login_desc, 8);
        sViewsWithIds.put(R.id.layout_phone, 9);
        sViewsWithIds.put(R.id.layout_code, 10);
    }
    // variables
    private InverseBindingListener codeWatcher = new InverseBindingListener() {
        // codeInput is two-way with viewModel.code. This writes the text into code, and a change
        // to code marks 0x20, which rewrites codeInput on the next pass. Nothing is stored while
        // viewModel or code is null.
        @Override
        public void onChange() {
            // Writes the text of codeInput back into viewModel.code
            String codeInputText = TextViewBindingAdapter.getTextString(codeInput);
            // viewModel
            LoginFormViewModel viewModel = LoginBinding.this.viewModel;
            if (viewModel != null) {
                // viewModel.code
                ObservableField<String> viewModelCode = viewModel.code;
                if (viewModelCode != null) {
                    viewModelCode.set(codeInputText);
                }
            }
        }
    };
    private InverseBindingListener phoneWatcher = new InverseBindingListener() {
        // phoneInput is two-way with viewModel.phone, whose change marks 0x1 and rewrites
        // phoneInput.
        @Override
        public void onChange() {
            // Writes the text of phoneInput back into viewModel.phone
            String phoneInputText = TextViewBindingAdapter.getTextString(phoneInput);
            // viewModel
            LoginFormViewModel viewModel = LoginBinding.this.viewModel;
            if (viewModel != null) {
                // viewModel.phone
                ObservableField<String> viewModelPhone = viewModel.phone;
                if (viewModelPhone != null) {
                    viewModelPhone.set(phoneInputText);
                }
            }
        }
    };
    /**
     * There is one ClickHandler per clickable view. The id each one carries selects the case in
     * onClick: 1 is iconView, 2 is sendCodeText and 3 is loginButton.
     */
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;

    /**
     * Bits 0x1 to 0x20 are the six observables, 0x40 is viewModel, 0x100 is clickListener and
     * 0x800 is a full rebind. The field starts at -1 until invalidateAll runs. Every access is
     * wrapped in synchronized(this), so a bit set during a pass is not lost when executeBindings
     * copies and clears the field.
     */
    private long dirtyFlags = -1;
    /**
     * mapBindings walks the views under root and fills an 11-slot array, using binding tags and
     * the ids in sViewsWithIds. The private constructor then casts each slot to its view type.
     */
    public LoginBinding(@androidx.annotation.NonNull DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null,
                 sViewsWithIds));
    }
    private LoginBinding(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        // 6 is the number of observable slots this binding can register, matching the six cases in
        // onFieldChange.
        super(bindingComponent, root, 6
            , (android.widget.ImageView) bindings[1]
            , (com.torsavex.awesome.uc.ui.cylavik.ClearEditText) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (com.torsavex.awesome.uc.ui.cylavik.ClearEditText) bindings[2]
            , (android.widget.TextView) bindings[3]
        );
        // mapBindings found these views by their binding tags. Clearing the tags leaves the views
        // untagged once they have been looked up.
        this.iconView.setTag(null);
        this.codeInput.setTag(null);
        this.phoneError.setTag(null);
        // rootLayout is the root at index 0. codeLayout, phoneLayout, descText and titleText
        // came from ids and have no tag to clear.
        this.rootLayout.setTag(null);
        this.loginButton.setTag(null);
        this.phoneInput.setTag(null);
        this.sendCodeText.setTag(null);
        // Stores this binding on the root view, so the data binding library can return it later
        // for the same view.
        setRootTag(root);
        // listeners
        mCallback3 = new ClickHandler(this, 3);
        mCallback1 = new ClickHandler(this, 1);
        mCallback2 = new ClickHandler(this, 2);
        invalidateAll();
    }
    /**
     * Sets only the full-rebind bit 0x800. Every mask tested in executeBindings includes 0x800, so
     * the next pass rereads all six observables and reattaches all listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x800L;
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
     * Replacing the model sets 0x40, which is part of every observable's mask from 0x841 to 0x860.
     * The next pass therefore reads all six fields of the new model and moves each registration
     * slot onto them. Example: 0x40 & 0x841 = 0x40, so phone is read again.
     */
    @Override
    public void setViewModel(@androidx.annotation.Nullable com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x40L;
        }
        // notifyPropertyChanged tells outside observers of this binding that viewModel changed.
        // requestRebind then schedules executeBindings rather than running it now.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    /**
     * 0x100 is in none of executeBindings' masks, so no view changes. onClick reads clickListener
     * when a click arrives, so the new listener takes effect on the next click.
     */
    @Override
    public void setClickListener(@androidx.annotation.Nullable android.view.View.OnClickListener ClickListener) {
        this.clickListener = ClickListener;
        synchronized(this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.clickListener);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow the updateRegistration slots in executeBindings: 0 phone, 1
        // phoneEnabled, 2 loginEnabled, 3 resendCodeText, 4 errorText, 5 code.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPhone((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelLoginEnabled((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelSend((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelTip((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelError((ObservableField<String>) object, fieldId);
            case 5 :
                return onChangeViewModelCode((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each change handler reacts only to BR._all, which ObservableField and ObservableBoolean send
     * from set(). It ORs in the slot's bit and returns true, so the library schedules a rebind.
     */
    private boolean onChangeViewModelPhone(ObservableField<String> ViewModelPhone, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoginEnabled(ObservableBoolean ViewModelLoginEnabled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSend(ObservableBoolean ViewModelSend, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTip(ObservableField<String> ViewModelTip, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelError(ObservableField<String> ViewModelError, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCode(ObservableField<String> ViewModelCode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. Changes that arrive during the pass set
        // fresh bits and get their own pass instead of being erased.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LoginFormViewModel viewModel = this.viewModel;
        // These defaults apply when the model or a field is null: null text, false for both
        // enabled states, and a visibility of 0 until it is computed.
        String viewModelPhoneGet = null;
        boolean viewModelLoginEnabledGet = false;
        boolean viewModelSendGet = false;
        String viewModelTipGet = null;
        String viewModelErrorGet = null;
        int viewModelErrorVisibility = 0;
        String viewModelCodeGet = null;

        // 0x87f is the OR of the six observable bits, the viewModel bit and the full-rebind bit.
        // If none of these is set, no model value needs reading.
        if ((dirtyFlags & 0x87fL) != 0) {
            // Each block tests its own bit plus 0x40 and 0x800. Example: a phone change sets 0x1,
            // so only this block runs. A phoneEnabled change sets 0x2, and 0x2 & 0x841 is 0, so
            // phone is not read again.
            if ((dirtyFlags & 0x841L) != 0) {
                ObservableField<String> viewModelPhone = null;
                if (viewModel != null) {
                    // read viewModel.phone
                    viewModelPhone = viewModel.phone;
                }
                // Registration runs even when viewModelPhone is null. That removes the slot-0
                // listener from the previous model's field, so its later changes no longer reach
                // this binding.
                updateRegistration(0, viewModelPhone);
                if (viewModelPhone != null) {
                    // read viewModel.phone.get()
                    viewModelPhoneGet = viewModelPhone.get();
                }
            }
            // This block reads viewModel.phoneEnabled into slot 1. Its value later sets
            // loginButton's enabled state.
            if ((dirtyFlags & 0x842L) != 0) {
                ObservableBoolean viewModelLoginEnabled = null;
                if (viewModel != null) {
                    // read viewModel.phoneEnabled
                    viewModelLoginEnabled = viewModel.phoneEnabled;
                }
                updateRegistration(1, viewModelLoginEnabled);
                if (viewModelLoginEnabled != null) {
                    // read viewModel.phoneEnabled.get()
                    viewModelLoginEnabledGet = viewModelLoginEnabled.get();
                }
            }
            // This block reads viewModel.loginEnabled into slot 2. Its value later sets
            // sendCodeText's enabled state.
            if ((dirtyFlags & 0x844L) != 0) {
                ObservableBoolean viewModelSend = null;
                if (viewModel != null) {
                    // read viewModel.loginEnabled
                    viewModelSend = viewModel.loginEnabled;
                }
                updateRegistration(2, viewModelSend);
                if (viewModelSend != null) {
                    // read viewModel.loginEnabled.get()
                    viewModelSendGet = viewModelSend.get();
                }
            }
            // viewModel.resendCodeText, registered in slot 3, supplies the text shown in
            // sendCodeText.
            if ((dirtyFlags & 0x848L) != 0) {
                ObservableField<String> viewModelTip = null;
                if (viewModel != null) {
                    // read viewModel.resendCodeText
                    viewModelTip = viewModel.resendCodeText;
                }
                updateRegistration(3, viewModelTip);
                if (viewModelTip != null) {
                    // read viewModel.resendCodeText.get()
                    viewModelTipGet = viewModelTip.get();
                }
            }
            // The masked value is kept in a variable because both the read below and the flag
            // branch test the same mask.
            long dirtyFlagsError = dirtyFlags & 0x850L;
            if (dirtyFlagsError != 0) {
                ObservableField<String> viewModelError = null;
                if (viewModel != null) {
                    // read viewModel.errorText
                    viewModelError = viewModel.errorText;
                }
                updateRegistration(4, viewModelError);
                if (viewModelError != null) {
                    // read viewModel.errorText.get()
                    viewModelErrorGet = viewModelError.get();
                }
                // A null errorText leaves viewModelErrorEmpty false, so phoneError shows as
                // VISIBLE with null text. Only an empty string hides it, and INVISIBLE keeps the
                // space it takes in the layout.
                boolean viewModelErrorEmpty = false;
                if (viewModelErrorGet != null) {
                    // read viewModel.errorText.get().isEmpty()
                    viewModelErrorEmpty = viewModelErrorGet.isEmpty();
                }
                if (dirtyFlagsError != 0) {
                    if (viewModelErrorEmpty) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read viewModel.errorText.get().isEmpty() ? View.INVISIBLE : View.VISIBLE
                viewModelErrorVisibility = viewModelErrorEmpty ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
            }
            if ((dirtyFlags & 0x860L) != 0) {
                ObservableField<String> viewModelCode = null;
                if (viewModel != null) {
                    // read viewModel.code
                    viewModelCode = viewModel.code;
                }
                updateRegistration(5, viewModelCode);
                if (viewModelCode != null) {
                    // read viewModel.code.get()
                    viewModelCodeGet = viewModelCode.get();
                }
            }
        }
        // Listeners are attached only on a full rebind. The watchers get null before, on and after
        // callbacks, so only the inverse listener fires when text changes.
        if ((dirtyFlags & 0x800L) != 0) {
            this.iconView.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.codeInput, null, null, null, codeWatcher);
            this.loginButton.setOnClickListener(mCallback3);
            TextViewBindingAdapter.setTextWatcher(this.phoneInput, null, null, null, phoneWatcher);
            this.sendCodeText.setOnClickListener(mCallback2);
        }
        // code feeds codeInput and phone feeds phoneInput, matching the two watchers above.
        if ((dirtyFlags & 0x860L) != 0) {
            // TextViewBindingAdapter.setText skips the write when the text already matches.
            // Pushing code back after codeWatcher stored it therefore neither retriggers the
            // watcher nor moves the cursor.
            TextViewBindingAdapter.setText(this.codeInput, viewModelCodeGet);
        }
        if ((dirtyFlags & 0x850L) != 0) {
            TextViewBindingAdapter.setText(this.phoneError, viewModelErrorGet);
            this.phoneError.setVisibility(viewModelErrorVisibility);
        }
        // loginButton and sendCodeText stay disabled while their observable or the viewModel is
        // null, since the booleans default to false.
        if ((dirtyFlags & 0x842L) != 0) {
            this.loginButton.setEnabled(viewModelLoginEnabledGet);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            TextViewBindingAdapter.setText(this.phoneInput, viewModelPhoneGet);
        }
        if ((dirtyFlags & 0x844L) != 0) {
            this.sendCodeText.setEnabled(viewModelSendGet);
        }
        if ((dirtyFlags & 0x848L) != 0) {
            // sendCodeText gets its enabled state and its text in separate blocks, so either one
            // can change alone.
            TextViewBindingAdapter.setText(this.sendCodeText, viewModelTipGet);
        }
    }
    // callback impl
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // All three cases forward the clicked view to the same clickListener, or drop the click
        // when none is set. The listener has to tell iconView, sendCodeText and loginButton apart
        // by the view it receives.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                if (clickListener != null) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                if (clickListener != null) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // clickListener
                android.view.View.OnClickListener clickListener = this.clickListener;
                // clickListener != null
                if (clickListener != null) {
                    clickListener.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.phone
        flag 1 (0x2L): viewModel.phoneEnabled
        flag 2 (0x4L): viewModel.loginEnabled
        flag 3 (0x8L): viewModel.resendCodeText
        flag 4 (0x10L): viewModel.errorText
        flag 5 (0x20L): viewModel.code
        flag 6 (0x40L): viewModel
        flag 8 (0x100L): clickListener
        flag 11 (0x800L): null
        flag 12 (0x1000L): viewModel.errorText.get() is not empty
        flag 13 (0x2000L): viewModel.errorText.get() is empty
    flag mapping end*/
}
