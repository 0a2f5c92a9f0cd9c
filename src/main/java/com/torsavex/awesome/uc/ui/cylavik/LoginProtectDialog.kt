/*
 * Shows a centered, fixed-width dialog with a cancel button and a continue button, and passes the
 * user's choice to OnCancelListener or OnContinueListener. onCreate inflates the binding, makes
 * this class the click and key listener and renders the constructor's message as HTML in the
 * title. Both show and dismiss rely on the owner activity, so setOwnerActivity must be called
 * before show. Touches outside the dialog and the back key are ignored, so only the two buttons
 * close it.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.content.Context
import android.content.DialogInterface
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.binding.LoginRetainBinding

class LoginProtectDialog : Dialog, DialogInterface.OnKeyListener, View.OnClickListener {
    private var message: String? = null
    private var cancelListener: OnCancelListener? = null
    private var continueListener: OnContinueListener? = null
    private var binding: LoginRetainBinding? = null

    interface OnCancelListener {
        fun onCancel()
    }

    interface OnContinueListener {
        fun onContinue()
    }

    companion object {}

    constructor(context: Context, message: String?) : super(context, R.style.UcTheme_AppCompat_Dialog) {
        this.message = message
    }

    /**
     * Both setters return this so the calls can be chained; with a null listener that button only
     * tries to dismiss the dialog.
     */
    fun setCancelListener(cancelListener: OnCancelListener?): LoginProtectDialog {
        this.cancelListener = cancelListener
        return this
    }

    fun setContinueListener(continueListener: OnContinueListener?): LoginProtectDialog {
        this.continueListener = continueListener
        return this
    }

    /**
     * Closes the dialog whenever it is showing, including while the owner is finishing or being
     * destroyed, so its window is removed during teardown.
     */
    override fun dismiss() {
        // With no owner activity the dialog is left as it is, even while it is showing.
        if (ownerActivity == null) {
            return
        } else if (ownerActivity!!.isDestroyed) {
            if (isShowing) {
                super.dismiss()
            }
        } else if (ownerActivity!!.isFinishing) {
            if (isShowing) {
                super.dismiss()
            }
        } else {
            if (isShowing) {
                super.dismiss()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
                if (cancelListener != null) {
                    cancelListener!!.onCancel()
                }
            }
            R.id.tv_continue -> {
                dismiss()
                continueListener?.onContinue()
            }
        }
    }

    /**
     * setContentView triggers this callback, so the 300 dp width, wrapped height and centering are
     * applied again each time content is set.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val layoutParams = window!!.attributes
        layoutParams.width = UiUtils.dpToPx(context, 300f)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.CENTER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = LoginRetainBinding.inflate(LayoutInflater.from(context))
        binding!!.setClickListener(this)
        setContentView(binding!!.root,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this)
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val layoutParams = window!!.attributes
        layoutParams.width = UiUtils.dpToPx(context, 300f)
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = layoutParams
        binding!!.cancelView.setTextColor(DefaultUiComponent.getInstance().config.mainColor)

        val htmlParser = DefaultUiComponent.getDefaultHtmlTextParser()
        val titleView: TextView = binding!!.titleView
        // An empty or null message falls back to the built-in styled text; otherwise the given
        // message is parsed as HTML.
        htmlParser.parseHtml(titleView, if (TextUtils.isEmpty(message)) "<span style=\"color: #303741;" +
                "font-family: PingFangSC-Regular;" +
                "font-size: 15px;" +
                "\">登录保护已开启<br/>您的账户信息非常安全</span>" else this.message!!)
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true for the back key consumes every back event, so Dialog never runs its own
        // back handling and the dialog cannot be cancelled that way; other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK
    }

    override fun show() {
        // Showing is skipped when the owner is missing, destroyed or finishing, and a dialog that
        // is already showing is not shown again.
        if (ownerActivity == null) {
            return
        } else if (ownerActivity!!.isDestroyed) {
            return
        } else if (ownerActivity!!.isFinishing) {
            return
        } else {
            if (!isShowing) {
                super.show()
            }
        }
    }
}
