/*
 * Forwards JavaScript console output from a WebView to the app's tagged logger, mapping each
 * console level to a log method. Each entry is formatted as a JSON-like string that also carries
 * the page's origin URL. The class is open so other chrome clients can extend it and keep this
 * logging.
 */
package webview.bridge2

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.syvetec.android.log.CspLog

/**
 * 获取Web Console日志
 */
open class ConsoleLogChromeClient(private val originUrl: String) : WebChromeClient() {
    /**
     * Builds the text by plain string interpolation; a null consoleMessage prints null in every
     * field, for example "lineNumber":null.
     */
    private fun formatMessage(consoleMessage: ConsoleMessage?): String {
        return "{\"sourceId\":\"${consoleMessage?.sourceId()}\", \"lineNumber\":${consoleMessage?.lineNumber()}, \"message\":\"${consoleMessage?.message()}\", \"originUrl\":\"$originUrl\"}".trimIndent()
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val webLogger = CspLog.getTaggedPrinterByName("CspWebChromeClient")
        // A null message or an unlisted level logs nothing but still reaches the super call below.
        when (consoleMessage?.messageLevel()) {
            ConsoleMessage.MessageLevel.TIP -> webLogger.verbose(formatMessage(consoleMessage))
            ConsoleMessage.MessageLevel.DEBUG -> webLogger.debug(formatMessage(consoleMessage))
            ConsoleMessage.MessageLevel.LOG -> webLogger.info(formatMessage(consoleMessage))
            ConsoleMessage.MessageLevel.WARNING -> webLogger.warn(formatMessage(consoleMessage))
            ConsoleMessage.MessageLevel.ERROR -> webLogger.error(formatMessage(consoleMessage))
            else -> {}
        }
        // Returns WebChromeClient's own result, so the platform's handling of the message stays
        // unchanged.
        return super.onConsoleMessage(consoleMessage)
    }
}
