/*
 * Hosts QuickBindFragment in the content area and turns LoginState codes from onChanged into
 * closing the screen or showing and hiding a loading dialog. The fragment is created in onCreate
 * with the launch extras and attached in onStart through showFragment. Back presses go to the
 * fragment.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torsavex.awesome.usercenter.LogHelper
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.UserCenter

class QuickBindActivity : UcActivity() {

    private lateinit var fragment: Fragment

    /**
     * The default back handling is never called, so the fragment alone decides whether the screen
     * closes.
     */
    override fun onBackPressed() {
        (fragment as BackPressListener).onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, QuickBindFragment::class.java.name)
        fragment.arguments = intent.extras
        UserCenter.instance.sendEvent("weixin", "page_open", "quick")
    }

    override fun onStart() {
        super.onStart()
        showFragment(fragment)
    }

    override fun onChanged(response: LoginState) {
        LogHelper.logInfo("QuickBindActivity onChanged " + response.code)
        // 10000 closes the dialog and finishes; 23313 and 23319 only close the dialog, so the
        // screen stays; 23317 shows it. Other codes are only logged.
        when (response.code) {
            10000 -> {
                dismissLoadingDialog()
                finish()
            }
            23313, 23319 -> {
                dismissLoadingDialog()
            }
            23317 -> {
                showLoadingDialog("绑定中")
            }
        }
    }

}
