/*
 * Shows a captcha web page in a square WebView inside a dialog-style activity and reports each
 * outcome as a "captcha_tencent" event tagged with the "mode" extra. A loading view stays up until
 * the "url" page finishes, which reports show 0. Load or SSL errors report show -1 and finish. The
 * page returns its result through the "jsBridge" object's getCaptchaData, which reports it and
 * closes. Back is swallowed and outside touches do not close, so these callbacks are the only
 * exits.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.torsavex.awesome.usercenter.LoginState
import com.torsavex.awesome.usercenter.UserCenter

class CaptchaActivity : UcActivity() {
    private var mLoadingView: View? = null // 加载动画
    private var mWebViewContainer: ViewGroup? = null // webView的容器
    private var mWebView: WebView? = null // 腾讯验证码webview

    override fun onChanged(response: LoginState) {

    }

    @JavascriptInterface
    fun getCaptchaData(res: String) {
        UserCenter.instance.sendEvent(intent.getStringExtra("mode") ?: "", "captcha_tencent", res)//上报状态
        finish()
    }


    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.uc_tencent_captcha_view)

        // webview宽高都设为屏幕宽度的95%
        val width = (UiUtils.getScreenWidth(this) * 0.95 + 0.5).toInt()
        //点击此弹框之外的区域时不关闭页面
        setFinishOnTouchOutside(false)
        mLoadingView = findViewById(R.id.captchaDialogLoadingView)
        mWebViewContainer = findViewById(R.id.captchaDialogWebViewLayout)
        mWebView = findViewById(R.id.captchaDialogWebView)


        // Square side is 95% of the screen width, rounded by adding 0.5 before toInt: 1081 gives
        // 1026.95 + 0.5 = 1027.45, truncated to 1027.
        mWebView?.layoutParams = FrameLayout.LayoutParams(width, width)
        val settings: WebSettings? = mWebView?.settings
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        // With caching off, every open fetches the captcha page again.
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.javaScriptEnabled = true
        // Registered before loadUrl so the page's script can reach jsBridge.
        mWebView?.addJavascriptInterface(this, "jsBridge")

        mWebView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)

                mLoadingView?.visibility= View.INVISIBLE
                mWebView?.visibility= View.VISIBLE
                mWebViewContainer?.visibility= View.VISIBLE
                UserCenter.instance.sendEvent(intent.getStringExtra("mode") ?: "", "captcha_tencent", "{\"show\": 0}")//上报状态
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                UserCenter.instance.sendEvent(intent.getStringExtra("mode") ?: "", "captcha_tencent", "{\"show\": -1}")//上报状态
                finish()
            }

            override fun onReceivedSslError(webView: WebView, sslErrorHandler: SslErrorHandler, sslError: SslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError)
                UserCenter.instance.sendEvent(intent.getStringExtra("mode") ?: "", "captcha_tencent", "{\"show\": -1}")//上报状态
                finish()
            }
        }
        mWebView?.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming back keeps the user in the captcha until the page or an error ends it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

}
