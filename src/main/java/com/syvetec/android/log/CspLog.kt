/*
 * A process-wide logging facade: init copies a Builder's settings, registers listeners for logcat,
 * APM and Logan output, and installs a Printer into Logger. Each Printer call formats the text
 * with the thread name and the caller's location from the stack trace. It then passes level, tag
 * and text to every registered listener in the order they were added. Tagged printers are new
 * Printer instances that read the same shared listener and excluded-file state at call time.
 * Messages logged before init reach only the listeners that addListener has already added.
 */
package com.syvetec.android.log

import android.app.Application
import android.util.Log
import com.syvetec.android.log.logan.LoganService
import executor.TaskExecutor
import listener.ApmMonitorListener
import listener.LogListener
import listener.LoganListener
import listener.LogcatListener
import logger.Logger
import provider.LiveValue
import java.io.Serializable
import java.util.Locale
import org.json.JSONObject

object CspLog {
    /**
     * Shared by all printers; addListener skips a listener that equals one already present.
     */
    private val listeners = ArrayList<LogListener>()
    private var printer: Logger.LogPrinter? = null
    /**
     * Source file names whose stack frames are skipped when locating the caller; when null, the
     * first frame with a file name is formatMessage's own frame in CspLog.kt.
     */
    private var fileNames: List<String>? = null
    /**
     * The tag of a Printer that was not given one through tag().
     */
    private val tag: String = "unknown-tag"
    var userIdProvider: LiveValue<String>? = null
        private set

    /**
     * Stays -1 until init copies the Builder's value.
     */
    private var appId = -1
    fun getAppId(): Int = appId
    private var application: Application? = null
    private var debug = false
    fun isDebug(): Boolean = debug

    @JvmStatic
    fun addListener(listener: LogListener?) {
        if (null != listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Formats only when args are given, so a msg containing "%" with no args passes unchanged. A
     * null msg with args throws at msg!!, which is caught and turned into the error text. Example:
     * msg "id=%d", args 5 on thread main gives "[main] Foo.bar(Foo.kt:12): id=5".
     */
    private fun formatMessage(msg: String?, vararg args: Any?): String {
        val message: String? = try {
            if (args.isNotEmpty()) {
                String.format(Locale.US, msg!!, *args)
            } else {
                msg
            }
        } catch (e: Exception) {
            "MessageFormatError msg:${msg} args:${args}"
        }
        /**
         * 获取当前执行文件类名/方法.(行号)
         */
        val fileLineMethod = Throwable().fillInStackTrace().stackTrace.firstNotNullOfOrNull { logStack ->
            val fileName = logStack.fileName
            if (fileName == null || isExcludedFile(fileName)) {
                null
            } else {
                "${logStack.className.substringAfterLast('.').substringAfterLast('$')}.${logStack.methodName}($fileName:${logStack.lineNumber})"
            }
        } ?: "<unknown>"
        return String.format(
            Locale.US, "[%s] %s: %s", Thread.currentThread().name, fileLineMethod, message
        )
    }

    private fun createPrinter(): Logger.LogPrinter {
        return Printer()
    }

    /**
     * Listeners run synchronously on the logging thread; an exception from one stops the rest and
     * reaches the caller.
     */
    private fun dispatchToListeners(lv: Int, tag: String?, message: String?) {
        listeners.forEach {
            it.onLog(lv, tag, message)
        }
    }

    private fun isExcludedFile(fileName: String): Boolean {
        if (fileNames?.contains(fileName) == true) {
            return true
        }
        return false
    }

    /**
     * Calling init again overwrites the settings and printer, and re-adds configured listeners
     * unless they equal existing ones.
     */
    @JvmStatic
    fun init(builder: Builder) {
        application = builder.application
        appId = builder.appId
        debug = builder.debug

        userIdProvider = builder.getUserIdProvider()

        fileNames = builder.getFileNames()

        if (builder.getLogcatConfig()?.enable == true) {
            addListener(LogcatListener(builder.getLogcatConfig()?.minLevel ?: Log.ERROR))
        }
        if (builder.getApmMonitorConfig()?.enable == true) {
            addListener(ApmMonitorListener())
        }
        builder.getLoganConfig()?.also {
            if (it.enable) {
                // The Builder's application is non-null, so the !! here holds once it has been
                // copied above.
                LoganService.init(application!!)
                addListener(LoganListener(it.minLevel))
                // The retrieval query runs once, delayMills after init.
                TaskExecutor.postDelayed(
                    {
                        LoganService.queryRetrievalTask()
                    }, it.delayMills
                )
            }
        }
        // Installed after listeners are registered, so the first message through Logger already
        // reaches them.
        printer = createPrinter()
        Logger.setPrinter(printer)
    }

    /**
     * Creates the base printer lazily, so it works before init, but only init hands it to Logger.
     * A null tag logs under "CspDefault".
     */
    @JvmStatic
    fun getTaggedPrinter(tag: LogTag?): Logger.LogPrinter {
        if (printer == null) {
            printer = createPrinter()
        }
        return printer!!.tag(tag?.scene ?: LogTag.Default.scene)
    }

    /**
     * Same as getTaggedPrinter, but takes the tag as a raw string.
     */
    @JvmStatic
    fun getTaggedPrinterByName(tagString: String?): Logger.LogPrinter {
        if (printer == null) {
            printer = createPrinter()
        }
        return printer!!.tag(tagString ?: LogTag.Default.scene)
    }

    /**
     * Without an explicit tag, a Printer logs under "unknown-tag".
     */
    class Printer(private val tag: String = CspLog.tag) : Logger.LogPrinter {
        override fun debug(msg: String?, vararg args: Any?) {
            val message = formatMessage(msg, *args)
            dispatchToListeners(
                Log.DEBUG, tag, message
            )
        }

        override fun verbose(msg: String?, vararg args: Any?) {
            val message = formatMessage(msg, *args)
            dispatchToListeners(
                Log.VERBOSE, tag, message
            )
        }

        override fun error(msg: String?, vararg args: Any?) {
            val message = formatMessage(msg, *args)
            dispatchToListeners(
                Log.ERROR, tag, message
            )
        }

        /**
         * Returns a copy that logs under this tag, so each caller keeps its own. A null tag
         * becomes "unknown-tag".
         */
        override fun tag(tag: String?): Logger.LogPrinter {
            return Printer(tag ?: CspLog.tag)
        }

        override fun warn(msg: String?, vararg args: Any?) {
            val message = formatMessage(msg, *args)
            dispatchToListeners(
                Log.WARN, tag, message
            )
        }

        override fun info(msg: String?, vararg args: Any?) {
            val message = formatMessage(msg, *args)
            dispatchToListeners(
                Log.INFO, tag, message
            )
        }
    }

    /**
     * minLevel is passed to LogcatListener when enable is true.
     */
    data class LogcatConfig(var enable: Boolean = false, var minLevel: Int) : Serializable {
        fun toJSONObject() = JSONObject().apply {
            put("enable", enable)
            put("minLevel", minLevel)
        }
    }

    /**
     * delayMills is the wait before LoganService.queryRetrievalTask runs after init.
     */
    data class LoganConfig(var enable: Boolean = false, var minLevel: Int, var delayMills: Long) :
        Serializable {
        fun toJSONObject() = JSONObject().apply {
            put("enable", enable)
            put("minLevel", minLevel)
            put("delayMills", delayMills)
        }
    }

    data class ApmMonitorConfig(var enable: Boolean = false) : Serializable {
        fun toJSONObject() = JSONObject().apply {
            put("enable", enable)
        }
    }

    /**
     * Holds settings that only init reads; optional parts left unset stay null and are skipped.
     */
    class Builder(context: Application, val appId: Int, val debug: Boolean) {
        val application: Application = context
        private var userIdProvider: LiveValue<String>? = null
        private var fileNames: List<String>? = null
        private var logcatConfig: LogcatConfig? = null
        private var apmMonitorConfig: ApmMonitorConfig? = null
        private var loganConfig: LoganConfig? = null
        fun setUserIdProvider(userIdProvider: LiveValue<String>): Builder {
            this.userIdProvider = userIdProvider
            return this
        }

        fun setFileNames(fileNames: List<String>): Builder {
            this.fileNames = fileNames
            return this
        }

        fun setLogcatConfig(logcatConfig: LogcatConfig): Builder {
            this.logcatConfig = logcatConfig
            return this
        }

        fun setApmMonitorConfig(apmMonitorConfig: ApmMonitorConfig): Builder {
            this.apmMonitorConfig = apmMonitorConfig
            return this
        }

        fun setLoganConfig(loganConfig: LoganConfig): Builder {
            this.loganConfig = loganConfig
            return this
        }

        fun getUserIdProvider(): LiveValue<String>? {
            return userIdProvider
        }

        fun getFileNames(): List<String>? {
            return fileNames
        }

        fun getLogcatConfig(): LogcatConfig? {
            return logcatConfig
        }

        fun getApmMonitorConfig(): ApmMonitorConfig? {
            return apmMonitorConfig
        }

        fun getLoganConfig(): LoganConfig? {
            return loganConfig
        }

        override fun toString(): String {
            return JSONObject().apply {
                // A missing config is stored as the string "{}", not a nested object, giving
                // output such as "logcat":"{}".
                put("logcat", logcatConfig?.toJSONObject() ?: "{}")
                put("apmMonitor", apmMonitorConfig?.toJSONObject() ?: "{}")
                put("logan", loganConfig?.toJSONObject() ?: "{}")
            }.toString()
        }
    }
}
