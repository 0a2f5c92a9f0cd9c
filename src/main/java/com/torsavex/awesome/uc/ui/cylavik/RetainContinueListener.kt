/*
 * Sends one fixed event code through UserCenter when the continue button of LoginProtectDialog is
 * pressed.
 */
package com.torsavex.awesome.uc.ui.cylavik

import com.torsavex.awesome.usercenter.UserCenter

class RetainContinueListener : LoginProtectDialog.OnContinueListener {
    override fun onContinue() {
        UserCenter.instance.sendEvent("normal", "send_response_immediately", 21000004)
    }
}
