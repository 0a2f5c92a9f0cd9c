/*
 * Abstract data-binding base for a phone-and-code input form. It keeps seven final view references
 * that a subclass constructor passes in. It also has two protected fields, viewModel and
 * clickListener, which a subclass reads when it pushes values into those views. The views are
 * fixed once built; only the two protected fields can change over the binding's life.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.ClearEditText;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;

public abstract class BaseInputBinding extends ViewDataBinding {

    public final ImageView iconView;

    protected LoginFormViewModel viewModel;

    public final ClearEditText codeInput;

    protected View.OnClickListener clickListener;

    public final LinearLayout contentLayout;

    public final FrameLayout containerLayout;

    public final TextView actionText;

    public final ClearEditText phoneInput;

    public final TextView submitText;

    /**
     * localFieldCount goes unchanged to ViewDataBinding and sets how many observable slots a
     * subclass may register.
     */
    protected BaseInputBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconView, ClearEditText codeInput, LinearLayout contentLayout, FrameLayout containerLayout, TextView actionText, ClearEditText phoneInput, TextView submitText) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.codeInput = codeInput;
        this.contentLayout = contentLayout;
        this.containerLayout = containerLayout;
        this.actionText = actionText;
        this.phoneInput = phoneInput;
        this.submitText = submitText;
    }
}
