/*
 * Serves as a process-wide singleton that implements OneKeyLogin by launching this package's
 * activities through intents and by building the operator agreement text shown on the login
 * screen. A Config, assembled with its Builder and installed through withConfig, holds the images,
 * colors, callbacks and toggles. The activities, the agreement spans and the operator text
 * provider read these back through getInstance().config. Agreement text is a SpannableString whose
 * operator, user and privacy clauses carry AgreementSpan links, and tapping one hands its key to
 * the configured DataCallback. withConfig must run before anything reads config, since config is
 * lateinit.
 */
package com.torsavex.awesome.uc.ui.cylavik

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.torsavex.awesome.usercenter.OneKeyLogin
import com.torsavex.awesome.usercenter.Request
import provider.LiveValue

class DefaultUiComponent private constructor() : OneKeyLogin {

    companion object {
        /**
         * Created on the first getInstance call; SYNCHRONIZED mode ensures that concurrent first
         * calls still yield a single instance.
         */
        private val instanceLazy: Lazy<DefaultUiComponent> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DefaultUiComponent() }

        fun getInstance(): DefaultUiComponent {
            return instanceLazy.value
        }

        /**
         * Maps operator types 1, 2 and 3 to their service label; any other value, including 0,
         * yields an empty string.
         */
        fun getOperatorServiceName(operatorType: Int): String {
            return when (operatorType) {
                1 -> {
                    "中国移动提供认证服务"
                }
                2 -> {
                    "中国联通提供认证服务"
                }
                3 -> {
                    "天翼账号提供认证服务"
                }
                else -> ""
            }
        }

        /**
         * Builds the consent line: a fixed prefix followed by the operator clause, plus the user
         * and privacy clauses unless isOnlyOperator is true. The whole text gets the base color
         * first, then each clause gets an AgreementSpan and the link color. The operator clause's
         * span key is its terms URL, while the other two clauses use "user" and "privacy". For
         * operator type 1, the seven-character prefix puts the operator clause at indexes 7 to 19.
         */
        fun buildAgreementText(
            operatorType: Int,
            isOnlyOperator: Boolean
        ): SpannableString {
            var operatorName = ""
            var operatorLink = ""
            // An operator type outside 1 to 3 leaves both name and link empty. The text then has
            // no operator clause and applyPrivacyLink skips it, while the user and privacy links
            // are still added.
            when (operatorType) {
                1 -> {
                    operatorName = "《中国移动认证服务条款》"
                    operatorLink = "https://wap.cmpassport.com/resources/html/contract.html"
                }
                2 -> {
                    operatorName = "《联通统一认证服务条款》"
                    operatorLink =
                        "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"
                }
                3 -> {
                    operatorName = "《天翼账号服务与隐私协议》"
                    operatorLink = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"
                }
            }

            val protocolText = if (isOnlyOperator) {
                "我已阅读并同意$operatorName"
            } else {
                "我已阅读并同意$operatorName、《用户使用协议》及《隐私权条款》"
            }
            val protocol = SpannableString(protocolText)
            protocol.setSpan(
                ForegroundColorSpan(Color.parseColor("#8F96A0")),
                0,
                protocolText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 运营商协议
            applyPrivacyLink(
                protocol,
                operatorName,
                protocolText,
                operatorLink
            )
            if (!isOnlyOperator) {
                // 用户使用协议
                applyPrivacyLink(
                    protocol,
                    "《用户使用协议》",
                    protocolText,
                    "user"
                )
                // 隐私权条款
                applyPrivacyLink(
                    protocol,
                    "《隐私权条款》",
                    protocolText,
                    "privacy"
                )
            }
            return protocol
        }

        /**
         * Marks the first occurrence of privacy in ageementText as a clickable link in the link
         * color, and returns the same spanStr it was given. An empty or null privacy leaves the
         * text untouched. Callers pass clauses taken from ageementText itself, so indexOf finds
         * them.
         */
        private fun applyPrivacyLink(
            spanStr: SpannableString,
            privacy: String?,
            ageementText: String,
            key: String
        ): SpannableString {
            if (TextUtils.isEmpty(privacy)) {
                return spanStr
            }
            val textStart = ageementText.indexOf(privacy!!)
            val textEnd = textStart + privacy.length
            spanStr.setSpan(AgreementSpan(key), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#19AC81")), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spanStr
        }

        /**
         * Prefers the parser set in the config and otherwise creates a new DefaultHtmlParser on
         * every call; reading config throws if withConfig has not run.
         */
        fun getDefaultHtmlTextParser(): HtmlTextParser {
            return if (getInstance().config.htmlTextParser != null) {
                getInstance().config.htmlTextParser!!
            } else {
                DefaultHtmlParser()
            }
        }

        /**
         * A clickable clause whose click passes its key (a terms URL, "user" or "privacy") to the
         * configured callback; with no callback set, the click does nothing.
         */
        class AgreementSpan(private val key: String) : ClickableSpan() {

            override fun onClick(widget: View) {
                getInstance().config.callback?.callback(key)
            }

            /**
             * Because super is not called, the paint gets no underline and no link color applied
             * to its text, so the clause color comes from the ForegroundColorSpan set beside this
             * span.
             */
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.linkColor = Color.parseColor("#FFFFFF")
            }
        }
    }
    /**
     * Set by withConfig; as a lateinit property, any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var config: Config

    /**
     * Reports availability only for activities that extend UcActivity, such as LoginActivity.
     */
    override fun isOneKeyAvailable(activity: Activity): Boolean {
        return activity is UcActivity
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. LoginActivity passes all
     * extras, including "request", on to its LoginFragment as arguments.
     */
    override fun startOneKeyLogin(context: Context, request: Request) {
        val intent = Intent()
        intent.setClass(context, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("request", request)
        context.startActivity(intent)
    }

    /**
     * Opens CaptchaActivity with the url and mode extras.
     */
    override fun openPrivacyPage(context: Context, url: String, mode: String) {
        val intent = Intent()
        intent.setClass(context, CaptchaActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("url", url)
        intent.putExtra("mode", mode)
        context.startActivity(intent)
    }

    /**
     * Targets the activity by a class name string, so the class is resolved only when the intent
     * is started.
     */
    override fun startAuthorization(context: Context, request: Request) {
        val intent = Intent()
        intent.setClassName(context, "com.torsavex.awesome.uc.ui.cylavik.QuickLoginActivity")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("request", request)
        context.startActivity(intent)
    }

    /**
     * Reuses LoginActivity, passing the phone as the "phone" extra that the fragment receives in
     * its arguments.
     */
    override fun openProtocolPage(context: Context, phone: String) {
        val intent = Intent()
        intent.setClass(context, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("phone", phone)
        context.startActivity(intent)
    }

    /**
     * Returns a new provider on each call. The protocol text carries all three clauses and the
     * slogan only the operator clause. The button text is the operator's service label, and the
     * logo is the configured checkBox drawable, read from the singleton's config on each call.
     */
    fun getOperatorTextProvider(): OneKeyLogin.OperatorUiProvider {
        return object : OneKeyLogin.OperatorUiProvider {
            override fun getProtocolText(operatorType: Int): SpannableString {
                return buildAgreementText(operatorType, false)
            }

            override fun getSloganText(operatorType: Int): SpannableString {
                return buildAgreementText(operatorType, true)
            }
            override fun getLogo(): Drawable {
                return getInstance().config.checkBox
            }
            override fun getButtonText(operatorType: Int): String {
                return getOperatorServiceName(operatorType)
            }
        }
    }

    /**
     * Holds UI settings. The lateinit fields throw if read before the Builder sets them, while the
     * nullable ones default to null and tipEnabled defaults to true.
     */
    class Config(private val context: Context) {
        var mainTitle: String? = null
        var subTitle: String? = null
        var mainColor = 0
        lateinit var appLogoPath: String
        lateinit var appLogo: Drawable

        lateinit var loginBtnPath: String
        lateinit var loginBtn: Drawable

        lateinit var checkBoxCheckedPath: String
        lateinit var checkBoxUncheckedPath: String
        lateinit var checkBox: Drawable

        lateinit var agreementUser: Array<String>
        lateinit var agreementPrivacy: Array<String>
        var htmlTextParser: HtmlTextParser? = null
        var callback: DataCallback<String>? = null
        var isAppAtBackground: LiveValue<Boolean>? = null
        var tipAtBackground: String? = null
        var createToast: ToastFactory? = null
        var showTipToast: TipToastListener? = null
        var tipEnabled: Boolean = true
        var adDrawable: Drawable? = null
        var dialogCloseText: String? = null

        fun getExtraConfig(): ExtraConfig? {
            return null
        }

        /**
         * Each with call mutates one shared Config, and build returns that same object without
         * copying. Later with calls on the builder therefore still change the built config.
         */
        class Builder(context: Context) {
            private val config: Config

            init {
                config = Config(context)
            }

            fun withMainTitle(mainTitle: String?): Builder {
                config.mainTitle = mainTitle
                return this
            }

            fun withSubTitle(subTitle: String?): Builder {
                config.subTitle = subTitle
                return this
            }

            fun withMainColor(mainColor: Int): Builder {
                config.mainColor = mainColor
                return this
            }

            fun withAppLogoPath(appLogoPath: String): Builder {
                config.appLogoPath = appLogoPath
                return this
            }

            fun withAppLogo(appLogo: Drawable): Builder {
                config.appLogo = appLogo
                return this
            }

            fun withLoginBtnPath(loginBtnPath: String): Builder {
                config.loginBtnPath = loginBtnPath
                return this
            }

            fun withLoginBtn(loginBtn: Drawable): Builder {
                config.loginBtn = loginBtn
                return this
            }

            fun withCheckBoxCheckedPath(checkBoxCheckedPath: String): Builder {
                config.checkBoxCheckedPath = checkBoxCheckedPath
                return this
            }

            fun withCheckBoxUncheckedPath(checkBoxUncheckedPath: String): Builder {
                config.checkBoxUncheckedPath = checkBoxUncheckedPath
                return this
            }

            fun withCheckBox(checkBox: Drawable): Builder {
                config.checkBox = checkBox
                return this
            }

            fun withAgreementUser(agreementUser: Array<String>): Builder {
                config.agreementUser = agreementUser
                return this
            }

            fun withAgreementPrivacy(agreementPrivacy: Array<String>): Builder {
                config.agreementPrivacy = agreementPrivacy
                return this
            }

            fun withHtmlTextParser(htmlTextParser: HtmlTextParser?): Builder {
                config.htmlTextParser = htmlTextParser
                return this
            }

            fun withCallback(callback: DataCallback<String>?): Builder {
                config.callback = callback
                return this
            }

            fun withIsAppAtBackground(isAppAtBackground: LiveValue<Boolean>): Builder {
                config.isAppAtBackground = isAppAtBackground
                return this
            }

            fun withTipAtBackground(tipAtBackground: String): Builder {
                config.tipAtBackground = tipAtBackground
                return this
            }

            fun withAdDrawable(adDrawable: Drawable): Builder {
                config.adDrawable = adDrawable
                return this
            }

            fun withCreateToast(createToast: ToastFactory): Builder {
                config.createToast = createToast
                return this
            }

            fun withShowTipToast(showTipToast: TipToastListener): Builder {
                config.showTipToast = showTipToast
                return this
            }

            fun withTipEnabled(tipEnabled: Boolean): Builder {
                config.tipEnabled = tipEnabled
                return this
            }

            fun withDialogCloseText(dialogCloseText: String): Builder {
                config.dialogCloseText = dialogCloseText
                return this
            }

            fun build(): Config {
                return config
            }
        }
    }

    interface ToastFactory {
    }

    interface ExtraConfig {
    }

    interface HtmlTextParser {
        fun parseHtml(textView: TextView, htmlText: String?)
    }

    interface DataCallback<T> {
        fun callback(data: T)
    }

    interface TipToastListener {
        fun onShow()
    }

    /**
     * Installs the config read by the spans, the text provider and LoginActivity, and returns this
     * for chaining.
     */
    fun withConfig(config: Config): DefaultUiComponent {
        this.config = config
        return this
    }
}
