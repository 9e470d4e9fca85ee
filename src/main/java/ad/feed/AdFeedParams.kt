/*
 * Holds a feed index, title, subtitle and page count; toFeedView builds an AdFeedConfig from
 * everything except pages, plus the given ratio.
 */
package ad.feed

import com.evtelix.huangli.ad.AdFeedView

/**
 * 聚合广告配置
 */
class AdFeedParams(
    var feedIndex: Int, var title: String?, var subtitle: String?, var pages: Int
) {
    companion object

    fun toFeedView(radio: Float): AdFeedView.AdFeedConfig {
        return AdFeedView.AdFeedConfig(feedIndex, title, subtitle, ratio = radio)
    }
}
