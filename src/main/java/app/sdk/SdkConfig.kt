/*
 * Holds SDK settings that are fixed once built: a context, a logging flag, a channel name and a
 * result callback. Builder starts from defaults, chained setters replace them, and build copies
 * the current values into a new SdkConfig.
 */
package app.sdk

import android.content.Context
import callback.NoOpResultCallback
import callback.ResultCallback

class SdkConfig private constructor(
    val context: Context,
    val enableLog: Boolean,
    val channel: String,
    val resultCallback: ResultCallback
) {
    class Builder(applicationContext: Context) {
        private val context: Context
        /**
         * Defaults are logging off, channel "default-channel" and a NoOpResultCallback, and each
         * one stays in effect for any setter that is not called.
         */
        private var enableLog = false
        private var channel = "default-channel"
        private var resultCallback: ResultCallback = NoOpResultCallback()

        init {
            context = applicationContext
        }

        fun setEnableLog(enable: Boolean): Builder {
            enableLog = enable
            return this
        }

        fun setChannel(channel: String): Builder {
            this.channel = channel
            return this
        }

        fun setResultCallback(resultCallback: ResultCallback): Builder {
            this.resultCallback = resultCallback
            return this
        }

        /**
         * Each call makes a new SdkConfig, and later setter calls don't change configs already
         * built. The context and callback objects are still shared by reference.
         */
        fun build(): SdkConfig {
            return SdkConfig(context, enableLog, channel, resultCallback)
        }
    }

    companion object
}
