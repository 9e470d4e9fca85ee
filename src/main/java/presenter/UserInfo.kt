package presenter

import ad.init.AppIdentity
import com.baidu.mobads.sdk.api.CpuFeedLoader
import com.baidu.mobads.sdk.api.IBasicCPUData
import com.base.util.multitype.lazy.LazyMultiAdapter
import contract.InfoFlowView
import infodata.InfoFlowItem

/**
 * Loads one news-feed channel page by page from the content SDK and hands the rows to its view.
 * requestPage types: 1 the first page (also a retry of it), 2 a pull-to-refresh (new rows on top),
 * 3 the next page (load more, also its retry).
 */
class UserInfo(private var view: InfoFlowView?, private val channel: Int) : LazyMultiAdapter.Loader {
    /** The list the view's adapter holds; changed in place. */
    private val items = mutableListOf<InfoFlowItem?>()
    private var nextPage = 1
    private var loading = false
    private var loader: CpuFeedLoader? = null

    override fun loadMore() {
        // Nothing to follow before the first page is in.
        if (items.isNotEmpty()) {
            requestPage(TYPE_MORE)
        }
    }

    fun requestPage(type: Int) {
        val v = view ?: return
        if (loading) {
            if (type == TYPE_REFRESH) v.finishRefresh(1)
            return
        }
        val context = v.getHostContext() ?: return
        if (type == TYPE_FIRST) {
            nextPage = 1
            v.onLoadStart()
            if (items.isEmpty()) v.onLoadFinishedEmpty()
        }
        loading = true
        val page = nextPage
        val feedLoader = CpuFeedLoader(context, AppIdentity.getChannelSecret(), object : CpuFeedLoader.Listener {
            override fun onLoaded(data: List<IBasicCPUData>) {
                loading = false
                nextPage = page + 1
                onPageLoaded(type, data.map { InfoFlowItem(it, rowType(it)) })
            }

            override fun onError(message: String?, code: Int) {
                loading = false
                onPageFailed(type)
            }
        })
        loader = feedLoader
        feedLoader.load(channel, page)
    }

    private fun onPageLoaded(type: Int, rows: List<InfoFlowItem>) {
        val v = view ?: return
        when (type) {
            TYPE_REFRESH -> {
                items.addAll(0, rows)
                v.onDataUpdated(items)
                v.showRefreshTip(rows.size)
                v.finishRefresh(1)
            }
            TYPE_MORE -> {
                items.addAll(rows)
                v.onDataUpdated(items)
                if (rows.isNotEmpty()) v.onLoadMoreFinished()
            }
            else -> {
                items.clear()
                items.addAll(rows)
                v.onDataUpdated(items)
                v.onRefreshComplete()
                if (rows.isEmpty()) v.showEmptyState() else v.onLoadMoreFinished()
            }
        }
    }

    private fun onPageFailed(type: Int) {
        val v = view ?: return
        when (type) {
            TYPE_REFRESH -> v.finishRefresh(2)
            TYPE_MORE -> Unit
            else -> v.onLoadError()
        }
    }

    /** The user dismissed the row at index (counted from 0). */
    fun onItemClick(index: Int) {
        if (index < 0 || index >= items.size) return
        view?.onItemRemoved(index + 1)
        items.removeAt(index)
    }

    fun release() {
        view = null
        loader?.cancel()
        loader = null
    }

    companion object {
        const val TYPE_FIRST = 1
        const val TYPE_REFRESH = 2
        const val TYPE_MORE = 3

        /** The row type that picks the binder, from the item's kind and its images. */
        fun rowType(data: IBasicCPUData): Int {
            val images = data.imageUrls?.size ?: 0
            val smallImages = data.smallImageUrls?.size ?: 0
            return when {
                data.type == "ad" -> if (!data.iconUrl.isNullOrBlank()) 11 else 12
                data.type == "video" -> 1
                smallImages >= 3 -> 2
                images > 0 -> 4
                smallImages > 0 -> 3
                else -> 0
            }
        }
    }
}
