/*
 * Abstract binding base for a login form. It holds fifteen final view references, from the two
 * ClearEditText inputs to the login button and the agreement check box. It also holds protected
 * clickListener, iconDrawable and viewModel fields. The three setters are abstract, so each
 * concrete subclass decides how a stored value reaches the views and when a rebind is scheduled.
 */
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

public abstract class LoginFormBinding extends ViewDataBinding {

    protected View.OnClickListener clickListener;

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
     * Parameters arrive in a different order from the field declarations, with agreementText first
     * and wechatIcon last. A subclass must therefore pass views by constructor position, not by
     * field order. localFieldCount goes to ViewDataBinding unchanged.
     */
    protected LoginFormBinding(Object bindingComponent, View root, int localFieldCount, TextView agreementText, CheckBox agreementCheck, ImageView closeIcon, ClearEditText codeInput, TextView sendCodeText, LinearLayout rootLayout, LinearLayout codeLayout, LinearLayout phoneLayout, Button loginButton, TextView descText, TextView titleText, ClearEditText phoneInput, TextView errorText, TextView otherText, ImageView wechatIcon) {
        super(bindingComponent, root, localFieldCount);
        this.agreementText = agreementText;
        this.agreementCheck = agreementCheck;
        this.closeIcon = closeIcon;
        this.codeInput = codeInput;
        this.sendCodeText = sendCodeText;
        this.rootLayout = rootLayout;
        this.codeLayout = codeLayout;
        this.phoneLayout = phoneLayout;
        this.loginButton = loginButton;
        this.descText = descText;
        this.titleText = titleText;
        this.phoneInput = phoneInput;
        this.errorText = errorText;
        this.otherText = otherText;
        this.wechatIcon = wechatIcon;
    }
}
