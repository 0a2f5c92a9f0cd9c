/*
 * Shows a quick-login screen for a Request taken from the fragment arguments, filling a
 * data-binding layout with ad art, the operator logo and policy text. Every outcome is sent as an
 * event keyed by request.mode. Back and close can first show a LoginProtectDialog when the request
 * asks for one; showing it, continuing and cancelling each report a numeric code, and only
 * cancelling goes on to cancelLogin. Login sends quick_login_auth once privacyChecked is true;
 * otherwise a consent dialog appears, and it and its buttons report their own codes. Most events
 * are skipped when request or its mode is null.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter
import app.ui.binding.PolicyDetailBaseBinding

class QuickLoginFragment : Fragment(), View.OnClickListener, BackPressListener {

    private var request: Request? = null

    var viewCache = mutableMapOf<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Sends cancel under the request's mode and then finishes the activity. If request or mode is
     * null, the elvis return leaves the activity open, because apply returns mode and the result
     * is null only then.
     */
    fun cancelLogin() {
        request?.mode?.apply {
            UserCenter.instance.sendEvent(this, "cancel", null)
        } ?: return
        activity?.finish()
    }

    override fun onBackPressed() {
        // Shows the retain dialog when requested; otherwise cancels right away
        val isShown = request?.run {
            // isShowRetainDialog is compared with == true, so a null value counts as false.
            val show = this.isShowRetainDialog == true && activity != null
            if (show) {
                val loginProtectDialog = LoginProtectDialog(requireActivity(), null)
                activity?.let { loginProtectDialog.setOwnerActivity(it) }
                // Cancelling reports its code before calling cancelLogin, so that response is sent
                // ahead of the cancel event.
                loginProtectDialog.setCancelListener(object : LoginProtectDialog.OnCancelListener {
                    override fun onCancel() {
                        request?.mode?.apply {
                            UserCenter.instance.sendEvent(
                                this,
                                "send_response_immediately",
                                22000005
                            )
                        }
                        cancelLogin()
                    }
                })
                loginProtectDialog.setContinueListener(
                    object : LoginProtectDialog.OnContinueListener {
                        // Continuing only reports its code; the screen stays as it is.
                        override fun onContinue() {
                            request?.mode?.apply {
                                UserCenter.instance.sendEvent(
                                    this, "send_response_immediately",
                                    22000004
                                )
                            }
                        }
                    })
                loginProtectDialog.show()
                request?.mode?.apply {
                    UserCenter.instance.sendEvent(
                        this, "send_response_immediately",
                        22000003
                    )
                    // Reached only when mode is non-null. With a shown dialog but a null mode, run
                    // returns null, so cancelLogin runs and returns at once because mode is null.
                    return@run true
                }
            }
            return@run null
        }
        // A null result covers no request, no retain dialog requested, or a null mode.
        if (isShown == null) {
            cancelLogin()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.close -> {
                onBackPressed()
            }
            R.id.switch_btn -> {
                // Switching sends a redirect to "normal" under the request's mode and does nothing
                // when mode is null.
                request?.mode?.apply {
                    UserCenter.instance
                        .redirect(this, "normal")
                }
            }
            R.id.login -> {
                if (privacyChecked.get()) {
                    request?.mode?.apply {
                        UserCenter.instance
                            .sendEvent(this, "quick_login_auth", null)
                    }
                } else {
                    // The left button only reports its code and leaves consent unchanged.
                    val dialog = UcAlertDialog.Builder(requireActivity(), false)
                        .setLeftListener {
                            request?.mode?.apply {
                                UserCenter.instance.sendEvent(
                                    this, "send_response_immediately",
                                    22000002
                                )
                            }
                        }
                        .setRightListener {
                            // The flag was false in this branch, so set(true) changes it and fires
                            // the callback from onViewCreated. The checked event is therefore sent
                            // before quick_login_auth, and 22000001 is sent last.
                            privacyChecked.set(true)
                            request?.mode?.apply {
                                UserCenter.instance
                                    .sendEvent(this, "quick_login_auth", null)
                            }

                            request?.mode?.apply {
                                UserCenter.instance.sendEvent(
                                    this, "send_response_immediately",
                                    22000001
                                )
                            }
                        }
                        .build()

                    dialog.setCancelable(false)

                    // Both !! throw if the dialog has no window or no message view; the protocol
                    // text is set only when request is non-null.
                    val message =
                        dialog.window!!
                            .findViewById<TextView>(R.id.message)!!
                    message.movementMethod = LinkMovementMethod.getInstance()
                    message.highlightColor = UserCenter.instance.context.resources.getColor(android.R.color.transparent)
                    request?.let {
                        message.text = DefaultUiComponent.getInstance().getOperatorTextProvider().getProtocolText(it.operator)
                    }
                    dialog.show()
                    // Showing the consent dialog is reported with its own code right after show().
                    request?.mode?.apply {
                        UserCenter.instance.sendEvent(
                            this, "send_response_immediately",
                            22000000
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the serializable "request" argument; if it is absent, request stays null and most
        // events are skipped.
        request = arguments?.getSerializable("request") as Request?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.uc_quick_login_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Set in onViewCreated from the already inflated view.
     */
    private var binding: PolicyDetailBaseBinding? = null

    /**
     * Starts unchecked, so the first login tap always goes through the consent dialog unless the
     * checkbox was ticked.
     */
    private val privacyChecked = ObservableBoolean(false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = DataBindingUtil.bind<PolicyDetailBaseBinding>(view)

        binding?.apply {
            // When config.adDrawable is null, the icon falls back to a bundled drawable, while
            // setBackgroundDrawable below receives adDrawable with no fallback.
            setIconDrawable(DefaultUiComponent.getInstance().config.adDrawable
                ?: UserCenter.instance.context.resources.getDrawable(R.drawable.uc_quick_login_dialog_bg_welfare))
            // A fixed text is used when the config gives no dialogCloseText.
            setPriceText(DefaultUiComponent.getInstance().config.dialogCloseText ?: "放弃优惠")
            setBackgroundDrawable(DefaultUiComponent.getInstance().config.adDrawable)
            setPolicyIcon(DefaultUiComponent.getInstance().config.loginBtn)

            setLeftIcon(DefaultUiComponent.getInstance().getOperatorTextProvider().getLogo())

            setChecked(privacyChecked)

            // Checked and unchecked events are sent only when request and its mode are non-null.
            privacyChecked.addOnPropertyChangedCallback(object :
                Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                    val checked = privacyChecked.get()
                    request?.mode?.apply {
                        if (checked) {
                            UserCenter.instance.sendEvent(
                                this,
                                "click_privacy_checked",
                                null
                            )
                        } else {
                            UserCenter.instance.sendEvent(
                                this,
                                "click_privacy_un_checked",
                                null
                            )
                        }
                    }
                }
            })

            // The qualified this is needed because, inside binding.apply, a plain this is the
            // binding.
            setClickListener(this@QuickLoginFragment)

            // Inside request?.apply, operator is the request's property, and binding?. refers to
            // the fragment's field.
            request?.apply {
                binding?.setTitleText(DefaultUiComponent.getInstance().getOperatorTextProvider().getButtonText(operator))
                binding?.policyView?.text = DefaultUiComponent.getInstance().getOperatorTextProvider().getProtocolText(operator)
            }
            binding?.policyView?.highlightColor = UserCenter.instance.context.resources.getColor(android.R.color.transparent)
            binding?.policyView?.movementMethod = LinkMovementMethod.getInstance()
            // The description shows request.phone, not a masked form, and is set only when phone
            // is non-null.
            request?.phone?.apply {
                binding?.setDescriptionText(this)
            }
        }

        // The page_open event is sent after the views are filled, and only when mode is non-null.
        request?.mode?.apply {
            UserCenter.instance.sendEvent(this, "page_open", null)
        }
    }
}
