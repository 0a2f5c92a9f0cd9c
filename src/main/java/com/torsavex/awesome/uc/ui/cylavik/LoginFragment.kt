/*
 * Drives an SMS-code login screen: it binds a LoginFormViewModel to the inflated layout, reacts to
 * changes in its observable fields and turns clicks into UserCenter events or a WeChat login. The
 * Request read from the arguments in onCreate shapes the view in onViewCreated and the back flow,
 * where a LoginProtectDialog may hold the user before cancelLogin finishes the activity. The login
 * and WeChat actions need the agreement checkbox, and otherwise show a consent dialog with
 * clickable agreement links. setupFocus starts a one-second countdown on a background executor
 * that keeps the send-code control disabled; onDestroy stops it and onDestroyView detaches the
 * agreement callback.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.graphics.Color
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter
import app.ui.binding.LoginFormBinding
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class LoginFragment : Fragment(), View.OnClickListener {
    private val viewModel = LoginFormViewModel()
    private var binding: LoginFormBinding? = null
    /**
     * Seconds left in the code countdown; it is reset to 60 when a run ends, so the next run
     * starts from the full count.
     */
    private var countdown: Int = 60
    /**
     * The countdown thread writes this flag and the phone callback on the UI thread reads it,
     * hence volatile; while it is true, phone edits do not re-enable the send-code control.
     */
    @Volatile
    private var countdownRunning = false
    private var request: Request? = null
    /**
     * Held so that onDestroy can stop a countdown that is still running.
     */
    private var countdownService: ScheduledExecutorService? = null
    /**
     * Kept so that onDestroyView can remove exactly this callback from the view model.
     */
    private var agreementCallback: Observable.OnPropertyChangedCallback? = null

    private fun startCountdown() {
        val service = Executors.newScheduledThreadPool(1)
        countdownService = service
        // Each tick shows the current value and then decrements it, so the label reads 60s, 59s …
        // 0s; after 0s the counter reaches -1, so a run is 61 ticks about one second apart, the
        // first one immediate.
        service.scheduleAtFixedRate({
            viewModel.sendCodeText.set("%ds".format(countdown--))
            // At -1 the run resets its state, re-enables the send-code control only if the current
            // phone is valid, restores the default label and shuts down its own executor so the
            // task stops repeating.
            if (countdown == -1) {
                countdown = 60
                countdownRunning = false
                viewModel.phone.get()?.let { viewModel.loginEnabled.set(UiUtils.isValidPhone(it)) }
                viewModel.sendCodeText.set("获取验证码")
                service.shutdown()
            }
        }, 0, 1, TimeUnit.SECONDS)
    }

    private fun applyAgreementLinks(view: TextView) {
        // The agreement text is a string resource formatted with another string and parsed as
        // HTML, so its colored ranges become ForegroundColorSpans.
        val htmlText: Spanned = Html.fromHtml(
            getString(R.string.uc_login_rights, getString(R.string.uc_login_right_agree_after_read))
        )
        val spannableStringBuilder: SpannableStringBuilder = SpannableStringBuilder(htmlText)
        val spans: Array<ForegroundColorSpan> = spannableStringBuilder.getSpans(0, htmlText.length,
            ForegroundColorSpan::class.java)
        // Each colored range becomes clickable with its array index: index 0 later reports user
        // and every other index reports privacy, so with two colored ranges the first gives user
        // and the second privacy.
        for (i in spans.indices) {
            applyAgreementSpan(spannableStringBuilder, spans[i], i)
        }
        // LinkMovementMethod is needed for clicks to reach the ClickableSpans, and the transparent
        // highlight hides the pressed-link background.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.text = spannableStringBuilder
        view.highlightColor = resources.getColor(android.R.color.transparent)
    }

    private fun applyAgreementSpan(spannableStringBuilder: SpannableStringBuilder, colorSpan: ForegroundColorSpan,
                                   index: Int) {
        val start: Int = spannableStringBuilder.getSpanStart(colorSpan)
        val end: Int = spannableStringBuilder.getSpanEnd(colorSpan)
        val flags: Int = spannableStringBuilder.getSpanFlags(colorSpan)

        // The clickable span takes the color span's range and flags and is added beside it, so the
        // link keeps its color.
        spannableStringBuilder.setSpan(AgreementSpan(index), start, end, flags)
    }

    /**
     * Sends the cancel event, then finishes the host activity; with no activity attached only the
     * event is sent.
     */
    fun cancelLogin() {
        UserCenter.instance.sendEvent("normal", "cancel", null)
        activity?.finish()
    }

    /**
     * The send-code control stays disabled until the countdown ends, and focus moves to codeInput.
     */
    fun setupFocus() {
        // The flag is set before the countdown starts, so a phone change in between cannot
        // re-enable the control.
        countdownRunning = true
        viewModel.loginEnabled.set(false)

        binding?.codeInput?.isFocusable = true
        binding?.codeInput?.isFocusableInTouchMode = true
        binding?.codeInput?.requestFocus()

        startCountdown()
    }

    /**
     * There are three outcomes: a quick-login request finishes the activity at once without the
     * cancel event, a request that asks for the retain dialog shows LoginProtectDialog and leaves
     * the screen open, and anything else, a null request included, goes through cancelLogin.
     */
    fun onBackPressed() {
        var handleRetain: Boolean = false
        if (request != null && request!!.isFromQuick) {
            activity?.finish()
        } else {
            if (request != null && request!!.isShowRetainDialog == true && activity != null) {
                val loginProtectDialog: LoginProtectDialog = LoginProtectDialog(requireActivity(), null)
                // The owner activity has to be set, because LoginProtectDialog.show returns
                // without showing when it has none.
                activity?.let { loginProtectDialog.setOwnerActivity(it) }
                loginProtectDialog.setCancelListener(cancelListener = object : LoginProtectDialog.OnCancelListener {
                    // Choosing cancel in the dialog sends a fixed code and then runs the normal
                    // cancel path.
                    override fun onCancel() {
                        UserCenter.instance.sendEvent("normal", "send_response_immediately", 21000005)
                        cancelLogin()
                        return
                    }
                })
                loginProtectDialog.setContinueListener(continueListener = RetainContinueListener())
                loginProtectDialog.show()
                UserCenter.instance.sendEvent("normal", "send_response_immediately", 21000003)
                // Marking the back press as handled keeps cancelLogin from running while the
                // dialog waits for a choice.
                handleRetain = true
            } else {
                handleRetain = false
            }
            if (!handleRetain) {
                cancelLogin()
            }
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.send) {
            // The empty check runs first, so the format error only appears for a non-empty number.
            // Both errors are shown on phoneInput.
            if (TextUtils.isEmpty(viewModel.phone.get())) {
                binding?.phoneInput?.requestFocus()
                binding?.phoneInput?.setError("手机号不能为空")
                return
            }
            if (!UiUtils.isValidPhone(viewModel.phone.get())) {
                binding?.phoneInput?.requestFocus()
                binding?.phoneInput?.setError("手机号格式错误")
                return
            }
            // Once both checks pass, only a guard event carrying the entered number is sent; this
            // branch does not start the countdown.
            UserCenter.instance.sendEvent("normal", "guard", binding!!.phoneInput.getText().toString())
        } else if (v.id == R.id.login) {
            // With consent given, the code is submitted as one string with phone and code joined
            // by a comma, so phone 13800000000 and code 1234 give 13800000000,1234.
            if (viewModel.agreementChecked.get()) {
                UserCenter.instance.sendEvent("normal", "captcha_sms",
                    viewModel.phone.get().toString() + "," + viewModel.code.get())
            } else {
                // Without consent, a non-cancelable dialog asks for it; each button, and showing
                // the dialog, sends its own fixed event code.
                val dialog = UcAlertDialog.Builder(requireActivity(), false)
                    .setLeftListener {
                        UserCenter.instance.sendEvent("normal", "send_response_immediately", 21000002)
                    }
                    .setRightListener {
                        // Setting the flag also fires agreementCallback, so the checked event is
                        // sent before the code is submitted.
                        viewModel.agreementChecked.set(true)
                        UserCenter.instance.sendEvent("normal", "captcha_sms",
                            viewModel.phone.get().toString() + "," + viewModel.code.get())
                        UserCenter.instance.sendEvent("normal", "send_response_immediately", 21000001)
                    }
                    .build()
                dialog.setCancelable(false)
                // The message view in the built dialog's window gets the same clickable agreement
                // text as the form.
                val messageView: TextView = dialog.window!!.findViewById<TextView>(R.id.message)!!
                applyAgreementLinks(messageView)
                dialog.show()
                UserCenter.instance.sendEvent("normal", "send_response_immediately", 21000000)
            }
        } else if (v.id == R.id.weixin) {
            if (viewModel.agreementChecked.get()) {
                if (request != null) {
                    // The WeChat login uses the result of copy() with mode set to weixin; nothing
                    // happens without a request or an attached activity.
                    val wxRequest: Request = request!!.copy()
                    wxRequest.mode = "weixin"
                    activity?.let { UserCenter.instance.login(it, wxRequest, null) }
                }
            } else {
                val dialog = UcAlertDialog.Builder(requireActivity(), false)
                    .setLeftListener(null)
                    .setRightListener {
                        viewModel.agreementChecked.set(true)
                        if (request != null) {
                            val wxRequest: Request = request!!.copy()
                            wxRequest.mode = "weixin"
                            activity?.let { UserCenter.instance.login(it, wxRequest, null) }
                        }
                    }
                    .build()
                dialog.setCancelable(false)
                val messageView: TextView = dialog.window!!.findViewById<TextView>(R.id.message)!!
                applyAgreementLinks(messageView)
                dialog.show()
            }
        } else if (v.id == R.id.close) {
            // The close control takes the same path as a back press.
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The request stays null when the arguments hold none, which makes onBackPressed use
        // cancelLogin and skips the quick-login icon.
        request = arguments?.getSerializable("request") as Request?
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.uc_login_layout, container, false)
    }

    override fun onDestroyView() {
        // The view model lives as long as the fragment, so without this a recreated view would add
        // a second agreement callback and each checkbox change would send its event twice.
        agreementCallback?.let { viewModel.agreementChecked.removeOnPropertyChangedCallback(it) }
        agreementCallback = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // shutdownNow stops a countdown that is still ticking, so it no longer writes to the view
        // model after the fragment is gone.
        countdownService?.shutdownNow()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = DataBindingUtil.bind(view)

        binding?.loginButton?.background = DefaultUiComponent.getInstance().config.loginBtn

        // Enabled text uses the configured main color and disabled text a fixed color; the order
        // of the states matches the order of the colors.
        val states: Array<IntArray?> = arrayOfNulls<IntArray>(2)
        states[0] = intArrayOf(android.R.attr.state_enabled)
        states[1] = intArrayOf(-android.R.attr.state_enabled)
        val colors: IntArray = intArrayOf(DefaultUiComponent.getInstance().config.mainColor,
            Color.parseColor("#ffbec5cf"))
        val colorStateList: ColorStateList = ColorStateList(states, colors)
        binding?.errorText?.setTextColor(colorStateList)

        binding?.setIcon(DefaultUiComponent.getInstance().getOperatorTextProvider().getLogo())

        // A quick-login request shows a back icon in place of the close icon.
        if (request?.isFromQuick == true) {
            binding?.closeIcon?.setImageResource(R.drawable.uc_bind_back)
        }

        if (!UserCenter.instance.config.useWxLogin) {
            // INVISIBLE hides the WeChat option but keeps its space in the layout.
            binding?.otherText?.visibility = View.INVISIBLE
            binding?.wechatIcon?.visibility = View.INVISIBLE
        }

        // Outside the countdown, the send-code control is re-enabled from phone validity on every
        // change. A null phone is ignored.
        viewModel.phone.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                viewModel.phone.get()?.let { if (!countdownRunning) viewModel.loginEnabled.set(UiUtils.isValidPhone(it)) }
                return
            }
        })
        viewModel.code.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                viewModel.code.get()?.let {
                    // phoneEnabled becomes true only when both the phone and the code pass
                    // validation, and it is checked again on each code change; a null code leaves
                    // it as it was.
                    viewModel.phoneEnabled.set(UiUtils.isValidPhone(viewModel.phone.get()) && UiUtils.isValidCode(it))
                }
                return
            }
        })
        agreementCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                // Each change of the checkbox sends a checked or unchecked event, including a
                // change made by a consent dialog.
                UserCenter.instance.sendEvent("normal",
                    if (viewModel.agreementChecked.get()) "click_privacy_checked" else "click_privacy_un_checked", null)
                return
            }
        }.also { viewModel.agreementChecked.addOnPropertyChangedCallback(it) }

        // A masked phone number is not prefilled
        val phone = request?.phone
        if (phone != null && !phone.contains('*')) {
            viewModel.phone.set(phone)
        }

        // Both hints share one 15 dip size span, so they keep the same size whatever the input
        // text size is.
        val span: AbsoluteSizeSpan = AbsoluteSizeSpan(15, true)
        val spannableString: SpannableString = SpannableString("请输入手机号码")
        spannableString.setSpan(span, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding?.phoneInput?.hint = spannableString

        val spannableString2: SpannableString = SpannableString("请输入短信验证码")
        spannableString2.setSpan(span, 0, spannableString2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding?.codeInput?.hint = spannableString2

        binding?.setViewModel(viewModel)
        binding?.setClickListener(this)
        binding?.phoneInput?.isFocusable = true
        binding?.phoneInput?.isFocusableInTouchMode = true
        // Focus on the phone field is requested through UiUtils.post with a delay of 100 rather
        // than right away.
        UiUtils.post({ binding?.phoneInput?.requestFocus() }, 100)

        binding?.titleText?.text = DefaultUiComponent.getInstance().config.mainTitle
        binding?.descText?.text = DefaultUiComponent.getInstance().config.subTitle

        // A login type of 3 keeps the layout's own checkbox drawable, and any other type uses the
        // configured one.
        if (UserCenter.instance.config.loginType != 3) {
            binding?.agreementCheck?.setButtonDrawable(DefaultUiComponent.getInstance().config.checkBox)
        }

        binding?.agreementText?.let {
            applyAgreementLinks(it)
        }
    }

    /**
     * Shows the text through the view model's errorText, whose color follows the state list set in
     * onViewCreated.
     */
    fun showTips(tips: String) {
        viewModel.errorText.set(tips)
    }

    /**
     * A clickable agreement link that reports user for position 0 and privacy for any other
     * position to the configured callback, and does nothing when no callback is set; its underline
     * is turned off, so only its color marks it.
     */
    class AgreementSpan(private val position: Int) : ClickableSpan() {
        override fun onClick(view: View) {
            val callback: DefaultUiComponent.DataCallback<String>? =
                DefaultUiComponent.getInstance().config.callback
            callback?.callback(if (position == 0) "user" else "privacy")
        }

        override fun updateDrawState(drawState: TextPaint) {
            drawState.isUnderlineText = false
        }

    }
}
