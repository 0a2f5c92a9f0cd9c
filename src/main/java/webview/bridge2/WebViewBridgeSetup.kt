/*
 * Connects a ComWebView to a set of JavaScript bridge actions and to a chrome client that drives a
 * progress bar and opens file choosers, then routes activity results back to the right action or
 * page callback. registerHandlers must run before onActivityResult. It creates the video actions
 * that onActivityResult forwards camera results to, and the chrome client whose onShowFileChooser
 * stores filePathCallback and cameraUri. onActivityResult reads that shared state by request code
 * and clears cameraUri after delivering chooser results.
 */
package webview.bridge2

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ProgressBar
import app.jsbridge.CallPhoneAction
import app.jsbridge.CheckIsSellTabAction
import app.jsbridge.CheckPermissionAction
import app.jsbridge.ChangeTitleAction
import app.jsbridge.CloseWebViewAction
import app.jsbridge.ConfigAction
import app.jsbridge.GetAppInfoAction
import app.jsbridge.GetDeviceInfoAction
import app.jsbridge.JsMonitorAction
import app.jsbridge.LocationAction
import app.jsbridge.LoginAction
import app.jsbridge.LogoffAction
import app.jsbridge.LogoutAction
import app.jsbridge.NavigateAction
import app.jsbridge.OpenPageAction
import app.jsbridge.OpenSettingAction
import app.jsbridge.PayAction
import app.jsbridge.PickImageAction
import app.jsbridge.PickVideoAction
import app.jsbridge.RequestLocationPermissionAction
import app.jsbridge.SelectTabAction
import app.jsbridge.ShareAction
import app.jsbridge.ToastAction
import app.jsbridge.UploadFileAction
import app.jsbridge.UploadImageAction
import app.jsbridge.UploadVideoV2Action
import app.config2.AppConfig
import app.webview.WebViewFragment
import com.syvetec.android.R
import com.tencent.bugly.crashreport.CrashReport
import tech.cylavik.component.webviewbridge.ComWebView

class WebViewBridgeSetup {
    companion object

    private var webView: ComWebView? = null
    private var pickImageAction: PickImageAction? = null
    private var pickVideoAction: PickVideoAction? = null
    private var uploadImageAction: UploadImageAction? = null
    /**
     * Reading this before registerHandlers throws UninitializedPropertyAccessException, which
     * onActivityResult would hit for request codes 2100 and 2200.
     */
    private lateinit var uploadVideoV2Action: UploadVideoV2Action
    /**
     * Set only when the chooser asks for capture, and cleared after each 1700 or 1800 result.
     */
    private var cameraUri: Uri? = null
    /**
     * Holds the callback from the most recent onShowFileChooser; opening a newer chooser replaces
     * it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    fun registerHandlers(
        webView: ComWebView,
        fragment: WebViewFragment,
        debug: Boolean, originUrl: String
    ) {
        webView.registerHandler(UploadFileAction())
        webView.registerHandler(GetAppInfoAction())
        webView.registerHandler(GetDeviceInfoAction())
        webView.registerHandler(ShareAction())
        webView.registerHandler(CloseWebViewAction())
        webView.registerHandler(LogoutAction())
        webView.registerHandler(LogoffAction())
        webView.registerHandler(LoginAction())
        webView.registerHandler(ToastAction())
        webView.registerHandler(NavigateAction())
        webView.registerHandler(OpenSettingAction())
        webView.registerHandler(OpenPageAction())
        webView.registerHandler(CallPhoneAction())
        webView.registerHandler(CheckPermissionAction())
        webView.registerHandler(CheckIsSellTabAction())
        webView.registerHandler(ChangeTitleAction())
        webView.registerHandler(PayAction())
        webView.registerHandler(RequestLocationPermissionAction())
        webView.registerHandler(ConfigAction(AppConfig("", "121", "")))
        webView.registerHandler(JsMonitorAction(webView))
        // These actions take the fragment and are also kept in fields; the video ones are where
        // onActivityResult later sends camera results.
        uploadImageAction = UploadImageAction(fragment)
        webView.registerHandler(uploadImageAction!!)
        uploadVideoV2Action = UploadVideoV2Action(fragment)
        webView.registerHandler(uploadVideoV2Action)
        pickImageAction = PickImageAction(fragment)
        webView.registerHandler(pickImageAction!!)
        pickVideoAction = PickVideoAction(fragment)
        webView.registerHandler(pickVideoAction!!)
        webView.registerHandler(LocationAction())
        webView.registerHandler(SelectTabAction())
        // The client subclasses ConsoleLogChromeClient, so console logging comes along with
        // progress and file-chooser handling.
        webView.setWebChromeClient(ProgressChromeClient(fragment,webView,originUrl))
        this.webView = webView
    }

    /**
     * Inner so it can write the outer filePathCallback and cameraUri that onActivityResult reads.
     */
    inner class ProgressChromeClient(private val fragment: WebViewFragment,private val webView: ComWebView,private val originUrl: String) :
        ConsoleLogChromeClient(originUrl) {
        private var pageUrl = ""
        /**
         * Looked up once at construction; if the fragment has no view yet, this stays null and
         * every progress update is skipped.
         */
        private var progressBar: ProgressBar? = fragment.view?.findViewById(R.id.pb)

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            webView.url
            progressBar?.progress = newProgress
            // At 100 the bar is hidden and the JavaScript monitor enabled 500 ms later. Below 100
            // a hidden bar is shown again, so a following load brings it back.
            if (newProgress >= 100) {
                progressBar?.postDelayed({
                    hideProgressAndMonitor()
                }, 500)
            } else {
                if (progressBar?.visibility == View.GONE) {
                    progressBar?.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Keeps the page's callback for onActivityResult and starts the chooser (1700), or the
         * camera writing to cameraUri (1800) when the input asks for capture.
         */
        override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
            filePathCallback = callback
            if (params.isCaptureEnabled) {
                // Inserts an empty image row to obtain a URI for the camera app to write into; the
                // insert can return null.
                cameraUri = fragment.requireContext().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
                fragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), 1800)
            } else {
                fragment.startActivityForResult(params.createIntent(), 1700)
            }
            // Returning true tells the WebView this client owns the callback, so onActivityResult
            // must later call it, even with null.
            return true
        }

        private fun hideProgressAndMonitor() {
            progressBar?.visibility = View.GONE
            CrashReport.setJavascriptMonitor(
                    webView,
                    true
            )
        }
    }

    /**
     * Dispatches by request code and returns true for every code, including ones it does not
     * handle.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            2100, 2200 -> {
                uploadVideoV2Action.handleCameraResult(activity, data)
            }
            PickVideoAction.REQUEST_RECORD -> {
                pickVideoAction?.handleCameraResult(activity, data)
            }
            // file chooser results
            1700, 1800 -> {
                val dataStr = data?.dataString
                var results: Array<Uri>? = null
                val clipData = data?.clipData
                // Multiple selection arrives as clip data and takes precedence over dataString;
                // for example, three picked files give a three-element array.
                if (clipData != null && clipData.itemCount > 0) {
                    results = Array(clipData.itemCount) { i ->
                        val item = clipData.getItemAt(i)
                        item.uri
                    }
                } else if (dataStr != null) {
                    results = arrayOf(Uri.parse(dataStr))
                } else {
                    // With neither clip data nor data, a camera capture URI is used if one was
                    // set and the camera was not cancelled.
                    if (cameraUri != null && resultCode == Activity.RESULT_OK) {
                        results = arrayOf(cameraUri!!)
                    }
                }
                // Null is passed when nothing was selected, so the page still gets an answer to
                // its chooser request.
                filePathCallback?.onReceiveValue(results)
                // Cleared so a later chooser without capture cannot deliver an old camera URI.
                cameraUri = null
            }
        }
        return true
    }
}
