package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.ClearEditText;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;

/**
 * Abstract binding for the input layout. It holds seven views plus a view model and a click
 * listener that the subclass reads when it rebinds.
 */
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
     * Views of the same type are easy to swap here. clearEditText becomes codeInput and
     * clearEditText2 phoneInput. textView becomes actionText and textView2 submitText.
     */
    protected BaseInputBinding(Object obj, View view, int i, ImageView imageView, ClearEditText clearEditText, LinearLayout linearLayout, FrameLayout frameLayout, TextView textView, ClearEditText clearEditText2, TextView textView2) {
        super(obj, view, i);
        this.iconView = imageView;
        this.codeInput = clearEditText;
        this.contentLayout = linearLayout;
        this.containerLayout = frameLayout;
        this.actionText = textView;
        this.phoneInput = clearEditText2;
        this.submitText = textView2;
    }
}
