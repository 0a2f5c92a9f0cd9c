/*
 * Holds the observable flags and texts for a phone-and-code login form, so that any views bound to
 * them update when a value is set. The flags start false and the texts start empty or fixed,
 * except submitDisabled.
 */
package com.torsavex.awesome.uc.ui.cylavik

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

class LoginFormViewModel {
    @JvmField
    val phoneEnabled = ObservableBoolean(false)
    @JvmField
    val codeEnabled = ObservableBoolean(false)
    @JvmField
    val loginEnabled = ObservableBoolean(false)
    @JvmField
    val agreementChecked = ObservableBoolean(false)
    @JvmField
    val phone = ObservableField<String>("")
    @JvmField
    val code = ObservableField<String>("")
    @JvmField
    val sendCodeText = ObservableField<String>("获取验证码")
    @JvmField
    val resendCodeText = ObservableField<String>("获取验证码")
    @JvmField
    val errorText = ObservableField<String>("")
    @JvmField
    val loginText = ObservableField<String>("登录")
    /** True while the code's resend countdown runs. */
    @JvmField
    val countingDown = ObservableBoolean(false)
    /**
     * Starts true, the opposite of the other flags, so submitting stays blocked until something
     * sets it to false.
     */
    @JvmField
    val submitDisabled = ObservableBoolean(true)
    @JvmField
    val hint = ObservableField<String>("")
}
