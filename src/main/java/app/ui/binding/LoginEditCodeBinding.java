/*
 * Keeps a verification-code login screen in step with a LoginFormViewModel: the shown phone number
 * and the resend timer's text, color and clickability follow three observables, and taps forward
 * to one click listener. Observable changes and full invalidations set bits in mDirtyFlags and
 * schedule a rebind. executeBindings then takes and clears those bits and touches only the views
 * whose bits are set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ClickHandler;
import com.torsavex.awesome.uc.ui.cylavik.BR;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;
import com.torsavex.awesome.uc.ui.cylavik.R;
import com.torsavex.awesome.uc.ui.cylavik.VerificationCodeView;

public class LoginEditCodeBinding extends LoginCodeBinding implements ClickHandler.ClickCallback {
   /**
    * Maps ids of views without binding tags to slots of the 9-slot bindings array: title, subtitle
    * and edit_code_login land in slots 6, 7 and 8, which the constructor passes on as tipView,
    * errorView and codeView.
    */
   private static final SparseIntArray sIdsToViews;
   /**
    * Pending work bits: 1 phone, 2 countingDown, 4 countdown text, 32 full pass; bit 8 joins every
    * observable mask and bit 16 the listener mask. Access after construction is under the lock on
    * this, since an observable reports a change on whichever thread calls set().
    */
   private long mDirtyFlags;
   /**
    * Both wrap this binding in a ClickHandler whose taps reach onClick with id 1 or 2, where
    * mClickListener is read at tap time, so a listener replaced later takes effect without
    * rebinding these two views.
    */
   private final View.OnClickListener imageClickListener;
   private final View.OnClickListener sendCodeClickListener;
   private final LinearLayout mRootLayout;
   private final TextView phoneView;

   static {
      SparseIntArray ids = new SparseIntArray();
      sIdsToViews = ids;
      ids.put(R.id.title, 6);
      sIdsToViews.put(R.id.subtitle, 7);
      sIdsToViews.put(R.id.edit_code_login, 8);
   }

   public LoginEditCodeBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sIdsToViews));
   }

   private LoginEditCodeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 3, (ImageView)bindings[1], (VerificationCodeView)bindings[8], (TextView)bindings[3], (TextView)bindings[4], (TextView)bindings[7], (TextView)bindings[6], (TextView)bindings[5]);
      // All bits stay set only until markDirty at the end of the constructor replaces them with
      // the full-pass bit 32.
      this.mDirtyFlags = -1L;
      // Clears the binding tags that mapBindings used to find these views, now that their
      // references are held in fields.
      this.imageView.setTag(null);
      this.mRootLayout = (LinearLayout)bindings[0];
      this.mRootLayout.setTag(null);
      this.phoneView = (TextView)bindings[2];
      this.phoneView.setTag(null);
      this.sendCodeView.setTag(null);
      this.timerView.setTag(null);
      this.hintView.setTag(null);
      this.setRootTag(root);
      this.imageClickListener = new ClickHandler(this, 1);
      this.sendCodeClickListener = new ClickHandler(this, 2);
      this.markDirty();
   }

   /**
    * Marks bit 2 for slot 1; only whole-value notifications (BR._all, which set() sends) count,
    * and returning true makes the base class schedule a rebind.
    */
   private boolean onViewModelCountingDownChanged(ObservableBoolean countingDown, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 2L;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Slot 0 marks bit 1, which refreshes the phone text.
    */
   private boolean onViewModelPhoneChanged(ObservableField<String> phone, int fieldId) {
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
    * Slot 2 marks bit 4, which refreshes the timer text.
    */
   private boolean onViewModelCountdownTextChanged(ObservableField<String> countdownText, int fieldId) {
      if (fieldId == BR._all) {
         synchronized (this) {
            this.mDirtyFlags |= 4L;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags;
      // Snapshot and clear under the lock, so a change that lands while views are being updated
      // sets a fresh bit and causes another pass instead of being lost.
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      LoginFormViewModel viewModel = this.mViewModel;
      View.OnClickListener clickListener = this.mClickListener;
      boolean timerClickable;
      int timerColor;
      String phone;
      String countdownText;
      // 0x2f covers bits 1, 2, 4, 8 and 32; when none of them is set, no observable is read and
      // the else branch supplies defaults that no setter below will use.
      if ((dirtyFlags & 0x2fL) != 0L) {
         if ((dirtyFlags & 0x29L) != 0L) {
            ObservableField<String> phoneField;
            if (viewModel != null) {
               phoneField = viewModel.phone;
            } else {
               phoneField = null;
            }

            // Registers slot 0 on every read, so after a different view model arrives the listener
            // follows its phone field; a null field leaves the slot watching nothing.
            this.updateRegistration(0, phoneField);
            if (phoneField != null) {
               phone = phoneField.get();
            } else {
               phone = null;
            }
         } else {
            phone = null;
         }

         // Example: flags 0x02 (only countingDown changed) match 0x2a, so the timer state is
         // refreshed, while 0x29 and 0x2c miss and the phone and timer texts are left alone.
         long countingDownDirty = dirtyFlags & 0x2aL;
         if (countingDownDirty != 0L) {
            ObservableBoolean countingDownField;
            if (viewModel != null) {
               countingDownField = viewModel.countingDown;
            } else {
               countingDownField = null;
            }

            this.updateRegistration(1, countingDownField);
            boolean countingDown;
            if (countingDownField != null) {
               countingDown = countingDownField.get();
            } else {
               // A missing view model or field counts as not counting down, so the timer is shown
               // clickable in its resend color.
               countingDown = false;
            }

            if (countingDownDirty != 0L) {
               dirtyFlags |= countingDown ? 128L : 64L;
            }

            // Gray while counting down, orange when the code can be resent.
            timerColor = countingDown ? -6710887 : -35820;
            timerClickable = !countingDown;
         } else {
            timerClickable = false;
            timerColor = 0;
         }

         if ((dirtyFlags & 0x2cL) != 0L) {
            ObservableField<String> countdownTextField;
            if (viewModel != null) {
               countdownTextField = viewModel.sendCodeText;
            } else {
               countdownTextField = null;
            }

            this.updateRegistration(2, countdownTextField);
            if (countdownTextField != null) {
               countdownText = countdownTextField.get();
            } else {
               countdownText = null;
            }
         } else {
            countdownText = null;
         }
      } else {
         timerColor = 0;
         countdownText = null;
         timerClickable = false;
         phone = null;
      }

      // Bit 32 alone installs the two ClickHandlers, which never change; bit 16 or 32 re-applies
      // mClickListener itself to the root, timer and hint views, because they hold the listener
      // object directly.
      long clickListenerDirty = dirtyFlags & 0x30L;
      if ((dirtyFlags & 0x20L) != 0L) {
         this.imageView.setOnClickListener(this.imageClickListener);
         this.sendCodeView.setOnClickListener(this.sendCodeClickListener);
      }

      if (clickListenerDirty != 0L) {
         this.mRootLayout.setOnClickListener(clickListener);
         this.timerView.setOnClickListener(clickListener);
         this.hintView.setOnClickListener(clickListener);
      }

      // Each write runs under the same mask that read its value, so a view is never overwritten
      // with a default from a skipped read.
      if ((dirtyFlags & 0x29L) != 0L) {
         TextViewBindingAdapter.setText(this.phoneView, phone);
      }

      if ((dirtyFlags & 0x2aL) != 0L) {
         // Clickable, enabled and focusable all follow the one value, so during a countdown the
         // timer ignores taps.
         this.timerView.setClickable(timerClickable);
         this.timerView.setEnabled(timerClickable);
         this.timerView.setFocusable(timerClickable);
         this.timerView.setTextColor(timerColor);
      }

      if ((dirtyFlags & 0x2cL) != 0L) {
         TextViewBindingAdapter.setText(this.timerView, countdownText);
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         return this.mDirtyFlags != 0L;
      }
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Slot numbers match the updateRegistration calls: 0 phone, 1 countingDown, 2 sendCodeText;
      // any other slot is ignored.
      if (localFieldId != 0) {
         if (localFieldId != 1) {
            if (localFieldId != 2) {
               return false;
            } else {
               return this.onViewModelCountdownTextChanged((ObservableField)object, fieldId);
            }
         } else {
            return this.onViewModelCountingDownChanged((ObservableBoolean)object, fieldId);
         }
      } else {
         return this.onViewModelPhoneChanged((ObservableField)object, fieldId);
      }
   }

   @Override
   public final void onClick(int callbackId, View view) {
      // Ids 1 (image) and 2 (send code) both hand the tapped view to mClickListener, which tells
      // them apart by view; with no listener or an unknown id the tap is dropped.
      if (callbackId != 1) {
         if (callbackId == 2) {
            View.OnClickListener listener = this.mClickListener;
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
         View.OnClickListener listener = this.mClickListener;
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
   public void invalidateAll() {
      this.markDirty();
   }

   /**
    * Replaces rather than merges the flags; every mask in executeBindings includes 32, so one pass
    * rewrites all views and registrations.
    */
   public void markDirty() {
      synchronized (this) {
         this.mDirtyFlags = 32L;
      }

      this.requestRebind();
   }
}
