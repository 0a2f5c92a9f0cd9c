/*
 * Shows a one-tap bind screen for a Request read from the fragment arguments, filling a
 * data-binding layout with logos, button text and policy text from DefaultUiComponent. Clicks are
 * routed through onClick: close and back send a cancel event and finish the activity, switch sends
 * a flagged clone of the request, and login sends quick_bind only once privacyChecked is true.
 * Without consent, login first asks in a dialog. privacyChecked is shared by the layout's checkbox
 * and the dialog's accept button, and each change is reported as an event. onCreate must run
 * before onViewCreated so that request is set when the views are filled.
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
import app.ui.binding.PolicyBaseBinding

class QuickBindFragment : Fragment(), View.OnClickListener, BackPressListener {

    /**
     * Emptied in onDestroyView, so cached views do not outlive the layout they came from.
     */
    var viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    private var request: Request? = null
    private var binding: PolicyBaseBinding? = null

    /**
     * Consent state. It is handed to the binding as the checked value, and the dialog's right
     * button sets it to true, so either path allows quick_bind to be sent.
     */
    private val privacyChecked = ObservableBoolean(false)

    fun cancelAndClose() {
        UserCenter.instance
            .sendEvent("weixin", "cancel", "quick")

        activity?.finish()
    }

    override fun onBackPressed() {
        cancelAndClose()
    }

    override fun onClick(v: View) {
        // A false answer from UiUtils.allowClick for this view id drops the click before any
        // action runs.
        if (!UiUtils.allowClick(v.id)) {
            return
        }

        when (v.id) {
            R.id.close -> {
                onBackPressed()
            }
            R.id.switch_btn -> {
                UserCenter.instance
                    .sendMultiEvent("switch", request!!.clone().also {
                        it.isBindUseNormal = true
                    })
            }
            R.id.login -> {
                if (privacyChecked.get()) {
                    UserCenter.instance.sendMultiEvent("quick_bind", request)
                } else {
                    // The dialog cannot be cancelled. Its right button records consent and sends
                    // the same quick_bind event, while its left button has no listener.
                    val dialog = UcAlertDialog.Builder(requireActivity(), false)
                        .setLeftListener(null)
                        .setRightListener {
                            privacyChecked.set(true)
                            UserCenter.instance.sendMultiEvent("quick_bind", request)
                        }
                        .build()

                    dialog.setCancelable(false)

                    // The message view is looked up after build() so its links become clickable
                    // and the operator's protocol text can be set; both !! throw if the window or
                    // the view is missing.
                    val message = dialog.window!!
                        .findViewById<TextView>(R.id.message)!!
                    message.movementMethod = LinkMovementMethod.getInstance()
                    // A transparent highlight keeps a tapped link from showing a coloured
                    // background.
                    message.highlightColor = UserCenter.instance.context.resources.getColor(android.R.color.transparent)
                    request?.let {
                        message.text = DefaultUiComponent.getInstance().getOperatorTextProvider().getProtocolText(it.operator)
                    }
                    dialog.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the serializable "request" argument. If it is absent, request stays null and most
        // of the later steps are skipped.
        request = arguments?.getSerializable("request") as Request?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.uc_quick_bind, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds the view that onCreateView already inflated rather than inflating it again.
        binding = DataBindingUtil.bind<PolicyBaseBinding>(view)

        binding?.setImageDrawable(DefaultUiComponent.getInstance().config.appLogo)
        binding?.setBackgroundDrawable(DefaultUiComponent.getInstance().config.loginBtn)

        binding?.setButtonDrawable(DefaultUiComponent.getInstance().getOperatorTextProvider().getLogo())
        binding?.setChecked(privacyChecked)

        // Reports each change of the consent flag, from the checkbox or from the dialog, as a
        // checked or unchecked event.
        privacyChecked.addOnPropertyChangedCallback(object :
            Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                val checked = privacyChecked.get()
                if (checked) {
                    UserCenter.instance
                        .sendEvent(
                            "weixin",
                            "click_privacy_checked",
                            null
                        )
                } else {
                    UserCenter.instance
                        .sendEvent(
                            "weixin",
                            "click_privacy_un_checked",
                            null
                        )
                }
            }
        })

        binding?.setClickListener(this)

        // The title and the policy text both depend on the request's operator, so they are left
        // unset when request is null.
        request?.apply {
            binding?.setTitle(DefaultUiComponent.getInstance().getOperatorTextProvider().getButtonText(operator))
            binding?.policyView?.text = DefaultUiComponent.getInstance().getOperatorTextProvider().getProtocolText(operator)
        }

        binding?.policyView?.movementMethod = LinkMovementMethod.getInstance()
        binding?.policyView?.highlightColor = UserCenter.instance.context.resources.getColor(android.R.color.transparent)
        // The subtitle is set only when the request carries a non-null phoneMask.
        request?.phoneMask?.apply {
            binding?.setSubtitle(this)
        }

        // The page_open event uses the request's mode as its first argument and is sent only when
        // mode is non-null.
        request?.mode?.apply {
            UserCenter.instance.sendEvent(this, "page_open", null)
        }
    }
}
