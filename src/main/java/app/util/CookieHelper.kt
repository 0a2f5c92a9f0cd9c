/*
 * Handles WebView cookies through the shared CookieManager. It can clear them all, or write the
 * stored user's token into one cookie for three domains and then flush.
 */
package app.util

import android.webkit.CookieManager
import login.UserSession

object CookieHelper {
    /**
     * 清除所有的Cookie
     */
    fun clearAllCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies { value: Boolean? ->
            LogUtil.info("clearAllCookies value:%s", value)
        }
    }

    fun syncCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // With no stored user, nothing is set, but accepting cookies and the flush still happen.
        UserSession.loadUser()?.let {
            val cookieValue = String.format("CHDSSO=%s;", it.token)
            cookieManager.setCookie(".company.example", cookieValue)
            cookieManager.setCookie(".company-cloud.example", cookieValue)
            cookieManager.setCookie(".company-apps.example", cookieValue)
        }
        // flush writes the in-memory cookies to persistent storage.
        cookieManager.flush()
    }
}
