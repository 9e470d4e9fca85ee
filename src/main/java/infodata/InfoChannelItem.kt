package infodata

import com.sdk.adsdk.infoflow.view.InfoFlowPageFragment
import tab.TabItem

/**
 * One news-feed channel tab: its page is an InfoFlowPageFragment of the channel.
 */
class InfoChannelItem(
    val channel: Int,
    private val needPreload: Boolean = false,
    private val fromUnlock: Boolean = false,
    private val showHot: Boolean = false,
    title: String?
) : TabItem<InfoFlowPageFragment>(title) {
    override fun createFragment(): InfoFlowPageFragment =
        InfoFlowPageFragment.newInstance(channel, needPreload, fromUnlock, showHot)
}
