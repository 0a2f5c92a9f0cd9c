/*
 * Binds a two-button message layout: the message text becomes titleView, and confirm and cancel
 * taps reach one click listener. It watches no observables. As a result mDirtyFlags only carries
 * bit 4 for the one-time handler setup and bit 1 from setClickListener.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import com.torsavex.awesome.uc.ui.cylavik.BR;
import com.torsavex.awesome.uc.ui.cylavik.R;

public class LoginMessageBinding extends LoginRetainBinding implements ClickHandler.ClickCallback {
   private static final SparseIntArray sIdsToViews;
   private long mDirtyFlags;
   private final View.OnClickListener confirmClickListener;
   private final View.OnClickListener cancelClickListener;
   private final LinearLayout mRootLayout;

   static {
      SparseIntArray ids = new SparseIntArray();
      sIdsToViews = ids;
      // Only the message view is found by id, in slot 3; slots 0 to 2 hold the root, confirm and
      // cancel views.
      ids.put(R.id.message, 3);
   }

   public LoginMessageBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sIdsToViews));
   }

   private LoginMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Zero observable slots, which is why onFieldChange always returns false.
      super(bindingComponent, root, 0, (TextView)bindings[3], (TextView)bindings[1], (TextView)bindings[2]);
      this.mDirtyFlags = -1L;
      this.mRootLayout = (LinearLayout)bindings[0];
      this.mRootLayout.setTag(null);
      this.cancelView.setTag(null);
      this.confirmView.setTag(null);
      this.setRootTag(root);
      // Callback ids 1 and 2 separate confirm from cancel inside onClick, though both end at
      // mClickListener with the tapped view.
      this.confirmClickListener = new ClickHandler(this, 1);
      this.cancelClickListener = new ClickHandler(this, 2);
      this.markDirty();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      // Only the full-pass bit installs the handlers; bit 1 from setClickListener matches nothing
      // here, and nothing has to be redone, because the handlers read mClickListener at tap time.
      if ((dirtyFlags & 4L) != 0L) {
         this.confirmView.setOnClickListener(this.confirmClickListener);
         this.cancelView.setOnClickListener(this.cancelClickListener);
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
      return false;
   }

   @Override
   public final void onClick(int callbackId, View view) {
      // With no listener set, the tap is dropped.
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
   public void setClickListener(View.OnClickListener listener) {
      // Safe to call before or after the first pass: clicks read this field directly, so the
      // rebind it schedules changes no view.
      this.mClickListener = listener;
      synchronized (this) {
         this.mDirtyFlags |= 1L;
      }

      this.notifyPropertyChanged(BR.clickListener);
      super.requestRebind();
   }

   @Override
   public void invalidateAll() {
      this.markDirty();
   }

   /**
    * Sets the flags to exactly 4 and schedules a pass that reattaches both handlers.
    */
   public void markDirty() {
      synchronized (this) {
         this.mDirtyFlags = 4L;
      }

      this.requestRebind();
   }
}
