/*
 * Holds the image and text views of a title layout and a protected click-listener field for
 * subclasses; the constructor only stores the views after the base class takes the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LoginTitleBinding extends ViewDataBinding {
   protected View.OnClickListener mClickListener;
   public final ImageView imageView;
   public final TextView textView;

   protected LoginTitleBinding(Object bindingComponent, View root, int localFieldCount, ImageView imageView, TextView textView) {
      super(bindingComponent, root, localFieldCount);
      this.imageView = imageView;
      this.textView = textView;
   }
}
