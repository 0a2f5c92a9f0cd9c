/*
 * Base binding for the uc_login_retain_view layout: it holds title, confirm and cancel text views,
 * a protected click listener, and an abstract setter that subclasses bind to the buttons. Static
 * helpers inflate the layout and cast the result to this type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.R;

public abstract class LoginRetainBinding extends ViewDataBinding {
   protected View.OnClickListener mClickListener;
   public final TextView cancelView;
   public final TextView confirmView;
   public final TextView titleView;

   protected LoginRetainBinding(Object bindingComponent, View root, int localFieldCount, TextView titleView, TextView confirmView, TextView cancelView) {
      super(bindingComponent, root, localFieldCount);
      this.titleView = titleView;
      this.confirmView = confirmView;
      this.cancelView = cancelView;
   }

   /**
    * Inflates with no parent and without attaching, using the default binding component; the
    * caller adds the root view itself.
    */
   public static LoginRetainBinding inflate(LayoutInflater inflater) {
      return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static LoginRetainBinding inflateWithComponent(LayoutInflater inflater, Object component) {
      return (LoginRetainBinding)ViewDataBinding.inflateInternal(inflater, R.layout.uc_login_retain_view, null, false, component);
   }

   public abstract void setClickListener(View.OnClickListener listener);
}
