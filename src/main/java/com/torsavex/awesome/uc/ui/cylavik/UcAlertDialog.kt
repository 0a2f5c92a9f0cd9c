/*
 * Builds a non-cancellable alert from the uc_dialog_simple layout, in a one-button or two-button
 * form chosen by the Builder's isAlert flag. build() reads the Builder fields only once, so
 * anything set afterwards has no effect on that dialog. Each button gets a ButtonClickListener,
 * which dismisses the dialog and then runs the caller's listener, so caller listeners never need
 * to close the dialog themselves.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The constructor is protected, so outside code obtains instances through Builder.build.
 */
class UcAlertDialog protected constructor(context: Context) : Dialog(context) {

    class Builder(private val context: Context, private val isAlert: Boolean) {
        private var title: String? = null
        private var message: String? = null
        private var oneButtonText: String? = null
        private var oneButtonColor: String? = null
        private var oneButtonListener: View.OnClickListener? = null
        private var leftButtonText: String? = null
        private var rightButtonText: String? = null
        private var rightButtonColor: String? = null
        private var leftButtonColor: String? = null
        private var leftListener: View.OnClickListener? = null
        private var rightListener: View.OnClickListener? = null

        fun build(): UcAlertDialog {
            val dialog = UcAlertDialog(context)
            // requestFeature has to run before setContentView, which is why the no-title request
            // comes first. The transparent background replaces the window's default one.
            val window = dialog.window!!
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(R.layout.uc_dialog_simple)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val titleView = dialog.findViewById<TextView>(R.id.title)!!
            val msgView = dialog.findViewById<TextView>(R.id.message)!!
            // A null or empty title hides the title row, and assigning its text still just clears
            // it.
            titleView.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
            titleView.text = title
            msgView.text = message

            // The message view is expected to sit in a LinearLayout. Its top margin is 32dp
            // without a title and 12dp with one; at density 2.0 that is 64 px or 24 px.
            val layoutParams1 = msgView.layoutParams as LinearLayout.LayoutParams
            if (titleView.visibility == View.GONE) {
                layoutParams1.topMargin = UiUtils.dpToPx(context, 32f)
            } else {
                layoutParams1.topMargin = UiUtils.dpToPx(context, 12f)
            }
            if (isAlert) {
                dialog.findViewById<View>(R.id.two_btn_panel)!!.visibility = View.GONE
                dialog.findViewById<View>(R.id.one_btn_panel)!!.visibility = View.VISIBLE
                val oneBtn = dialog.findViewById<TextView>(R.id.one_btn)!!

                // Empty text leaves the label from the layout.
                if (!TextUtils.isEmpty(oneButtonText)) {
                    oneBtn.text = oneButtonText
                }
                // Color.parseColor throws for a string it cannot read, such as "#12". The catch
                // then keeps the button's default color.
                try {
                    if (!TextUtils.isEmpty(oneButtonColor)) {
                        oneBtn.setTextColor(Color.parseColor(oneButtonColor!!))
                    }
                } catch (ignored: Exception) {
                }

                oneBtn.setOnClickListener(ButtonClickListener(dialog, oneButtonListener))
            } else {
                dialog.findViewById<View>(R.id.two_btn_panel)!!.visibility = View.VISIBLE
                dialog.findViewById<View>(R.id.one_btn_panel)!!.visibility = View.GONE
                val leftBtn = dialog.findViewById<TextView>(R.id.left_btn)!!
                val rightBtn = dialog.findViewById<TextView>(R.id.right_btn)!!
                // Each button keeps its layout label unless its own text is non-empty.
                if (!TextUtils.isEmpty(leftButtonText)) {
                    leftBtn.text = leftButtonText
                }
                if (!TextUtils.isEmpty(rightButtonText)) {
                    rightBtn.text = rightButtonText
                }
                // The right color is parsed first, and an exception there also skips the left
                // color, because both are inside this one try.
                try {
                    if (!TextUtils.isEmpty(rightButtonColor)) {
                        rightBtn.setTextColor(Color.parseColor(rightButtonColor!!))
                    }
                    if (!TextUtils.isEmpty(leftButtonColor)) {
                        leftBtn.setTextColor(Color.parseColor(leftButtonColor!!))
                    }
                } catch (ignored: Exception) {
                }

                // A null listener still gets a wrapper, so tapping either button always dismisses
                // the dialog.
                leftBtn.setOnClickListener(ButtonClickListener(dialog, leftListener))
                rightBtn.setOnClickListener(ButtonClickListener(dialog, rightListener))
            }
            return dialog
        }

        fun setLeftListener(leftListener: View.OnClickListener?): Builder {
            this.leftListener = leftListener
            return this
        }

        fun setRightListener(rightListener: View.OnClickListener?): Builder {
            this.rightListener = rightListener
            return this
        }
    }

    /**
     * The caller's listener runs only after dismiss() has been called on the dialog.
     */
    private class ButtonClickListener(private val dialog: Dialog, private val listener: View.OnClickListener?) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
            if (listener != null) {
                listener.onClick(v)
            }
        }
    }
}
