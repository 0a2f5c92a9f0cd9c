package com.torsavex.awesome.usercenter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString

/**
 * Contract for one-key phone-number login and the screens of the login flow.
 */
interface OneKeyLogin {
    fun startOneKeyLogin(context: Context, request: Request)
    fun startAuthorization(context: Context, request: Request)
    fun isOneKeyAvailable(activity: Activity): Boolean

    fun openPrivacyPage(context: Context, url: String, mode: String)

    fun openProtocolPage(context: Context, phone: String)


    /**
     * OneKeyLogin UI
     */
    interface OperatorUiProvider {
        /**
         * get operator logo
         */
        fun getLogo(): Drawable?

        /**
         * get phone number slogan
         * @param carrierType carrier type
         * @return operator slogan
         */
        fun getSloganText(@LoginCarrier carrierType: Int): SpannableString?

        /**
         * get login button text
         * @param carrierType carrier type
         * @return login button text
         */
        fun getButtonText(@LoginCarrier carrierType: Int): String?

        /**
         * get operator protocol text
         *
         * @param carrierType carrier type
         * @return operator protocol text
         */
        fun getProtocolText(@LoginCarrier carrierType: Int): SpannableString?
    }
}
