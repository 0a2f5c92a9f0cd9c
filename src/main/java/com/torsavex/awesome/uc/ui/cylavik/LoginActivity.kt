/*
 * Hosts LoginFragment, forwarding the launch intent's extras as its arguments, and turns
 * LoginState codes into loading-dialog, focus, tip and finish actions. It registers a HomeMonitor
 * in onCreate and unregisters it in onDestroy. Leaving through onStop or the recent-apps key
 * triggers the configured tip toast while the app is reported to be in the background.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.content.Intent
import android.os.Bundle
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.UserCenter

class LoginActivity : UcActivity(), HomeMonitor.KeyFunCallback {

    private lateinit var homeMonitor: HomeMonitor
    private var showSecurityToast = false

    private lateinit var fragment: LoginFragment

    /**
     * Shows the tip at most once per 500 delay. It skips only when isAppAtBackground reports
     * false, so a null LiveValue still lets the tip show.
     */
    private fun startShowSecurityToast() {
        if (showSecurityToast) {
            return
        }
        if (DefaultUiComponent.getInstance().config.isAppAtBackground?.get() == false) {
            return
        }
        showSecurityToast = true
        DefaultUiComponent.getInstance().config.showTipToast?.onShow()
        UiUtils.post({
            showSecurityToast = false

        }, 500)
    }
    /**
     * Back presses go only to the fragment; super is not called.
     */
    override fun onBackPressed() {
        fragment.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeMonitor = HomeMonitor(applicationContext, this)
        homeMonitor.register()
        fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader, LoginFragment::class.java.name) as LoginFragment
        fragment.setArguments(intent.extras)
        showFragment(fragment)
        UserCenter.instance.sendEvent("normal", "page_open", null)
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        UiLogger.log("LoginActivity onNewIntent")
    }

    override fun onDestroy() {
        super.onDestroy()
        homeMonitor.unregister()
    }

    override fun onStop() {
        super.onStop()
        startShowSecurityToast()
    }

    override fun home() {
    }
    override fun recent() {
        startShowSecurityToast()
    }

    override fun longHome() {
    }

    /**
     * Routes codes by value: 21400 shows the loading dialog, the listed codes dismiss it, 21301
     * also refocuses the fragment, and 10000 dismisses and finishes. After the first switch, 11000
     * shows the error tip only while resumed, 23200 shows the dialog, and 23201 and 23202 dismiss
     * it.
     */
    override fun onChanged(response: LoginState) {
        UiLogger.log("LoginActivity onChanged ${response.code}")
        when (response.code) {
            21400 -> {
                showLoadingDialog("登录中")
            }
            21101,
            21102,
            21302,
            21200,
            21201,
            21202,
            21205,
            21203,
            21204,
            21401,
            21402
            -> {
                dismissLoadingDialog()
            }
            21301 -> {
                fragment.setupFocus()
                dismissLoadingDialog()
            }
            10000 -> {
                dismissLoadingDialog()
                finish()
            }
            else -> {
            }
        }
        if (response.code == 11000 && resumed) {
            response.error?.let {
                fragment.showTips(it.message)
            }
            dismissLoadingDialog()
        }
        if (response.code == 23200) {
            showLoadingDialog()
        } else if (response.code == 23202 ||
            response.code == 23201
        ) {
            dismissLoadingDialog()
        }
    }
}
