/*
 * Resolves the app's channel, a string split on "@@" into exactly two non-empty parts, and caches
 * it as a companion-level ChannelModel. init must run first: it fixes the context and, if an
 * activation was persisted, restores that model from prefs. On first use, the channel getter loads
 * a model from ChannelReader, then from manifest meta-data, then from a built-in default.
 * updateChannel replaces the cached model with activation data and persists it, so later inits
 * restore that model instead of reloading.
 */
package app.channel

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import app.util.ContextHolder
import app.util.JsonUtil
import app.util.SellCarPrefs
import com.cylavik.android.sellcar.base.model.ChannelModel
import reader.ChannelReader

/**
 * 渠道信息.
 */
class ChannelStore {

    companion object ChannelManager {

        private var channelModel: ChannelModel? = null

        private lateinit var mContext: Context

        private var activated: Boolean = false

        /**
         * 拆分渠道号.
         */
        private fun splitChannel(channel: String): Array<String> {
            val defaultChannelPair = arrayOf("", "")
            if (TextUtils.isEmpty(channel)) {
                return defaultChannelPair
            }
            // For example "a@@b" gives [a, b], while "a@@b@@c" gives three parts and "a@@" gives
            // an empty second part; both of these are rejected below.
            val channelArr = channel.split("@@").toTypedArray()
            if (!isValidChannelPair(channelArr)) {
                return defaultChannelPair
            }
            return channelArr
        }

        private fun loadChannel(): ChannelModel {
            var channelModel: ChannelModel
            // 1/Walle 的渠道信息 2/AndroidManifest.xml 的 <meta-data> 3/app_self@@android（默认渠道）
            var channel: String? = ""
            // A reader failure is swallowed. channel stays "" and the meta-data step is used.
            try {
                // The reader's value takes precedence over the manifest whenever it forms a valid
                // pair.
                channel = ChannelReader.getChannel(mContext)
            } catch (ex: Exception) {
            }
            // A null, unsplittable or half-empty reader value falls through to the manifest, which
            // is tagged "meta-data" even when the built-in default comes back.
            if (!isValidChannel(channel)) {
                channel = readMetaDataChannel()
                channelModel = parseChannel(channel)
                channelModel.setSource("meta-data")
            } else {
                channelModel = parseChannel(channel)
                channelModel.setSource("walle")
            }
            return channelModel
        }

        /**
         * 判断是否是有效的channel.即：车App@@android.
         *
         * @param channelArr 拆分后的数据.
         */
        private fun isValidChannelPair(channelArr: Array<String>?): Boolean {
            // Exactly two parts are required, and both must be non-empty.
            return channelArr != null && channelArr.size == 2 && !TextUtils.isEmpty(channelArr[0])
                && !TextUtils.isEmpty(channelArr[1])
        }

        /**
         * 判断是否是有效的channel.即：车App@@android.
         *
         * @param channel 渠道号.
         */
        private fun isValidChannel(channel: String?): Boolean {
            return if (channel == null) {
                false
            } else {
                val channelArr = splitChannel(channel)
                isValidChannelPair(channelArr)
            }
        }

        /**
         * 读取AndroidManifest.xml中的渠道号.
         */
        private fun readMetaDataChannel(): String? {
            try {
                val appi =
                    mContext.packageManager.getApplicationInfo(
                        mContext.packageName,
                        PackageManager.GET_META_DATA
                    )
                val data = appi.metaData
                // The meta-data value must pass the same check, otherwise the default is used.
                return if (data != null && isValidChannel(data.getString("DEFAULT_CHANNEL"))) {
                    data.getString("DEFAULT_CHANNEL")
                } else {
                    // 默认渠道号
                    "app_self@@android"
                }
            } catch (ex: Exception) {
                // Any package-manager failure, such as a missing package entry, also yields the
                // default.
                return "app_self@@android"
            }
        }

        private fun parseChannel(c: String?): ChannelModel {
            val channel = ChannelModel()
            // Blank input gives an empty model with neither part set.
            if (c.isNullOrBlank()) {
                return channel
            }
            val channelArr = splitChannel(c)
            // An invalid pair leaves the model's parts unset rather than failing.
            if (isValidChannelPair(channelArr)) {
                channel.setCaS(channelArr[0])
                channel.setCaN(channelArr[1])
            }
            return channel
        }

        val channel: ChannelModel
            get() {
            // Once a model is cached, ChannelReader and the package manager are not consulted
            // again.
            var currentChannel = getCurrentChannel()
            if (currentChannel != null) {
                return currentChannel
            }
            currentChannel = loadChannel()
            setCurrentChannel(currentChannel)
            currentChannel = getCurrentChannel()
            return if (currentChannel != null) {
                currentChannel
            } else ChannelModel()
        }

        fun getCurrentChannel(): ChannelModel? {
            return channelModel
        }

        fun init(context: Context?) {
            if (context != null) {
                // mContext is lateinit, so loading the channel before init throws
                // UninitializedPropertyAccessException.
                mContext = context
            } else {
                mContext = ContextHolder.getAppContext()
            }

            // 是否已经激活
            activated = SellCarPrefs.getInstance().getBoolean("_channel_activate_result")
            // Only a persisted activation restores a model. A parse failure is swallowed and
            // leaves the model unset, so the channel getter loads it afresh.
            if (activated) {
                val cylavikChannelInfoStr = SellCarPrefs.getInstance().getString("_channel_activate")
                try {
                    setCurrentChannel(
                        JsonUtil.parseJson(cylavikChannelInfoStr, ChannelModel::class.java)
                    )
                } catch (e: Exception) {
                }
            }
        }

        val isActivated: Boolean
            get() = activated

        fun updateChannel(model: ChannelModel) {
            // The update is skipped only when both parts are empty; one non-empty part is enough
            // to proceed.
            if (TextUtils.isEmpty(model.getCaN()) && TextUtils.isEmpty(model.getCaS())) {
                return
            }

            // A fresh model replaces the cached one, and only the listed fields are copied, so the
            // source tag set by loadChannel is not carried over.
            setCurrentChannel(ChannelModel())
            getCurrentChannel()?.caN = model.getCaN()
            getCurrentChannel()?.caS = model.getCaS()
            getCurrentChannel()?.oaId = model.getOaId()
            getCurrentChannel()?.androidId = model.getAndroidId()
            getCurrentChannel()?.guid = model.getGuid()
            getCurrentChannel()?.smId = model.getSmId()

            // 记录已经激活
            activated = true
            SellCarPrefs.getInstance()
                .putBoolean("_channel_activate_result", true)
            SellCarPrefs.getInstance()
                .putString("_channel_activate", JsonUtil.toJson(getCurrentChannel()))
        }

        fun setCurrentChannel(model: ChannelModel?) {
            channelModel = model
        }
    }
}
