/*
 * Two-way binds a phone-and-code login form to a LoginFormViewModel. Eight observables, in
 * registration slots 0 to 7 with dirty bits 1 to 128, drive the login button, error text, both
 * inputs, the agreement check box and the send-code text. Three InverseBindingListeners copy the
 * phone, code and check-box state back into the view model. The view-model, icon and
 * click-listener setters mark bits 256, 512 and 4096, and bit 16384 forces a full pass.
 * executeBindings then reads and writes only what the set bits cover.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import callback.ClickHandler;
import com.torsavex.awesome.uc.ui.cylavik.BR;
import com.torsavex.awesome.uc.ui.cylavik.ClearEditText;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;
import com.torsavex.awesome.uc.ui.cylavik.R;

public class LoginPhoneBinding extends LoginFormBinding implements ClickHandler.ClickCallback {
   /**
    * Maps the views found by id to slots 9 to 14 of the 15-slot bindings array; slots 0 to 8 come
    * from tagged views.
    */
   private static final SparseIntArray sIdsToViews;
   /**
    * Created once in the constructor and attached by the one-time block of executeBindings; after
    * that, each user edit or toggle calls them.
    */
   private InverseBindingListener checkedListener;
   private InverseBindingListener codeTextWatcher;
   private InverseBindingListener phoneTextWatcher;
   /**
    * Pending work bits. Each field mask in executeBindings is its own bit plus 0x100 (view model
    * replaced) and 0x4000 (full pass); for example, the error text uses 0x4104 = 0x4000 | 0x100 |
    * 0x4.
    */
   private long mDirtyFlags;
   /**
    * ClickHandlers for ids 1 to 4, attached to wechatIcon (1), sendCodeText (2), loginButton (3)
    * and closeIcon (4); each reaches onClick, which reads clickListener at tap time.
    */
   private final View.OnClickListener mCallback3;
   private final View.OnClickListener mCallback2;
   private final View.OnClickListener mCallback4;
   private final View.OnClickListener mCallback1;

   static {
      SparseIntArray ids = new SparseIntArray();
      sIdsToViews = ids;
      ids.put(R.id.login_title, 9);
      sIdsToViews.put(R.id.login_desc, 10);
      sIdsToViews.put(R.id.layout_phone, 11);
      sIdsToViews.put(R.id.layout_code, 12);
      sIdsToViews.put(R.id.agreement, 13);
      sIdsToViews.put(R.id.tv_other, 14);
   }

   public LoginPhoneBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sIdsToViews));
   }

   private LoginPhoneBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The count 8 gives one observable slot per view-model field that executeBindings registers.
      super(bindingComponent, root, 8, (TextView)bindings[13], (CheckBox)bindings[6], (ImageView)bindings[1], (ClearEditText)bindings[4], (TextView)bindings[5], (LinearLayout)bindings[0], (LinearLayout)bindings[12], (LinearLayout)bindings[11], (Button)bindings[7], (TextView)bindings[10], (TextView)bindings[9], (ClearEditText)bindings[2], (TextView)bindings[3], (TextView)bindings[14], (ImageView)bindings[8]);
      // Writes the agreement check state back to the view model.
      this.checkedListener = new InverseBindingListener() {
         @Override
         public void onChange() {
            boolean checked = LoginPhoneBinding.this.agreementCheck.isChecked();
            LoginFormViewModel viewModel = LoginPhoneBinding.this.viewModel;
            boolean hasViewModel;
            if (viewModel != null) {
               hasViewModel = true;
            } else {
               hasViewModel = false;
            }

            ObservableBoolean agreementChecked;
            if (hasViewModel) {
               agreementChecked = viewModel.agreementChecked;
            } else {
               agreementChecked = null;
            }

            // Without a view model or field, the toggle stays only in the view.
            if (agreementChecked != null) {
               agreementChecked.set(checked);
            }
         }
      };
      // Reads codeInput and stores its text in viewModel.code. Does nothing while no view model
      // is set.
      this.codeTextWatcher = new InverseBindingListener() {
         @Override
         public void onChange() {
            String text = TextViewBindingAdapter.getTextString(LoginPhoneBinding.this.codeInput);
            LoginFormViewModel viewModel = LoginPhoneBinding.this.viewModel;
            boolean hasViewModel;
            if (viewModel != null) {
               hasViewModel = true;
            } else {
               hasViewModel = false;
            }

            ObservableField<String> code;
            if (hasViewModel) {
               code = viewModel.code;
            } else {
               code = null;
            }

            // Setting the field notifies slot 3 and rebinds codeInput;
            // TextViewBindingAdapter.setText leaves the view alone when the text already matches,
            // so typing does not loop.
            if (code != null) {
               code.set(text);
            }
         }
      };
      // Reads phoneInput and stores its text in viewModel.phone. Does nothing while no view
      // model is set.
      this.phoneTextWatcher = new InverseBindingListener() {
         @Override
         public void onChange() {
            String text = TextViewBindingAdapter.getTextString(LoginPhoneBinding.this.phoneInput);
            LoginFormViewModel viewModel = LoginPhoneBinding.this.viewModel;
            boolean hasViewModel;
            if (viewModel != null) {
               hasViewModel = true;
            } else {
               hasViewModel = false;
            }

            ObservableField<String> phone;
            if (hasViewModel) {
               phone = viewModel.phone;
            } else {
               phone = null;
            }

            // Same round trip through slot 6: the rebind's setText sees the typed text already in
            // phoneInput and skips it.
            if (phone != null) {
               phone.set(text);
            }
         }
      };
      // All bits stay set only until markDirty at the end replaces them with 16384.
      this.mDirtyFlags = -1L;
      // Clears the binding tags on the tagged views now that their references are stored.
      this.agreementCheck.setTag(null);
      this.wechatIcon.setTag(null);
      this.errorText.setTag(null);
      this.closeIcon.setTag(null);
      this.loginButton.setTag(null);
      this.phoneInput.setTag(null);
      this.codeInput.setTag(null);
      this.rootLayout.setTag(null);
      this.sendCodeText.setTag(null);
      this.setRootTag(root);
      this.mCallback3 = new ClickHandler(this, 3);
      this.mCallback2 = new ClickHandler(this, 2);
      this.mCallback4 = new ClickHandler(this, 4);
      this.mCallback1 = new ClickHandler(this, 1);
      // Must come after the listeners above are built, because the first full pass attaches them.
      this.markDirty();
   }

   /**
    * Slot 0 marks bit 1, which drives loginButton's enabled state under mask 0x4101; only
    * whole-value notifications (BR._all) count, and true schedules a rebind.
    */
   private boolean onViewModelLoginEnabledChanged(ObservableBoolean loginEnabled, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 1L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 7 marks bit 128, which refreshes sendCodeText's enabled state.
    */
   private boolean onViewModelSendCodeEnabledChanged(ObservableBoolean sendCodeEnabled, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 128L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 5 marks bit 32, which re-applies the check box state.
    */
   private boolean onViewModelAgreementCheckedChanged(ObservableBoolean agreementChecked, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 32L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 6 marks bit 64, which rewrites phoneInput.
    */
   private boolean onViewModelPhoneChanged(ObservableField<String> phone, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 64L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 3 marks bit 8, which rewrites codeInput.
    */
   private boolean onViewModelCodeChanged(ObservableField<String> code, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 8L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 4 marks bit 16, which rewrites the sendCodeText label.
    */
   private boolean onViewModelCountdownTextChanged(ObservableField<String> countdownText, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 16L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 2 marks bit 4, which updates the error text together with its visibility.
    */
   private boolean onViewModelErrorMessageChanged(ObservableField<String> errorMessage, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 4L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 1 marks bit 2, which rewrites the login button label.
    */
   private boolean onViewModelLoginButtonTextChanged(ObservableField<String> loginButtonText, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 2L;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags;
      // Snapshot and clear under the lock, so a change made during the pass sets a new bit and
      // triggers another pass.
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      // Copied into locals once, so the whole pass uses one consistent set even if a setter runs
      // meanwhile.
      LoginFormViewModel viewModel = this.viewModel;
      Drawable background = this.iconDrawable;
      View.OnClickListener clickListener = this.clickListener;
      boolean loginEnabled;
      String errorMessage;
      int errorVisibility;
      String code;
      String countdownText;
      String phone;
      boolean sendCodeEnabled;
      String loginButtonText;
      boolean agreementChecked;
      // 0x41ff means any field bit (0xff), a new view model or a full pass; the icon or listener
      // bits alone skip every view-model read.
      if ((dirtyFlags & 0x41ffL) != 0L) {
         if ((dirtyFlags & 0x4101L) != 0L) {
            ObservableBoolean loginEnabledField;
            if (viewModel != null) {
               loginEnabledField = viewModel.phoneEnabled;
            } else {
               loginEnabledField = null;
            }

            // Registering on each read moves slot 0 to the current view model's field; after
            // setViewModel(null) the slot is released and the button is disabled.
            this.updateRegistration(0, loginEnabledField);
            if (loginEnabledField != null) {
               loginEnabled = loginEnabledField.get();
            } else {
               loginEnabled = false;
            }
         } else {
            loginEnabled = false;
         }

         if ((dirtyFlags & 0x4102L) != 0L) {
            ObservableField<String> loginButtonTextField;
            if (viewModel != null) {
               loginButtonTextField = viewModel.loginText;
            } else {
               loginButtonTextField = null;
            }

            this.updateRegistration(1, loginButtonTextField);
            if (loginButtonTextField != null) {
               loginButtonText = loginButtonTextField.get();
            } else {
               loginButtonText = null;
            }
         } else {
            loginButtonText = null;
         }

         long errorDirty = dirtyFlags & 0x4104L;
         if (errorDirty != 0L) {
            ObservableField<String> errorMessageField;
            if (viewModel != null) {
               errorMessageField = viewModel.errorText;
            } else {
               errorMessageField = null;
            }

            this.updateRegistration(2, errorMessageField);
            if (errorMessageField != null) {
               errorMessage = errorMessageField.get();
            } else {
               errorMessage = null;
            }

            // Only an empty string hides the error. For example, "" gives INVISIBLE, which keeps
            // its layout space; null, from a missing view model or message, counts as not empty
            // and leaves the view VISIBLE with no text.
            boolean empty;
            if (errorMessage != null) {
               empty = errorMessage.isEmpty();
            } else {
               empty = false;
            }

            if (errorDirty != 0L) {
               dirtyFlags |= empty ? 65536L : 32768L;
            }

            errorVisibility = empty ? View.INVISIBLE : View.VISIBLE;
         } else {
            errorVisibility = 0;
            errorMessage = null;
         }

         if ((dirtyFlags & 0x4108L) != 0L) {
            ObservableField<String> codeField;
            if (viewModel != null) {
               codeField = viewModel.code;
            } else {
               codeField = null;
            }

            // Slot 3 follows the current code field, and the value read here is what codeInput
            // shows.
            this.updateRegistration(3, codeField);
            if (codeField != null) {
               code = codeField.get();
            } else {
               code = null;
            }
         } else {
            code = null;
         }

         if ((dirtyFlags & 0x4110L) != 0L) {
            ObservableField<String> countdownTextField;
            if (viewModel != null) {
               countdownTextField = viewModel.sendCodeText;
            } else {
               countdownTextField = null;
            }

            this.updateRegistration(4, countdownTextField);
            if (countdownTextField != null) {
               countdownText = countdownTextField.get();
            } else {
               countdownText = null;
            }
         } else {
            countdownText = null;
         }

         if ((dirtyFlags & 0x4120L) != 0L) {
            ObservableBoolean agreementCheckedField;
            if (viewModel != null) {
               agreementCheckedField = viewModel.agreementChecked;
            } else {
               agreementCheckedField = null;
            }

            this.updateRegistration(5, agreementCheckedField);
            if (agreementCheckedField != null) {
               agreementChecked = agreementCheckedField.get();
            } else {
               // A missing view model or field leaves the box unchecked.
               agreementChecked = false;
            }
         } else {
            agreementChecked = false;
         }

         if ((dirtyFlags & 0x4140L) != 0L) {
            ObservableField<String> phoneField;
            if (viewModel != null) {
               phoneField = viewModel.phone;
            } else {
               phoneField = null;
            }

            this.updateRegistration(6, phoneField);
            if (phoneField != null) {
               phone = phoneField.get();
            } else {
               phone = null;
            }
         } else {
            phone = null;
         }

         if ((dirtyFlags & 0x4180L) != 0L) {
            ObservableBoolean sendCodeEnabledField;
            if (viewModel != null) {
               sendCodeEnabledField = viewModel.loginEnabled;
            } else {
               sendCodeEnabledField = null;
            }

            this.updateRegistration(7, sendCodeEnabledField);
            if (sendCodeEnabledField != null) {
               sendCodeEnabled = sendCodeEnabledField.get();
            } else {
               sendCodeEnabled = false;
            }
         } else {
            sendCodeEnabled = false;
         }
      } else {
         // Defaults for a pass with only icon or listener bits; no field write below runs then,
         // because each mask is a subset of 0x41ff.
         loginButtonText = null;
         phone = null;
         sendCodeEnabled = false;
         loginEnabled = false;
         agreementChecked = false;
         errorVisibility = 0;
         errorMessage = null;
         code = null;
         countdownText = null;
      }

      // Bit 4096 from setClickListener, or a full pass, re-applies the listener to the check box,
      // which holds the object directly rather than through a ClickHandler.
      long clickListenerDirty = dirtyFlags & 0x5000L;
      if ((dirtyFlags & 0x4200L) != 0L) {
         // Bit 512 from setIcon, or a full pass, makes the icon drawable the check box background.
         ViewBindingAdapter.setBackground(this.agreementCheck, background);
      }

      if ((dirtyFlags & 0x4120L) != 0L) {
         // setChecked skips the view when its state already matches, so the value that
         // checkedListener just stored does not toggle the box again.
         CompoundButtonBindingAdapter.setChecked(this.agreementCheck, agreementChecked);
      }

      if (clickListenerDirty != 0L) {
         this.agreementCheck.setOnClickListener(clickListener);
      }

      // One-time setup of the fixed listeners.
      if ((dirtyFlags & 0x4000L) != 0L) {
         // Installs checkedListener as the check-change hook with no extra listener, so each user
         // toggle writes agreementChecked.
         CompoundButtonBindingAdapter.setListeners(this.agreementCheck, null, this.checkedListener);
         this.wechatIcon.setOnClickListener(this.mCallback1);
         // codeInput feeds viewModel.code and phoneInput feeds viewModel.phone, matching the
         // setText calls below.
         TextViewBindingAdapter.setTextWatcher(this.codeInput, null, null, null, this.codeTextWatcher);
         this.loginButton.setOnClickListener(this.mCallback3);
         TextViewBindingAdapter.setTextWatcher(this.phoneInput, null, null, null, this.phoneTextWatcher);
         this.sendCodeText.setOnClickListener(this.mCallback2);
         this.closeIcon.setOnClickListener(this.mCallback4);
      }

      // Each write runs under the same mask that read its value above, so a skipped read never
      // overwrites a view with its default.
      if ((dirtyFlags & 0x4108L) != 0L) {
         TextViewBindingAdapter.setText(this.codeInput, code);
      }

      // Text and visibility share mask 0x4104, so they always change together.
      if ((dirtyFlags & 0x4104L) != 0L) {
         TextViewBindingAdapter.setText(this.errorText, errorMessage);
         this.errorText.setVisibility(errorVisibility);
      }

      if ((dirtyFlags & 0x4101L) != 0L) {
         this.loginButton.setEnabled(loginEnabled);
      }

      if ((dirtyFlags & 0x4102L) != 0L) {
         TextViewBindingAdapter.setText(this.loginButton, loginButtonText);
      }

      if ((dirtyFlags & 0x4140L) != 0L) {
         TextViewBindingAdapter.setText(this.phoneInput, phone);
      }

      if ((dirtyFlags & 0x4180L) != 0L) {
         // Enabled state (bit 128) and label (bit 16) of sendCodeText update independently of each
         // other.
         this.sendCodeText.setEnabled(sendCodeEnabled);
      }

      if ((dirtyFlags & 0x4110L) != 0L) {
         TextViewBindingAdapter.setText(this.sendCodeText, countdownText);
      }
   }

   @Override
   public boolean hasPendingBindings() {
      // True while a change made after the last pass is still waiting to be applied.
      synchronized (this) {
         return this.mDirtyFlags != 0L;
      }
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Slot numbers must match the updateRegistration calls in executeBindings; an unknown slot
      // is ignored.
      switch(localFieldId) {
      case 0:
         return this.onViewModelLoginEnabledChanged((ObservableBoolean)object, fieldId);
      case 1:
         return this.onViewModelLoginButtonTextChanged((ObservableField)object, fieldId);
      case 2:
         return this.onViewModelErrorMessageChanged((ObservableField)object, fieldId);
      case 3:
         return this.onViewModelCodeChanged((ObservableField)object, fieldId);
      case 4:
         return this.onViewModelCountdownTextChanged((ObservableField)object, fieldId);
      case 5:
         return this.onViewModelAgreementCheckedChanged((ObservableBoolean)object, fieldId);
      case 6:
         return this.onViewModelPhoneChanged((ObservableField)object, fieldId);
      case 7:
         return this.onViewModelSendCodeEnabledChanged((ObservableBoolean)object, fieldId);
      default:
         return false;
      }
   }

   @Override
   public final void onClick(int callbackId, View view) {
      // Ids 1 to 4 all hand the tapped view to clickListener, which tells the four views apart; a
      // null listener or unknown id drops the tap.
      if (callbackId != 1) {
         if (callbackId != 2) {
            if (callbackId != 3) {
               if (callbackId == 4) {
                  View.OnClickListener listener = this.clickListener;
                  boolean hasListener;
                  if (listener != null) {
                     hasListener = true;
                  } else {
                     hasListener = false;
                  }

                  if (hasListener) {
                     listener.onClick(view);
                     return;
                  }
               }
            } else {
               View.OnClickListener listener = this.clickListener;
               boolean hasListener;
               if (listener != null) {
                  hasListener = true;
               } else {
                  hasListener = false;
               }

               if (hasListener) {
                  listener.onClick(view);
                  return;
               }
            }
         } else {
            View.OnClickListener listener = this.clickListener;
            boolean hasListener;
            if (listener != null) {
               hasListener = true;
            } else {
               hasListener = false;
            }

            if (hasListener) {
               listener.onClick(view);
               return;
            }
         }
      } else {
         View.OnClickListener listener = this.clickListener;
         boolean hasListener;
         if (listener != null) {
            hasListener = true;
         } else {
            hasListener = false;
         }

         if (hasListener) {
            listener.onClick(view);
            return;
         }
      }

   }

   @Override
   public void setClickListener(View.OnClickListener listener) {
      this.clickListener = listener;
      synchronized (this) {
         this.mDirtyFlags |= 4096L;
      }

      this.notifyPropertyChanged(BR.clickListener);
      super.requestRebind();
   }

   @Override
   public void setIcon(Drawable icon) {
      // Bit 512 only re-runs the background write; no view-model field is read for it.
      this.iconDrawable = icon;
      synchronized (this) {
         this.mDirtyFlags |= 512L;
      }

      this.notifyPropertyChanged(BR.icon);
      super.requestRebind();
   }

   @Override
   public void setViewModel(LoginFormViewModel viewModel) {
      // Bit 256 is in every field mask, so the next pass re-reads and re-registers all eight
      // observables from the new view model, or releases them when it is null.
      this.viewModel = viewModel;
      synchronized (this) {
         this.mDirtyFlags |= 256L;
      }

      this.notifyPropertyChanged(BR.viewModel);
      super.requestRebind();
   }

   @Override
   public void invalidateAll() {
      this.markDirty();
   }

   /**
    * Replaces the flags with 16384; every mask in executeBindings includes 0x4000, so one pass
    * rewrites all views and listeners.
    */
   public void markDirty() {
      synchronized (this) {
         this.mDirtyFlags = 16384L;
      }

      this.requestRebind();
   }
}
