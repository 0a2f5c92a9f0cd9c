/*
 * Declares the views and variables of a code-entry login screen: an image, a verification-code
 * input, send-code and timer texts, and error, tip and hint texts. Subclasses fill these final
 * fields once in the constructor. They also supply the bindings that read mViewModel and
 * mClickListener.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;
import com.torsavex.awesome.uc.ui.cylavik.VerificationCodeView;

public abstract class LoginCodeBinding extends ViewDataBinding {
   protected View.OnClickListener mClickListener;
   protected LoginFormViewModel mViewModel;
   public final VerificationCodeView codeView;
   public final TextView errorView;
   public final TextView hintView;
   public final ImageView imageView;
   public final TextView sendCodeView;
   public final TextView tipView;
   public final TextView timerView;

   /**
    * Only stores the view references after the base class has taken the root view and the number
    * of observable slots; it applies no data.
    */
   protected LoginCodeBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageView, VerificationCodeView codeView, TextView sendCodeView, TextView timerView, TextView errorView, TextView tipView, TextView hintView) {
      super(bindingComponent, root, localFieldCount);
      this.imageView = imageView;
      this.codeView = codeView;
      this.sendCodeView = sendCodeView;
      this.timerView = timerView;
      this.errorView = errorView;
      this.tipView = tipView;
      this.hintView = hintView;
   }
}
