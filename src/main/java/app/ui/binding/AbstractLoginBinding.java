/*
 * Base for a login form with phone and code inputs, an error text, a send-code text and a login
 * button, all exposed as public final fields. It holds two bindable values, a LoginFormViewModel
 * and one click listener. A subclass such as LoginBinding stores them through the abstract setters
 * and applies them when bindings run.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torsavex.awesome.uc.ui.cylavik.ClearEditText;
import com.torsavex.awesome.uc.ui.cylavik.LoginFormViewModel;

public abstract class AbstractLoginBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final ImageView iconView;
    @androidx.annotation.NonNull
    public final ClearEditText codeInput;
    @androidx.annotation.NonNull
    public final TextView phoneError;
    @androidx.annotation.NonNull
    public final LinearLayout rootLayout;
    @androidx.annotation.NonNull
    public final LinearLayout codeLayout;
    @androidx.annotation.NonNull
    public final LinearLayout phoneLayout;
    @androidx.annotation.NonNull
    public final Button loginButton;
    @androidx.annotation.NonNull
    public final TextView descText;
    @androidx.annotation.NonNull
    public final TextView titleText;
    @androidx.annotation.NonNull
    public final ClearEditText phoneInput;
    @androidx.annotation.NonNull
    public final TextView sendCodeText;
    /**
     * viewModel and clickListener are written only by the setters. They are read during the
     * binding pass, and the listener is also read each time a click is routed through the
     * subclass.
     */
    @androidx.databinding.Bindable
    protected LoginFormViewModel viewModel;
    @androidx.databinding.Bindable
    protected View.OnClickListener clickListener;

    /**
     * The arguments come in the order LoginBinding casts them from its lookup array. Swapping two
     * arguments of the same type would still compile but would wire the wrong view.
     */
    protected AbstractLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView iconView
        , ClearEditText codeInput
        , TextView phoneError
        , LinearLayout rootLayout
        , LinearLayout codeLayout
        , LinearLayout phoneLayout
        , Button loginButton
        , TextView descText
        , TextView titleText
        , ClearEditText phoneInput
        , TextView sendCodeText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.codeInput = codeInput;
        this.phoneError = phoneError;
        this.rootLayout = rootLayout;
        this.codeLayout = codeLayout;
        this.phoneLayout = phoneLayout;
        this.loginButton = loginButton;
        this.descText = descText;
        this.titleText = titleText;
        this.phoneInput = phoneInput;
        this.sendCodeText = sendCodeText;
    }
    /**
     * Both setters take null. A null viewModel binds null text, disables loginButton and
     * sendCodeText, and leaves phoneError visible; a null listener makes clicks do nothing.
     */
    public abstract void setViewModel(@androidx.annotation.Nullable LoginFormViewModel viewModel);
    public abstract void setClickListener(@androidx.annotation.Nullable View.OnClickListener clickListener);
}
