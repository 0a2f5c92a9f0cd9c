/*
 * Bridges the page's "toPay" call to PayResultState and turns the payment outcome into a JSON
 * reply carrying requestSn, code and message. checkParams must run first because it sets
 * requestSn, and asyncExecute then stores the callback. Both values live on the instance and are
 * read later by the inner PayListener. A second call on the same instance therefore replaces what
 * an earlier listener reports and where it sends it.
 */
package app.jsbridge

import android.app.Activity
import com.cylavik.paysdk.IPayListener
import com.cylavik.paysdk.PayManager
import com.cylavik.paysdk.PayResultData
import org.json.JSONObject
import pay.PayResultState
import tech.cylavik.component.webviewbridge.WVJBWebViewClient.WVJBResponseCallback
import tech.cylavik.component.webviewbridge.api.AsyncBaseJsAction

class PayAction : AsyncBaseJsAction() {
    private var callback: WVJBResponseCallback? = null
    private var requestSn: String? = null

    override fun getActionName(): String = "toPay"

    private val failCode = 1
    private val cancelCode = 2

    /**
     * optString yields "" for a missing key, which the blank check rejects. A null argument
     * becomes the text "null", which is not a JSON object, so it lands in the catch and the method
     * also returns false.
     */
    override fun checkParams(obj: Any?): Boolean {
        try {
            requestSn = JSONObject(obj.toString()).optString("requestSn")
        } catch (e: Exception) {
            // invalid JSON clears the order number an earlier call left on this instance
            requestSn = null
        }
        return requestSn != null && requestSn!!.isNotBlank()
    }

    override fun asyncExecute(activity: Activity?, callback: WVJBResponseCallback?) {
        this.callback = callback
        if (activity == null) {
            callback?.callback(JSONObject().apply {
                put("requestSn", requestSn)
                put("code", failCode)
                put("message", "操作失败")
            })
            return
        }
        // The state is enabled before startPay is called with the listener.
        PayResultState.getInstance().setEnabled(true)
        PayResultState.getInstance().startPay(activity, requestSn, PayListener())
    }

    /**
     * Inner, so it reads the enclosing callback and requestSn at reply time rather than at
     * creation.
     */
    inner class PayListener : IPayListener {
        override fun onBack() {
            callback?.callback(JSONObject().apply {
                put("requestSn", requestSn)
                put("code", cancelCode)
                put("message", "cancel")
            })
        }

        override fun onResp(data: PayResultData?) {
            if (data == null) {
                callback?.callback(JSONObject().apply {
                    put("requestSn", requestSn)
                    put("code", failCode)
                    put("message", "操作失败")
                })
                return
            }
            val code = data.code
            // Code 100 also closes the PayManager flow and then falls through to be reported like
            // any other code.
            if (100 == code) {
                PayManager.getInstance().finish()
            }
            // For example, code 2 always replies with message "cancel", the same as onBack's
            // cancelCode, whatever data.message holds. Any other code passes its message through,
            // with null becoming "".
            if (2 != code) {
                callback?.callback(JSONObject().apply {
                    put("requestSn", requestSn)
                    put("code", code)
                    put("message", data.message ?: "")
                })
            } else {
                callback?.callback(JSONObject().apply {
                    put("requestSn", requestSn)
                    put("code", code)
                    put("message", "cancel")
                })
            }
        }
    }
}
