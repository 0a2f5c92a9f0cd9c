/*
 * Statistic track seeded with TrackHelper's common parameters at construction, then filled by
 * chained calls. addParams copies a map entry by entry. Given a non-empty key and a model,
 * withPageKey adds the mti value built from both, then the model's extra map, then the page key.
 * Each call returns the same instance for chaining.
 */
package stat.track

import android.text.TextUtils

import com.cylavik.android.sellcar.base.track.MtiModel
import com.cylavik.statistic.StatisticTrack

import app.util.LogUtil
import util.MapUtils

class MtiStatisticTrack(
    type: StatisticTrack.StatisticTrackType?,
    pageType: StatisticTrack.PageTypeProvider?,
    pageId: Int,
    page: String?
) :
    StatisticTrack(type, pageType, pageId, page) {
    companion object {
        private const val MTI_KEY = "mti"
        private const val KEY_PAGE = "PageKey"
    }

    init {

        // 添加所有公共参数
        val commonParams: Map<String, String> = TrackHelper.buildCommonParams()
        for ((key, value) in commonParams) {
            putParams(key, value)
        }
    }

    private fun addMti(mti: String?) {
        putParams(MTI_KEY, mti)
    }

    /**
     * 设定参数，接受 Map<String, String>
     */
    fun addParams(params: Map<String, String>): MtiStatisticTrack {
        if (!MapUtils.isEmpty(params)) {
            for ((key, value) in params) {
                putParams(key, value)
            }
        }
        return this
    }

    fun withPageKey(pageKey: String?, mtiModel: MtiModel?): MtiStatisticTrack {
        // An empty key or a null model only logs and leaves the parameters unchanged.
        if (TextUtils.isEmpty(pageKey) || mtiModel == null) {
            LogUtil.info("pageKey or mtiModel cannot be empty")
            return this
        }
        addMti(TrackModelParams.fromModel(pageKey, mtiModel))
        val params: Map<String, String> = mtiModel.extra ?: emptyMap()
        addParams(params)
        putParams(KEY_PAGE, pageKey)
        return this
    }
}
