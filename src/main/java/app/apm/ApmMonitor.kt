/*
 * Holds process-wide APM settings and passes them into ApmManager. init stores the app id, the
 * user-id and DNS-selector providers and the enabled flag, sets the shared timeout and initializes
 * the manager. The getters then read the providers on each call. isTaskEnabled gates a named task
 * first on the global settings switch and then on the locator's task config, and startBlankDetect
 * installs blank-page detection on a web view. Before init the getters return their fallbacks, "0"
 * and an empty string.
 */
package app.apm

import android.app.Application
import android.util.Log
import com.torsavex.awesome.network.EnvironmentConfig
import com.syvetec.android.log.CspLog
import apm.reporter.ApmManager
import apm.reporter.ManagerLocator
import app.webview.blank.BlankReportTracker
import tech.cylavik.component.webviewbridge.ComWebView
import tech.cylavik.component.webviewbridge.blank.BlankChecker
import tech.cylavik.component.webviewbridge.blank.BlankConfig
import app.settings.SettingsHolder
import provider.LiveValue
import app.config.ApmConfig

/**
 * Apm 监控管理.
 */
object ApmMonitor {

    private var enabled: Boolean = false

    var appId: Int = 0
        private set

    private var userIdProvider: LiveValue<String>? = null

    private var dnsSelectorProvider: LiveValue<String>? = null

    @JvmStatic
    fun logInfo(data: String) {
        CspLog.getTaggedPrinterByName("Biz-Monitor").info(data)
    }

    @JvmStatic
    fun logDebug(data: String) {
        CspLog.getTaggedPrinterByName("Biz-Monitor").debug(data)
    }

    fun getDnsSelector(): String {
        // The provider is read on every call, so a later change in its value is seen here.
        return dnsSelectorProvider?.get() ?: "0"
    }

    fun getUserId(): String {
        return userIdProvider?.get() ?: ""
    }

    fun init(
        application: Application,
        appId: Int,
        useridProvider: LiveValue<String>,
        dnsSelectorProvider: LiveValue<String>,
        timeout: Int,
        versionId: String,
        enabled: Boolean
    ) {
        ApmMonitor.appId = appId
        ApmMonitor.userIdProvider = useridProvider
        ApmMonitor.dnsSelectorProvider = dnsSelectorProvider
        ApmMonitor.enabled = enabled
        // A non-positive timeout falls back to 15: 0 or -5 both give 15, while 30 stays 30.
        ApmConfig.timeout = if (timeout > 0) timeout else 15
        // The user id is read once here, so the manager gets the value as of init, while getUserId
        // keeps reading the provider.
        ApmManager.getInstance().init(application, appId, useridProvider.get(), versionId, enabled)
        if (enabled) {
            // The log level is set only when monitoring is enabled: 2 in the TEST environment, 1
            // otherwise.
            ApmManager.getInstance().setLogLevel(
                if (EnvironmentConfig.currentEnvironment == EnvironmentConfig.Environment.TEST) 2 else 1
            )
        }
    }

    fun isTaskEnabled(taskName: String): Boolean {
        // The global settings switch overrides any per-task config.
        if (!SettingsHolder.getInstance().getSettings().enabled) {
            return false
        }
        val taskHandler = ManagerLocator.getInstance().getTaskConfig()?.getTask(taskName)
        // A missing task config or task counts as disabled, since null == true is false.
        return taskHandler?.isEnabled() == true
    }

    fun startBlankDetect(webview: ComWebView, delayMs: Int, hostValidProvider: LiveValue<Boolean>) {
        try {
            webview.setBlankConfig(
                BlankConfig.Builder()
                    .detectDelayMills(delayMs)
                    .screenShotMode(0)
                    .enableDetect(true)
                    .blankThreshold(8)
                    .hostValidProvider(hostValidProvider)
                    .build()
            )
            // The tracker is assigned on BlankChecker itself rather than on this web view.
            BlankChecker.impl = BlankReportTracker()
        } catch (e: Exception) {
            // Any builder or config error is logged and swallowed, so detection is then not set
            // up.
            Log.e("ApmMonitor", "startWebBlankDetect error:" + Log.getStackTraceString(e))
        }
    }
}
