/*
 * Sets up Bugly crash reporting for the application. It builds a UserStrategy with version,
 * package name, ANR and native-crash monitoring and the crash callback, sets the user id, then
 * initialises the SDK with that strategy.
 */
package app.diagnostics

import android.app.Application
import app.statusbar.AppUtils
import com.tencent.bugly.crashreport.CrashReport
import tech.cylavik.component.network.PhoneInfoHelper

object CrashInitializer {

    /**
     * 初始化Bugly
     */
    @JvmStatic
    fun init(application: Application) {
        // Passed to BuglyCrashCallback as its start timestamp.
        val now = System.currentTimeMillis()
        val strategy = CrashReport.UserStrategy(application)
        strategy.appVersion = AppUtils.getVersionName()
        strategy.setEnableANRCrashMonitor(true) //设置是否开启ANR捕获监控
        strategy.setEnableNativeCrashMonitor(true) //设置是否开启Native捕获功能
        strategy.appPackageName = application.packageName
        strategy.setCrashHandleCallback(BuglyCrashCallback(now))
        CrashReport.setUserId(PhoneInfoHelper.IMEI)
        // Every strategy setting must be applied before this call, because the strategy object is
        // handed over here.
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false, strategy)
        CrashReport.setIsDevelopmentDevice(application, false)
    }
}
