/*
 * Runs a staff login form as the view half of a presenter pair. LoginPresenterImpl hands itself
 * back through setPresenter. Clicks are validated by edCheck and then sent to the presenter,
 * directly or through reLoad. The presenter answers through showCaptcha, showCaptchaImg,
 * startCountDown, loginError and loginDone. The visibility of the image-captcha, message-code and
 * dynamic-code layouts is shared state: showCaptcha sets it, and edCheck, getLoginvcode,
 * getPhoneCode and hideKeyboard read it. Several branches also depend on the LoginConfig flags
 * isLogEnabled, isCacheEnabled and isHttps.
 */
package com.cylavik.im.login;

import app.net.sign.AppSecurityUtil;
import app.net.sign.GuaguaAppInstalledChecker;
import app.net.sign.LoginParams;
import app.net.sign.RequestSigner;
import app.login.contract.LoginPresenter;
import app.login.contract.LoginView;
import app.login.presenter.LoginPresenterImpl;
import style.LoginStyle;
import com.cylavik.im.login.view.TintManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dialog.DialogFactory;

import com.cylavik.im.login.bean.LoginInfo;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements LoginView, View.OnClickListener, View.OnFocusChangeListener {

    private EditText mEdAccount, mEdPwd, mEdCaptImg, mEdCaptMsg;
    protected TintManager mTintManager;
    private RelativeLayout mRootView, mCaptLayout, mCaptMsgLayout,mCaptDynamicLayout;
    private TextView mTitleTv, mMsgRightTv, mDynamicRightTv,mUnlockAccountTv, mGuziWebsiteTv, mChangePwdTv, mResetPwdTv;
    private ImageView mCaptChaImg;
    private Button mLoginBtn;
    private LoginPresenter mPresenter;
    private CountDownTimer timer;
    private ProgressDialog mProgressDialog;
    private LoginStyle style;
    private EditText mEtCaptDynamic;
    private ColorStateList mMsgRightColors;

    /**
     * Hook for subclasses: a non-null view replaces the default layout, but only when isNormal is
     * true. It is called twice in onCreate, and the second result is the one shown.
     */
    public View redefineLayout() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mTintManager = new TintManager(this);
        mTintManager.setTintEnabled(false);
        mTintManager.setTintResource(R.color.black);
        AppSecurityUtil.setTransparentStatusBar(this, true);
        // True in debug mode or when the signature check passes; it only decides which layout is
        // used.
        boolean b = LoginConfig.getInstance().isDebugMode() || AppSecurityUtil.isSignatureValid(this);

        boolean isNormal = b;
        if (redefineLayout() != null && isNormal) {
            setContentView(redefineLayout());
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_login_sdk, null);
            setContentView(view);
        }

        LoginConfig.getInstance().getAuthInfo();
        initView();
        initData();
    }

    /**
     * isCheckMsgCode 1 skips the message and dynamic code checks, and 2 enforces them. For
     * example, with the message layout visible and msgCode empty, 1 passes and 2 reports an error.
     * Every failure goes through loginError with 1004 as both code and request type.
     */
    private boolean edCheck(String username, String password, String imgCode, String msgCode, int isCheckMsgCode) {
        if (TextUtils.isEmpty(username)) {
            loginError(1004, 1004, "请输入用户名");
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            loginError(1004, 1004, "请输入密码");
            return false;
        }

        if (mCaptLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(imgCode)) {
                loginError(1004, 1004, "请输入图片验证码");
                return false;
            }
        }

        if ((mCaptMsgLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(msgCode)) && isCheckMsgCode == 2) {
            loginError(1004, 1004, "请输入短信验证码");
            return false;
        }
        // The dynamic layout reuses msgCode, because getPhoneCode returns the dynamic field's text
        // when that layout is shown.
        if ((mCaptDynamicLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(msgCode)) && isCheckMsgCode == 2) {
            loginError(1004, 1004, "请输入呱呱动态密码");
            return false;
        }

        return true;
    }

    private void initView() {
        mEdAccount = findViewById(R.id.ed_account);
        mEdAccount.setOnFocusChangeListener(this);

        mEdPwd = findViewById(R.id.ed_pwd);
        mEdPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mCaptLayout = findViewById(R.id.captcha_img_layout);
        mEdCaptImg = findViewById(R.id.ed_captcha_img);
        mCaptMsgLayout = findViewById(R.id.captcha_msg_layout);
        mEdCaptMsg = findViewById(R.id.ed_captcha_msg);
        mCaptDynamicLayout = findViewById(R.id.captcha_dynamic_layout);
        mEtCaptDynamic = findViewById(R.id.ed_dynamic_dynamic);

        mLoginBtn = findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);

        mUnlockAccountTv = findViewById(R.id.unlock_account);
        mUnlockAccountTv.setOnClickListener(this);

        mGuziWebsiteTv = findViewById(R.id.cylavik_website);
        mGuziWebsiteTv.setOnClickListener(this);

        mChangePwdTv = findViewById(R.id.change_password);
        mChangePwdTv.setOnClickListener(this);

        mResetPwdTv = findViewById(R.id.reset_password);
        mResetPwdTv.setOnClickListener(this);

        mCaptChaImg = findViewById(R.id.captcha_img);
        mCaptChaImg.setOnClickListener(this);

        mMsgRightTv = findViewById(R.id.message_right);
        mMsgRightTv.setOnClickListener(this);
        mDynamicRightTv = findViewById(R.id.dynamic_right);
        mDynamicRightTv.setOnClickListener(this);



        mTitleTv = findViewById(R.id.tv_tilte);
        mRootView = findViewById(R.id.rootView);

        LoginConfig.getInstance().getAuthInfo();

    }

    /**
     * mPresenter is null until the LoginPresenterImpl constructor runs, and every other presenter
     * call in this class depends on it.
     */
    private void initData() {
            // registers itself through setPresenter()
            new LoginPresenterImpl(this);
            // The first request goes out with an empty user name and "FROM_NORMAL".
            mPresenter.loginWithCaptcha("", LoginConfig.getInstance().getDeviceId(), "FROM_NORMAL");
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the account field loses focus, the presenter is called with the name just typed.
        if (!hasFocus && (v.getId() == mEdAccount.getId())) {
            mPresenter.loginWithSmsCode(LoginConfig.getInstance().getAppVersion(), getUserName(), LoginConfig.getInstance().getDeviceId(), "FROM_NORMAL");
        }
        onLoginFocusChange(v, hasFocus);
    }

    /**
     * Empty hook that subclasses can override; it runs after the built-in focus handling.
     */
    public void onLoginFocusChange(View v, boolean hasFocus) {
    }

    /**
     * Returns an empty string while the image layout is hidden, so old text in a hidden field is
     * never sent.
     */
    private String getLoginvcode() {
        if (mCaptLayout.getVisibility() == View.VISIBLE) {
            return mEdCaptImg.getText().toString().trim();
        }
        return "";
    }

    /**
     * If both code layouts were visible, the message field would win over the dynamic field.
     */
    private String getPhoneCode() {
        if (mCaptMsgLayout.getVisibility() == View.VISIBLE) {
            return mEdCaptMsg.getText().toString().trim();
        } else if (mCaptDynamicLayout.getVisibility() == View.VISIBLE) {
            return mEtCaptDynamic.getText().toString().trim();
        }
        return "";
    }

    private String getUserName() {
        return mEdAccount.getText().toString().trim();
    }

    private String getPassword() {
        // Unlike the other fields, the password is not trimmed, so spaces at either end are kept.
        return mEdPwd.getText().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showCaptcha(int code) {
        // 0 hides every captcha part. 100001 shows only the image captcha. 100002 shows the image
        // captcha plus one code layout, chosen by isLogEnabled. Any other code leaves the
        // visibility as it was.
        switch (code) {
            case 0:
                mCaptChaImg.setVisibility(View.GONE);
                mCaptLayout.setVisibility(View.GONE);
                mCaptMsgLayout.setVisibility(View.GONE);
                mCaptDynamicLayout.setVisibility(View.GONE);
                break;
            case 100001:
                // A new image is requested only when the image layout was hidden; a repeated code
                // with the layout already visible does not fetch again.
                if (mCaptLayout.getVisibility() == View.GONE) {
                    mPresenter.login(LoginConfig.getInstance().getAppVersion(), "FROM_NORMAL");
                }
                mCaptChaImg.setVisibility(View.VISIBLE);
                mCaptLayout.setVisibility(View.VISIBLE);
                mCaptMsgLayout.setVisibility(View.GONE);
                mCaptDynamicLayout.setVisibility(View.GONE);
                break;
            case 100002:
                if (mCaptLayout.getVisibility() == View.GONE) {
                    mPresenter.login(LoginConfig.getInstance().getAppVersion(), "FROM_NORMAL");
                }
                mCaptChaImg.setVisibility(View.VISIBLE);
                mCaptLayout.setVisibility(View.VISIBLE);
                if (LoginConfig.getInstance().isLogEnabled()) {
                    mCaptMsgLayout.setVisibility(View.GONE);
                    mCaptDynamicLayout.setVisibility(View.VISIBLE);
                } else {
                    mCaptMsgLayout.setVisibility(View.VISIBLE);
                    mCaptDynamicLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void loginError(int errorcode, int requestType, String message) {
        Log.i("LOGIN", "请求错误");
        if (mEdCaptImg != null) {
            if (!TextUtils.isEmpty(mEdCaptImg.getText().toString())) {
                mEdCaptImg.getText().clear();
            }
        }
        if (LoginConfig.getInstance().isLogEnabled()) {
            if (mEtCaptDynamic != null) {
                if (!TextUtils.isEmpty(mEtCaptDynamic.getText().toString())) {
                    mEtCaptDynamic.getText().clear();
                }
            }
        } else {
            if (mEdCaptMsg != null) {
                if (!TextUtils.isEmpty(mEdCaptMsg.getText().toString())) {
                    mEdCaptMsg.getText().clear();
                }
            }
        }
        if (LoginConfig.getInstance().isCacheEnabled()) {
            hideProgressLoading();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loginDone(LoginInfo loginInfo) {
        // The result goes back under "loginInfo" only when both isCacheEnabled and isHttps hold;
        // otherwise the screen stays open.
        if (LoginConfig.getInstance().isCacheEnabled()) {
            hideProgressLoading();
            if (LoginConfig.getInstance().isHttps()) {
                Intent intent = new Intent();
                intent.putExtra("loginInfo", loginInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    /**
     * Creates the dialog on first use and reuses it; onStop drops it, so the next call builds a
     * new one.
     */
    public void startLogin() {
        if (LoginConfig.getInstance().isCacheEnabled()) {
            if (mProgressDialog == null) {
                mProgressDialog = DialogFactory.createProgressDialog(this, true);
            }
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void hideProgressLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Opens the dynamic-password app through its URI scheme when the installed check passes, or a
     * web page otherwise.
     */
    private void openGuaguaApp() {
        if (GuaguaAppInstalledChecker.isInstalled(LoginActivity.this)) {
            Uri uri = Uri.parse("guagua://dynamicpwd");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else {
            Uri uri = Uri.parse("https://dynpwd.company.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Updates the resend label once per tick and restores it at the end; the isFinishing checks
     * skip view updates on a closing screen.
     */
    private class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long mills, long gap) {
            super(mills, gap);
        }

        @Override
        public void onTick(long time) {
            if (isFinishing()) {
                return;
            }
            // Integer division truncates, so 59500 ms left shows as 59.
            int second = (int) (time / 1000);
            mMsgRightTv.setText("重新获取（" + second + "s)");
        }

        @Override
        public void onFinish() {
            if (isFinishing()) {
                return;
            }
            mMsgRightTv.setClickable(true);
            mMsgRightTv.setTextColor(mMsgRightColors);
            mMsgRightTv.setText("重新获取验证码");
        }

    }

    /**
     * 启动计时器
     */
    @Override
    public void startCountDown() {
        mMsgRightTv.setClickable(false);
        // The first colour is kept for onFinish; a restart while grey keeps it.
        if (mMsgRightColors == null) {
            mMsgRightColors = mMsgRightTv.getTextColors();
        }
        mMsgRightTv.setTextColor(getResources().getColor(R.color.grey_A8BAC8));
        // One timer is kept and started again on each call: 60 seconds with 1-second ticks.
        if (timer == null) {
            timer = new MyCountDownTimer(60 * 1000, 1000);
        }
        timer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideProgressLoading();
        // Dropping the dialog here means startLogin builds a fresh one tied to the resumed window.
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops further ticks from touching the views.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.captcha_img) {
            mPresenter.login(LoginConfig.getInstance().getAppVersion(), "FROM_NORMAL");

        } else if (v.getId() == R.id.message_right) {
            // Sending a code validates with 1, so an empty code field does not block the request.
            // reLoad then uses type 1 without an app version and type 2 with one.
            if (!edCheck(getUserName(), getPassword(), getLoginvcode(), getPhoneCode(), 1)) {
                return;
            }
            if (LoginConfig.getInstance().getAppVersion() == null
                    || TextUtils.isEmpty(LoginConfig.getInstance().getAppVersion())) {
                reLoad("FROM_SENDMSG", 1);
            } else {
                reLoad("FROM_SENDMSG", 2);
            }
        } else if (v.getId() == R.id.login_btn) {
            // Login validates with 2, so a visible code field must be filled. Without an app
            // version it goes through reLoad type 1; otherwise it calls the presenter directly and
            // hides the keyboard.
            if (!edCheck(getUserName(), getPassword(), getLoginvcode(), getPhoneCode(), 2)) {
                return;
            }
            startLogin();
            if (TextUtils.isEmpty(LoginConfig.getInstance().getAppVersion())) {
                reLoad("FROM_LOGIN", 1);
            } else {
                mPresenter.loginWithSmsCode(LoginConfig.getInstance().getAppVersion(), getUserName(), LoginConfig.getInstance().getDeviceId(), "FROM_LOGIN");
                hideKeyboard();
            }
        } else if (v.getId() == R.id.unlock_account) {
            LoginWeb.gotoWebview(this, "https://staff.company.example/account/unlock");
        }else if (v.getId() == R.id.cylavik_website) {
            LoginWeb.gotoWebview(this, "https://staff.company.example/account/entrance");
        }else if (v.getId() == R.id.change_password) {
            LoginWeb.gotoWebview(this, "https://ams.company.example/pwd/change");
        }else if (v.getId() == R.id.reset_password) {
            LoginWeb.gotoWebview(this, "https://ams.company.example/pwd/reset");
        }else if (v.getId() == R.id.dynamic_right) {
            openGuaguaApp();

        }
    }

    /**
     * Hides the keyboard for each field; the code field chosen follows isLogEnabled, the same
     * choice showCaptcha makes.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdAccount.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdPwd.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdCaptImg.getWindowToken(), 0);
        if (LoginConfig.getInstance().isLogEnabled()) {
            imm.hideSoftInputFromWindow(mEtCaptDynamic.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(mEdCaptMsg.getWindowToken(), 0);

        }
    }


    @Override
    public void reLoad(String methodCode, int loginType) {
        // The parameter map is built on every call, but only type 4 uses it, signed there with the
        // refresh token. Types outside 1 to 4 do nothing.
        HashMap<String, Object> params = LoginParams.buildLoginParams(this, getUserName(), getPassword(), getLoginvcode(),
                getPhoneCode(), LoginConfig.getInstance().getUserName());
        switch (loginType) {
            case 1:
                mPresenter.loginWithCaptcha(getUserName(), LoginConfig.getInstance().getDeviceId(), methodCode);
                break;
            case 2:
                mPresenter.loginWithSmsCode(LoginConfig.getInstance().getAppVersion(), getUserName(), LoginConfig.getInstance().getDeviceId(), methodCode);
                break;
            case 3:
                mPresenter.register(LoginConfig.getInstance().getAppVersion(), getUserName(), getPassword(), getLoginvcode(), methodCode);
                break;
            case 4:
                mPresenter.reportLoginResult(params, RequestSigner.sign(params, LoginConfig.getInstance().getRefreshToken()), methodCode);
                break;
        }
    }


    @Override
    public void showCaptchaImg(Bitmap bitmap) {
        // A bitmap is applied only while the image view is visible, so an image arriving after the
        // captcha is hidden is dropped.
        if (mCaptChaImg.getVisibility() == View.VISIBLE) {
            mCaptChaImg.setImageBitmap(bitmap);
        }
    }


}
