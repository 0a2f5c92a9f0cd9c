/*
 * Shows a full-screen quick-login page for a Request taken from the fragment arguments, and
 * reports user actions to UserCenter under the request's mode. An ObservableBoolean holds the
 * privacy checkbox and gates login. When it is checked, login sends quick_login_auth at once;
 * otherwise a consent dialog appears, and confirming it sets the box before sending the same
 * event. Close and back either show a LoginProtectDialog, when the request asks for one, or send
 * "cancel" and finish the activity. The property callback is added in onViewCreated and removed in
 * onDestroyView.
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
import app.ui.binding.AbstractItemBinding
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter

class QuickLoginFullFragment: Fragment(), View.OnClickListener, BackPressListener {

    /**
     * Every event and redirect is skipped while this or its mode is null.
     */
    private var request: Request? = null

    /**
     * A field rather than view state, so it outlives view recreation but starts unchecked for each
     * new fragment instance.
     */
    private val privacyChecked = ObservableBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves request null.
        request = arguments?.getSerializable("request") as Request?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated plainly; the binding is attached afterwards in onViewCreated.
        return inflater.inflate(R.layout.uc_quick_login_full, container, false)
    }

    private var binding: AbstractItemBinding? = null

    private var privacyCallback: Observable.OnPropertyChangedCallback? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = DataBindingUtil.bind<AbstractItemBinding>(view)
        binding?.setRightIcon(DefaultUiComponent.getInstance().config.adDrawable)
        binding?.setActionIcon(DefaultUiComponent.getInstance().config.loginBtn)
        binding?.setLeftIcon(DefaultUiComponent.getInstance().getOperatorTextProvider().getLogo())
        binding?.setChecked(privacyChecked)
        // Reports every change of the privacy checkbox state
        privacyCallback = object : Observable.OnPropertyChangedCallback() {
            // This also fires when onConfirmLogin calls set(true), so confirming the dialog sends
            // click_privacy_checked as well.
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                val checked = privacyChecked.get()
                request?.mode?.let {
                    UserCenter.instance.sendEvent(it, if (checked) "click_privacy_checked" else "click_privacy_un_checked", null)
                }
            }
        }.also { privacyChecked.addOnPropertyChangedCallback(it) }
        binding?.setClickListener(this)

        // Without a request, the subtitle and policy text keep their layout defaults.
        request?.let {
            val operator = it.operator
            binding?.setSubtitle(DefaultUiComponent.getInstance().getOperatorTextProvider().getButtonText(operator))
            binding?.policyView?.text = DefaultUiComponent.getInstance().getOperatorTextProvider().getProtocolText(operator)
        }
        // Lets links in the protocol text respond to taps, and the next line clears the tap
        // highlight color.
        binding?.policyView?.movementMethod = LinkMovementMethod.getInstance()
        binding?.policyView?.highlightColor = UserCenter.instance.context.resources.getColor(android.R.color.transparent)
        request?.phone?.let {
            binding?.setTitle(it)
        }
        // Sent on every view creation, so a recreated view reports page_open again.
        request?.mode?.let {
            UserCenter.instance.sendEvent(it, "page_open", null)
        }
    }

    override fun onDestroyView() {
        // Without this, each recreated view would add another callback, and every toggle would
        // send duplicate events.
        privacyCallback?.let { privacyChecked.removeOnPropertyChangedCallback(it) }
        privacyCallback = null
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Close runs the same path as back, including the retain dialog.
            R.id.close -> {
                onBackPressed()
            }
            R.id.switch_btn -> {
                request?.mode?.let {
                    UserCenter.instance.redirect(it, "normal")
                }
            }
            R.id.login -> {
                // A checked box skips the consent dialog.
                if (privacyChecked.get()) {
                    request?.mode?.let {
                        UserCenter.instance.sendEvent(it, "quick_login_auth", null)
                    }
                } else {
                    // Privacy terms not accepted yet: ask for consent before logging in
                    val dialog = UcAlertDialog.Builder(requireActivity(),false)
                        .setLeftListener { onCancelLogin(it) }
                        .setRightListener { onConfirmLogin(it) }
                        .build()
                    // The dialog cannot be dismissed, so the user must pick one of the two
                    // listeners.
                    dialog.setCancelable(false)
                    // Both lookups are asserted non-null, so the dialog's window must contain
                    // R.id.message.
                    val view = dialog.window!!.findViewById<TextView>(R.id.message)!!
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.highlightColor = UserCenter.instance.context.resources.getColor(android.R.color.transparent)
                    request?.operator?.let {
                        view.text = DefaultUiComponent.getInstance().getOperatorTextProvider().getProtocolText(it)
                    }
                    dialog.show()
                    request?.mode?.let {
                        // Records that the dialog was shown with 23000000; cancel and confirm send
                        // 23000002 and 23000001.
                        UserCenter.instance.sendEvent(it, "send_response_immediately", 23000000)
                    }
                }
            }
        }
    }

    private fun onCancelLogin(view: View) {
        request?.mode?.let {
            // Only records the event; the box stays unchecked and no auth is sent.
            UserCenter.instance.sendEvent(it, "send_response_immediately", 23000002)
        }
    }

    private fun onConfirmLogin(view: View) {
        // Runs before quick_login_auth, so the change callback sends click_privacy_checked first.
        privacyChecked.set(true)
        request?.mode?.let {
            UserCenter.instance.sendEvent(it, "quick_login_auth", null)
        }
        request?.mode?.let {
            UserCenter.instance.sendEvent(it, "send_response_immediately", 23000001)
        }
    }

    /**
     * The activity finishes only when mode is non-null; otherwise the page stays open.
     */
    fun cancelLogin() {
        request?.mode?.let {
            UserCenter.instance.sendEvent(it, "cancel", null)
            activity?.finish()
        }
    }

    // Shows the retain dialog when the request asks for it, otherwise cancels the login
    override fun onBackPressed() {
        // If request is null, retention is not requested, or no activity is attached, the chain
        // yields null and cancelLogin runs instead.
        request?.let {
            (if (it.isShowRetainDialog == true && activity != null) it else null)?.let {
                val loginDialog = LoginProtectDialog(requireActivity(), null)
                activity?.let { loginDialog.setOwnerActivity(it) }
                loginDialog.setCancelListener(object : LoginProtectDialog.OnCancelListener {
                    override fun onCancel() {
                        request?.mode?.let {
                            UserCenter.instance.sendEvent(it, "send_response_immediately", 23000005)
                        }
                        // After recording 23000005, sends "cancel" and finishes the activity.
                        cancelLogin()
                    }
                })
                loginDialog.setContinueListener(object : LoginProtectDialog.OnContinueListener {
                    // Continuing only records 23000004 and leaves the page open.
                    override fun onContinue() {
                        request?.mode?.let {
                            UserCenter.instance.sendEvent(it, "send_response_immediately", 23000004)
                        }
                    }
                })
                loginDialog.show()
                request?.mode?.let {
                    // Records 23000003 once the retain dialog is shown.
                    UserCenter.instance.sendEvent(it, "send_response_immediately", 23000003)
                }
            }
        } ?: cancelLogin()
    }
}
