/*
 * Shows one web page in a WebViewFragment and is reachable through the route /hybrid/h5. onCreate
 * reads url, title and hideTitleBar from the intent, lets query parameters in the url override
 * title and hideTitleBar, and hands the result to the fragment as arguments. Back presses, new
 * intents and activity results are forwarded to fragments. An OpenH5Event opens a further instance
 * of this screen while this one is resumed.
 */
package com.cylavik.android.sellcar.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylavik.android.sellcar.R
import com.cylavik.android.sellcar.base.activity.BaseActivity
import databinding.ActivityWebviewBinding
import hybrid.OpenH5Event
import app.layout.keyboard.KeyboardLayoutHelper
import route.RouteNavigator
import app.webview.WebViewFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.MalformedURLException
import java.net.URL

@Route(name = "H5页", path = "/hybrid/h5")
class WebViewActivity : BaseActivity() {
     lateinit var mBinding: ActivityWebviewBinding
     /**
      * Filled from the "url" extra in onCreate.
      */
     var url: String? = ""
    var title: String? = ""
     /**
      * Set by the intent extra or by a hideTitlebar query parameter; a parameter can only turn it
      * on, never off.
      */
     var hideTitleBar: Boolean = false
     var isFullScreen: Boolean = false
     lateinit var webViewFragment: WebViewFragment
     /**
      * Attached in onCreate; its layout listener is removed in onDestroy.
      */
     private val keyBoardWorkaround = KeyboardLayoutHelper()

    private fun setParam(webUrl: String) {
        if (TextUtils.isEmpty(webUrl)) {
            return
        }

        try {
            val urlObject = URL(webUrl)
            val newUrl = URL(urlObject, url).toString()
            if (newUrl.contains("?")) {
                val args = newUrl.substring(newUrl.indexOf('?') + 1)
                // dropLastWhile removes trailing empty pieces, such as the one a query ending in
                // '&' leaves.
                val keyValue = args.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (s in keyValue) {
                    val conf = s.split("=".toRegex(), 2).toTypedArray()
                    if (conf.size >= 2) {
                        val key = conf[0]
                        val value = conf[1]
                        if (key == "title") {
                            title = value
                        }
                        if (key == "hideTitlebar" && (value == "1" || value == "true")) {
                            hideTitleBar = true
                        }
                    }
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("delegate_activity_result")
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back presses never reach the default handling; the fragment's onBack receives them all.
        webViewFragment.onBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("web_title")
        url = intent.getStringExtra("url")
        hideTitleBar = intent.getBooleanExtra("hideTitleBar", false)
        // The intent must carry a "url" extra, because !! throws without one; setParam runs after
        // the extras are read, so query parameters win over web_title.
        setParam(url!!)
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_webview)
        EventBus.getDefault().register(this)
        keyBoardWorkaround.attach(this)
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("web_title", title)
        bundle.putBoolean("hideTitleBar", hideTitleBar)
        webViewFragment = WebViewFragment()
        webViewFragment.arguments = bundle
        // The fragment is added without a tag, so code reaches it only through the webViewFragment
        // field.
        supportFragmentManager.beginTransaction().add(R.id.content, webViewFragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Removes the listener that keyBoardWorkaround set up in onCreate.
        window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyBoardWorkaround.getLayoutListener())

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OpenH5Event) {
        // Only the screen in front opens the page, with the event's url and title.
        if (!isResume) {
            return
        }
        val args = Bundle()
        args.putString("url", event.url)
        args.putString("web_title", event.title)
        // This path is the one this class is routed under, so a new WebViewActivity opens on top
        // of this one.
        RouteNavigator.navigate(this, "/hybrid/h5", args)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The extras of the new intent are not read, so url and title stay as onCreate set them
        // and only the fragment refreshes.
        webViewFragment.refresh()
    }
}
