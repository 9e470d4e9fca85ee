package contract

import android.content.Context
import infodata.InfoFlowItem

/**
 * The news-feed page as its presenter drives it.
 */
interface InfoFlowView {
    fun getHostContext(): Context?

    /** A first load starts; the footer goes away. */
    fun onLoadStart()

    /** The list is still empty while its first page loads. */
    fun onLoadFinishedEmpty()

    fun onDataUpdated(items: List<InfoFlowItem?>)

    /** The first load is over, whatever its result. */
    fun onRefreshComplete()

    /** A page came in and more may follow: the footer shows that the next one loads. */
    fun onLoadMoreFinished()

    /** The first page came back without items. */
    fun showEmptyState()

    /** The first page failed. */
    fun onLoadError()

    fun showRefreshTip(newCount: Int)

    /** Ends a pull-to-refresh; status 2 means it failed for want of a network. */
    fun finishRefresh(completeStatus: Int)

    /**
     * @param index the removed item's number counted from 1, called while the list still holds it
     */
    fun onItemRemoved(index: Int)

    fun scrollToTop()
}
