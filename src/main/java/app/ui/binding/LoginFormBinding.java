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
    public final TextView titleText;
    public final ImageView wechatIcon;
    public final TextView errorText;
    public final TextView descText;
    public final TextView otherText;
    public final Button loginButton;
    public final ImageView closeIcon;
    public final LinearLayout codeLayout;
    public final ClearEditText phoneInput;
    public final ClearEditText codeInput;
    public final LinearLayout rootLayout;
    public final TextView sendCodeText;
    public final LinearLayout phoneLayout;
    public final TextView agreementText;

    public abstract void setClickListener(View.OnClickListener onClickListener);

    public abstract void setIcon(Drawable drawable);

    public abstract void setViewModel(LoginFormViewModel loginFormViewModel);

    /**
     * Parameters follow a different order from the field declarations. textView is agreementText,
     * imageView is closeIcon and imageView2 is wechatIcon. Same-typed views passed in the wrong
     * position compile and swap silently.
     */
    protected LoginFormBinding(Object obj, View view, int i, TextView textView, CheckBox checkBox, ImageView imageView, ClearEditText clearEditText, TextView textView2, LinearLayout linearLayout, LinearLayout linearLayout2, LinearLayout linearLayout3, Button button, TextView textView3, TextView textView4, ClearEditText clearEditText2, TextView textView5, TextView textView6, ImageView imageView2) {
        super(obj, view, i);
        this.agreementText = textView;
        this.agreementCheck = checkBox;
        this.closeIcon = imageView;
        this.codeInput = clearEditText;
        this.sendCodeText = textView2;
        this.rootLayout = linearLayout;
        this.codeLayout = linearLayout2;
        this.phoneLayout = linearLayout3;
        this.loginButton = button;
        this.descText = textView3;
        this.titleText = textView4;
        this.phoneInput = clearEditText2;
        this.errorText = textView5;
        this.otherText = textView6;
        this.wechatIcon = imageView2;
    }
}
