/*
 * Hosts one of two quick-login fragments, picked by the isDialogUi flag of the serialized Request
 * in the launch extras. It also reacts to LoginState codes in onChanged by showing or closing a
 * loading dialog. Dialog mode uses a full-width, content-high window pinned to the bottom, and the
 * other mode uses a full-screen theme without an action bar. The fragment is attached in onStart
 * and receives every back press.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.torsavex.awesome.usercenter.LogHelper
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.Request

class QuickLoginActivity : UcActivity() {

    private lateinit var fragment: Fragment

    override fun onBackPressed() {
        (fragment as BackPressListener).onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing extras or a missing request fall back to isDialogUi false, which gives the
        // full-screen layout.
        val request = intent.extras?.getSerializable("request") as Request?
        val isDialogUi = request?.isDialogUi ?: false
        // The theme must be set before super.onCreate, because the window is created with the
        // theme that is current at that point.
        setTheme(if (isDialogUi) R.style.UcTheme_AppCompat_BottomDialog else R.style.UcTheme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)

        if (isDialogUi) {
            window.setGravity(Gravity.BOTTOM)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = layoutParams
            // In dialog mode, a touch outside the bottom window does not finish the activity.
            setFinishOnTouchOutside(false)
        }

        // Dialog mode uses QuickLoginFragment and otherwise QuickLoginFullFragment. Both receive the
        // launch extras.
        fragment = if (isDialogUi) supportFragmentManager.fragmentFactory.instantiate(classLoader, QuickLoginFragment::class.java.name)
        else supportFragmentManager.fragmentFactory.instantiate(classLoader, QuickLoginFullFragment::class.java.name)

        fragment.arguments = intent.extras
    }

    override fun onStart() {
        super.onStart()
        showFragment(fragment)
    }

    override fun onChanged(response: LoginState) {
        LogHelper.logInfo("QuickLoginActivity onChanged " + response.code)
        // 10000, 22402 and 22502 all close the dialog and finish; 22400 shows the loading dialog;
        // any other code is only logged.
        when (response.code) {
            10000 -> {
                dismissLoadingDialog()
                finish()
            }
            22402, 22502 -> {
                dismissLoadingDialog()
                finish()
            }
            22400 -> {
                showLoadingDialog("登录中")
            }
        }
    }

}
