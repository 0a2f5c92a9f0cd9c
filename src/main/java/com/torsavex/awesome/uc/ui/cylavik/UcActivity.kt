/*
 * Base activity for the user-center screens. It observes LoginState, lays its content out under
 * the status bar, swaps a fragment into the content root and owns one lazily created,
 * non-cancellable loading dialog. Subclasses call showFragment from onStart and show or dismiss
 * the dialog from onChanged. resumed is true only between onResume and onPause.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.torsavex.awesome.usercenter.LoginState

abstract class UcActivity : AppCompatActivity(), Observer<LoginState> {

    var resumed: Boolean = false
    private var mLoadingDialog: LoadingDialog? = null

    fun dismissLoadingDialog() {
        // Nothing happens once the activity is finishing or destroyed. The dismiss itself goes
        // through runOnMainThread, so a caller on a background thread is queued to the main
        // thread.
        if (isFinishing || isDestroyed) {
            return
        }
        UiUtils.runOnMainThread(Runnable {
            if (mLoadingDialog != null) {
                mLoadingDialog!!.dismiss()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setFullScreen(this)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    fun showFragment(fragment: Fragment?) {
        if (fragment == null || isFinishing)
            return
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // replace removes whatever fragment is currently in android.R.id.content, and the
        // transaction is not added to the back stack.
        transaction.replace(android.R.id.content, fragment)
        transaction.commit()
    }

    fun showLoadingDialog() {
        showLoadingDialog("")
    }

    fun showLoadingDialog(msg: String) {
        if (isFinishing || isDestroyed) {
            return
        }
        // The dialog is built once and then reused, so the message passed on the first call stays
        // for this activity's lifetime.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(this, msg)
        }
        if (mLoadingDialog!!.isShowing) {
            return
        }
        mLoadingDialog!!.show()
    }

    /**
     * Back presses and outside taps cannot cancel it. An empty message, as from
     * showLoadingDialog(), keeps the text that the uc_loading layout already has.
     */
    inner class LoadingDialog(context: Context, private val message: String) : Dialog(context, R.style.UcTheme_AppCompat_Dialog) {

        override fun onCreate(savedInstanceState: Bundle?) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.uc_loading)
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            if (!TextUtils.isEmpty(message)) {
                val view = findViewById<TextView>(R.id.text) ?: return
                view.text = message
            }
        }
    }
}
