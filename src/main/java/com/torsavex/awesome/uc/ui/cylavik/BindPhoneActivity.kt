/*
 * Hosts BindPhoneFragment and reacts to LoginState updates by showing or hiding the loading
 * dialog, passing verification and tips to the fragment, or finishing. onCreate reads the Request,
 * registers a HomeMonitor that onDestroy unregisters, and reports a page_open event. Both onStop
 * and the recent-apps callback trigger a throttled tip toast.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.content.Intent
import android.os.Bundle
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.Request
import com.torsavex.awesome.usercenter.UserCenter

class BindPhoneActivity : UcActivity(), HomeMonitor.KeyFunCallback {
    private lateinit var fragment: BindPhoneFragment
    private lateinit var homeMonitor: HomeMonitor
    /**
     * Read from the "request" extra in onCreate, which dereferences it with !!, so the extra is
     * required.
     */
    private var mRequest: Request? = null
    /**
     * True from the moment a toast is shown until the posted reset runs; requests arriving in that
     * window are dropped.
     */
    private var showSecurityToast = false

    /**
     * 显示防险提示
     */
    private fun startShowSecurityToast() {
        if (showSecurityToast) { //如果当前正在显示Toast的时候，丢弃后面的Toast显示请求
        } else {
            // Only a present value whose get() returns false suppresses the toast; an absent value
            // still shows it.
            val enable = DefaultUiComponent.getInstance().config.isAppAtBackground
            if (enable != null && enable.get() == false) {
                //防险提示已关闭，不再显示
            } else {
                showSecurityToast = true
                DefaultUiComponent.getInstance().config.showTipToast?.onShow()
                // Clears the flag after the 500 delay, so onStop followed at once by recent()
                // yields one toast.
                UiUtils.post({ showSecurityToast = false }, 500)
            }
        }
    }


    /**
     * 主动点击 Home 键
     */
    override fun home() {

    }

    /**
     * 长按 Home 键
     */
    override fun longHome() {

    }

    override fun onBackPressed() {
        // Only the fragment handles back; super is not called, so the activity does not finish
        // here by itself.
        fragment.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.also {
            mRequest = it.getSerializable("request") as Request?
        }

        //注册Home键事件监听
        homeMonitor = HomeMonitor(applicationContext, this)
        homeMonitor.register()

        // Created through the fragment factory and given the same extras, so the fragment also
        // receives "request".
        fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, BindPhoneFragment::class.java.name) as BindPhoneFragment
        fragment.arguments = intent.extras
        showFragment(fragment)

        //打开绑定手机号页面时发送的事件
        UserCenter.instance.sendEvent("weixin", "page_open", if (mRequest!!.isBindUseNormal) { "normal_no_tips" } else { "normal" })
    }

    override fun onDestroy() {
        super.onDestroy()
        homeMonitor.unregister()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        UiLogger.log("BindPhoneActivity onNewIntent")
    }

    override fun onStop() {
        super.onStop()

        //弹出防险提示
        startShowSecurityToast()
    }

    override fun recent() {
        //弹出防险提示
        startShowSecurityToast()
    }

    /**
     * The when block and the two ifs below are independent checks; codes 11000 and 23301 are
     * handled only by the ifs.
     */
    override fun onChanged(response: LoginState) {
        UiLogger.log("BindPhoneActivity onChanged ${response.code}")
        when(response.code) {
            233050 -> {
                //显示加载提示
                showLoadingDialog()
            }

            233051,
                233052,
                233072,
                233060,
                233061,
                233062,
                233065,
                233063,
                233064 -> {
                //隐藏加载提示
                dismissLoadingDialog()
            }

            10000 -> {
                //隐藏加载提示
                dismissLoadingDialog()
                finish()
            }

            233071 ->{
                //显示验证码弹框
                fragment.startVerification()
                dismissLoadingDialog()
            }
        }

        //页面可见时显示错误提示并隐藏加载提示
        if (response.code == 11000 && resumed) {
            // Code 11000 sets the tip and hides loading only while the page is resumed; otherwise
            // it is ignored.
            response.error?.also {
                fragment.setTips(it.message)
            }
            dismissLoadingDialog()
        }

        if (response.code == 23301) {
            showLoadingDialog("绑定中")
        }
    }
}
