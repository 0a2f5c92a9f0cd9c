/*
 * Abstract binding base for a title bar that exposes its root layout and title text view, with the
 * protected clickListener filled through the abstract setClickListener.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBinding extends ViewDataBinding {

    protected View.OnClickListener clickListener;
    public final LinearLayout rootLayout;
    public final TextView titleText;

    public abstract void setClickListener(View.OnClickListener onClickListener);

    protected TitleBarBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout rootLayout, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.titleText = titleText;
    }
}
