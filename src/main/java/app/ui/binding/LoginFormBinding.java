package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.ClearEditText;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;

/**
 * Abstract binding for the login form. It holds fifteen views plus three variables that subclasses
 * receive through the abstract setters below.
 */
public abstract class LoginFormBinding extends ViewDataBinding {

    protected View.OnClickListener clickListener;

    /**
     * The icon, view model and click listener are filled only through the setters. They stay
     * protected so the subclass can read them when binding.
     */
    protected Drawable iconDrawable;

    protected LoginFormViewModel viewModel;
    public final CheckBox agreementCheck;
    public final TextView agreementText;
    public final ImageView clearIcon;
    public final TextView errorText;
    public final TextView forgotText;
    public final TextView hintText;
    public final Button loginButton;
    public final ImageView logoImage;
    public final LinearLayout passwordLayout;
    public final ClearEditText passwordInput;
    public final ClearEditText phoneInput;
    public final LinearLayout phoneLayout;
    public final TextView sendCodeText;
    public final LinearLayout submitLayout;
    public final TextView titleText;

    public abstract void setClickListener(View.OnClickListener onClickListener);

    public abstract void setIcon(Drawable drawable);

    public abstract void setViewModel(LoginFormViewModel loginFormViewModel);

    /**
     * Parameters follow a different order from the field declarations. textView is titleText,
     * imageView is logoImage and imageView2 is clearIcon. Same-typed views passed in the wrong
     * position compile and swap silently.
     */
    protected LoginFormBinding(Object obj, View view, int i, TextView textView, CheckBox checkBox, ImageView imageView, ClearEditText clearEditText, TextView textView2, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, Button button, TextView textView3, TextView textView4, ClearEditText clearEditText2, TextView textView5, TextView textView6, ImageView imageView2) {
        super(obj, view, i);
        this.titleText = textView;
        this.agreementCheck = checkBox;
        this.logoImage = imageView;
        this.phoneInput = clearEditText;
        this.sendCodeText = textView2;
        this.phoneLayout = linearLayout;
        this.passwordLayout = linearLayout2;
        this.submitLayout = linearLayout3;
        this.loginButton = button;
        this.forgotText = textView3;
        this.agreementText = textView4;
        this.passwordInput = clearEditText2;
        this.errorText = textView5;
        this.hintText = textView6;
        this.clearIcon = imageView2;
    }
}
