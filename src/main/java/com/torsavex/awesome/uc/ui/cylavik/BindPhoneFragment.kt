/*
 * Shows a form that binds a phone number using an SMS code, with a LoginFormViewModel bound to the
 * layout holding the form state. Callbacks on the view model recompute enabled flags as the phone
 * and code change, while startVerification runs a 60-second resend countdown on its own scheduled
 * executor. Send and login clicks are checked and then forwarded as UserCenter events, and login
 * adds ids from the Request found in the fragment arguments. The countdown flag is shared between
 * the executor thread and the main-thread phone callback.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.fragment.app.Fragment
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter
import app.ui.binding.AbstractLoginBinding
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class BindPhoneFragment : Fragment(), View.OnClickListener {
    private var binding: AbstractLoginBinding? = null
    private val viewModel = LoginFormViewModel()
    private var request: Request? = null
    /**
     * Seconds shown on the next tick; reset to 60 after each run so a later startVerification
     * starts from the top.
     */
    private var countdownSeconds = 60
    @Volatile
    private var countdownRunning = false
    private var countdownExecutor: ScheduledExecutorService? = null
    /**
     * Kept so it can be unregistered in onDestroyView.
     */
    private var agreementCallback: Observable.OnPropertyChangedCallback? = null


    private fun focusPhoneInput() {
        binding?.phoneInput?.requestFocus()
    }


    private fun startCountdown() {
        // Each call creates a new single-thread executor and records it so onDestroy can stop it.
        val executor = Executors.newScheduledThreadPool(1)
        countdownExecutor = executor
        executor.scheduleAtFixedRate(
                {
                    tickCountdown(executor)
                },
                0, 1, TimeUnit.SECONDS
        )
    }

    // Runs once per second; when the countdown is over, the send button is re-enabled and the executor stops
    private fun tickCountdown(executor: ScheduledExecutorService) {
        // The label shows the value before decrementing: the first tick at delay 0 shows 60s, and
        // the tick showing 0s leaves the counter at -1, so 61 ticks span about 60 seconds.
        viewModel.resendCodeText.set(String.format("%ds", countdownSeconds--))
        if (countdownSeconds == -1) {
            countdownSeconds = 60
            countdownRunning = false
            // If the phone field is null, loginEnabled stays false as startVerification left it.
            viewModel.phone.get()?.let {
                viewModel.loginEnabled.set(UiUtils.isValidPhone(it))
            }
            viewModel.resendCodeText.set("获取验证码")
            executor.shutdown()
        }
    }

    fun startVerification() {
        // Set before the countdown starts so phone edits during it cannot turn loginEnabled back
        // on.
        countdownRunning = true
        viewModel.loginEnabled.set(false)
        binding?.codeInput?.isFocusable=true
        binding?.codeInput?.isFocusableInTouchMode=true
        binding?.codeInput?.requestFocus()
        startCountdown()
    }

    fun setTips(tips: String) {
        viewModel.errorText.set(tips)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
                R.layout.uc_login_bind_layout, container, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the arguments hold nothing under the request key.
        request = arguments?.getSerializable("request") as Request?
    }

    override fun onDestroyView() {
        // The view model is a fragment field and outlives the view, so the callback must not stay
        // registered.
        agreementCallback?.let { viewModel.agreementChecked.removeOnPropertyChangedCallback(it) }
        agreementCallback = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // shutdownNow stops a countdown still in progress; tickCountdown stops the executor only
        // when the count reaches -1.
        countdownExecutor?.shutdownNow()
        super.onDestroy()
    }

    fun onBackPressed() {
        cancelLogin()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = DataBindingUtil.bind(view)
        binding?.loginButton?.setBackground(DefaultUiComponent.getInstance().config.loginBtn)
        // Index 0 matches enabled and index 1 not enabled; colors pair by index, so enabled text
        // uses the configured main color and disabled text a fixed color.
        val states = arrayOfNulls<IntArray>(2)
        states[0] = intArrayOf(
            android.R.attr.state_enabled
        )
        states[1] = intArrayOf(
            -android.R.attr.state_enabled
        )
        val colors = intArrayOf(
            DefaultUiComponent.getInstance().config.mainColor,
            Color.parseColor("#ffbec5cf")
        )
        val buttonList = ColorStateList(states, colors)
        binding?.sendCodeText?.setTextColor(buttonList)
        viewModel.phone.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                viewModel.phone.get()?.let {
                    if (!countdownRunning) viewModel.loginEnabled.set(UiUtils.isValidPhone(it))
                }
            }

        })

        viewModel.code.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                viewModel.code.get()?.let {
                    // Requires both a valid phone and a valid code, so a code change while the
                    // phone is invalid sets it false.
                    viewModel.phoneEnabled.set(
                            UiUtils.isValidPhone(
                                    viewModel.phone.get()
                            ) && UiUtils.isValidCode(it)
                    )
                }
            }
        })

        agreementCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                val checked = viewModel.agreementChecked.get()
                UserCenter.instance.sendEvent(
                        "weixin",
                        if (checked) "click_privacy_checked" else "click_privacy_un_checked",
                        null
                )
            }
        }.also { viewModel.agreementChecked.addOnPropertyChangedCallback(it) }
        // A masked phone number is not prefilled
        request?.phone?.let {
            if (it.contains('*')) {
                null
            } else {
                it
            }?.let { viewModel.phone.set(it) }
        }

        // Size 15 in dp, since the second argument is true; the same span instance is applied to
        // both hints.
        val phoneSpan = AbsoluteSizeSpan(15, true)
        val phoneText = SpannableString("请输入手机号码")
        phoneText.setSpan(phoneSpan, 0, phoneText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding?.phoneInput?.hint = phoneText

        val codeText = SpannableString("请输入短信验证码")
        codeText.setSpan(phoneSpan, 0, codeText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding?.codeInput?.hint = codeText

        binding?.setViewModel(viewModel)
        binding?.setClickListener(this)
        binding?.phoneInput?.isFocusable=true
        binding?.phoneInput?.isFocusableInTouchMode=true
        // Focuses phoneInput 100 ms later, after the bindings above are applied.
        UiUtils.post({ focusPhoneInput()}, 100);
    }

    private fun cancelLogin() {
        UserCenter.instance.sendEvent(
                "weixin",
                "cancel", "normal"
        )
        // activity is null when the fragment is detached, in which case only the event is sent.
        activity?.finish()
    }

    override fun onClick(view: View) {
        if (!UiUtils.allowClick(view.id)) {
            return
        }

        when (view.id) {
            R.id.close -> {
                onBackPressed()
            }
            R.id.send -> {
                // Empty is checked before format so each case sets its own error on the phone
                // input and stops before any event.
                if (TextUtils.isEmpty(viewModel.phone.get())) {
                    binding?.phoneInput?.requestFocus()
                    binding?.phoneInput?.error="手机号不能为空"
                    return
                }

                if (!UiUtils.isValidPhone(viewModel.phone.get())) {
                    binding?.phoneInput?.requestFocus()
                    binding?.phoneInput?.error="手机号格式错误"
                    return
                }

                // Sending this event does not start the countdown; only startVerification does.
                UserCenter.instance.sendEvent(
                        "weixin",
                        "guard", binding!!.phoneInput.text.toString()
                )
            }
            R.id.login -> {
                // Precondition: extraThirdParty must hold userId, appKey and tokenCylavik. Otherwise
                // `!!` throws NullPointerException.
                val userId = request?.extraThirdParty?.get("userId")!!
                val appKey = request?.extraThirdParty?.get("appKey")!!
                val token = request?.extraThirdParty?.get("tokenCylavik")!!
                // The payload is comma-joined in the order phone, code, userId, token, appKey, so
                // the token comes before appKey; a null phone or code is written as the text null.
                UserCenter.instance.sendEvent(
                        "weixin", "wx_bind_phone",
                        "${viewModel.phone.get()},${viewModel.code.get()}," +
                                "${userId},${token},${appKey}"
                )
            }
        }
    }
}
