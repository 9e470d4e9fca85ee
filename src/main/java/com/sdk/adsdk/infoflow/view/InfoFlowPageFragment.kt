/*
 * Shows one info-flow channel as a pull-to-refresh list whose rows are loaded by a presenter. The
 * view is built on the first lazy load in a fixed order: initViews inflates the layout,
 * ensurePresenter creates the presenter for the ad channel argument, setupAdapter wires the
 * adapter, and requestPage(1) starts loading. That order matters because the adapter takes the
 * presenter as its loader, and requests are dropped while the presenter is null. The presenter
 * answers through the InfoFlowView callbacks, each of which does nothing once the fragment is
 * detached, and dataLoaded gates pull-to-refresh.
 */
package com.sdk.adsdk.infoflow.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import header.HeaderViewCreator

import com.base.util.multitype.lazy.LazyMultiAdapter
import com.sdk.adsdk.R
import com.sdk.adsdk.infoflow.base.FooterLoadingFragment
import com.sdk.adsdk.infoflow.hotsearch.HotSearchEntryView
import com.sdk.adsdk.infoflow.view.binder.ad.BaseInfoAdBinder
import com.sdk.adsdk.infoflow.view.binder.ad.InfoAdBigPicBinder
import com.sdk.adsdk.infoflow.view.binder.ad.InfoAdIconBinder
import com.sdk.adsdk.infoflow.view.binder.info.BaseInfoItemBinder
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemBigPicBinder
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemRightPicBinder
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemTextBinder
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemThreePicBinder
import com.sdk.adsdk.infoflow.view.binder.info.InfoItemVideoBinder
import com.sdk.adsdk.infoflow.widget.pulltorefresh.PtrFrameLayout

import refresh.Refreshable
import app.util2.NetworkUtil
import app.util2.ToastUtils
import infodata.InfoFlowItem
import presenter.UserInfo
import contract.InfoFlowView
import listener.ItemClickListener
import com.sdk.adsdk.infoflow.widget.pulltorefresh.PtrHandler
import com.sdk.adsdk.infoflow.widget.pulltorefresh.PtrHeader as RefreshHeaderView
import appbase.AppContextHolder
import app.thread.ThreadUtils
import click.ClickListenerWrapper

class InfoFlowPageFragment : FooterLoadingFragment(), InfoFlowView, Refreshable {
    // 添加item变化监听，触发刷新item
    private val itemChangeListener = object : ItemClickListener {
        // Binders report data positions, so the header count is added because adapter positions
        // include headers. For example, with one header present, data index 2 refreshes position
        // 3.
        override fun onItemChanged(index: Int) {
            adapter?.let { it.notifyItemChanged(index + it.getHeaderCount()) }
        }
    }
    // 添加条目点击代理
    private val clickListener = ClickListenerWrapper { view ->
        val tag = view.getTag(R.id.info_item_position)
        if (tag is Int) {
            presenter?.onItemClick(tag)
        }
    }


    private var ptrLayout: PtrFrameLayout? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null

    private var adapter: LazyMultiAdapter? = null
    private var presenter: UserInfo? = null

    /**
     * True only after rows have been delivered; checkCanDoRefresh refuses pull-to-refresh while it
     * is false.
     */
    private var dataLoaded = false

    companion object {
        fun newInstance(
            adChannel: Int,
            needPreload: Boolean,
            fromUnlock: Boolean,
            showHot: Boolean
        ): InfoFlowPageFragment {
            val fragment = InfoFlowPageFragment()
            val args = Bundle()
            args.putInt("key_ad_channel", adChannel)
            args.putBoolean("key_need_preload", needPreload)
            args.putBoolean("key_from_lock", fromUnlock)
            args.putBoolean("key_show_hot_search", showHot)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onRetry() {
        // Without a network the request is skipped and only a toast is shown.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtils.showNoNetworkToast()
            return
        }
        requestPage(1)
    }

    override fun onLazyLoad(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        initViews(inflater, container as ViewGroup)
        ensurePresenter()
        setupAdapter()
        // Type 1 is used for the first load and for onRetry, while pulls and tab reclicks send 2
        // and the retry button sends 3.
        requestPage(1)
    }

    override fun getHostContext(): Context? {
        return this.context
    }

    override fun showRefreshTip(newCount: Int) {
        if (!isAdded) return
        val header = ptrLayout?.headerView as? RefreshHeaderView
        header?.setCompleteText("已为您推荐了" + newCount + "条新内容")
    }

    override fun onLoadStart() {
        if (!isAdded) return
        hideFooter()
    }

    override fun onDataUpdated(items: List<InfoFlowItem?>) {
        if (!isAdded) return
        // Replaces the whole list and redraws every row, then enables pull-to-refresh.
        adapter?.setItems(items)
        adapter?.notifyDataSetChanged()
        dataLoaded = true
    }

    override fun onLoadMoreFinished() {
        if (!isAdded) return
        showFooterLoading()
    }

    override fun onLoadFinishedEmpty() {
        if (!isAdded) return
        dataLoaded = false
        showLoading()
        emptyView?.visibility = View.GONE
    }

    override fun showEmptyState() {
        if (!isAdded) return
        showContent()
        emptyView?.visibility = View.VISIBLE
    }

    override fun onLoadError() {
        if (!isAdded) return
        dataLoaded = false
        // Pull-to-refresh stays off until onDataUpdated runs again.
        showError(2)
        emptyView?.visibility = View.GONE
    }

    override fun onRefreshComplete() {
        if (!isAdded) return
        showContent()
    }

    /**
     * The tab of this page, already shown, was clicked again: back to the top and new rows on it.
     */
    override fun refresh() {
        if (!isAdded) return
        scrollToTop()
        // The request is sent whether or not data was loaded, unlike a pull, which needs
        // dataLoaded.
        requestPage(2)
    }

    override fun finishRefresh(completeStatus: Int) {
        if (!isAdded) return
        val ptrFrameLayout: PtrFrameLayout? = ptrLayout
        if (ptrFrameLayout != null) {
            val header = ptrFrameLayout.headerView as? RefreshHeaderView
            if (header != null) {
                // refreshComplete is called only while a refresh is running, but the header
                // receives the status either way.
                header.setCompleteStatus(completeStatus)
            }
            if (ptrFrameLayout.isRefreshing) {
                ptrFrameLayout.refreshComplete()
            }
        }
    }

    /**
     * 依据数据条目模型绑定不同的item视图
     */
    private fun setupAdapter() {
        // Called after initViews and ensurePresenter, since it needs both the list view and the
        // presenter as loader.
        val adapter = LazyMultiAdapter(3)
        adapter.setLoader(presenter)
        addFooterTo(adapter)

        // 注册条目绑定
        adapter.register(InfoFlowItem::class.java).bind(
            InfoItemBigPicBinder().also { registerInfoBinder(it) },
            InfoItemRightPicBinder().also { registerInfoBinder(it) },
            InfoItemThreePicBinder().also { registerInfoBinder(it) },
            InfoItemTextBinder().also { registerInfoBinder(it) },
            InfoItemVideoBinder().also { registerInfoBinder(it) },
            // 广告条目绑定
            InfoAdIconBinder().also { registerAdBinder(it) },
            InfoAdBigPicBinder().also { registerAdBinder(it) })
            .link { item ->
                // 按条目类型选择绑定
                when (item.type) {
                    // For example, type 3 uses the right-picture binder and 12 the big-picture ad
                    // binder. Any unlisted type, such as 7, falls back to the text binder.
                    1 -> InfoItemVideoBinder::class.java
                    2 -> InfoItemThreePicBinder::class.java
                    3 -> InfoItemRightPicBinder::class.java
                    4 -> InfoItemBigPicBinder::class.java
                    11 -> InfoAdIconBinder::class.java
                    12 -> InfoAdBigPicBinder::class.java
                    else -> InfoItemTextBinder::class.java
                }
            }
        this.adapter = adapter
        val context = this.context
        if (context != null) {
            // The hot-search header is added only when there is a context and the show-hot flag is
            // set. Its position is accounted for in itemChangeListener and onItemRemoved through
            // getHeaderCount.
            if (this.arguments?.getBoolean("key_show_hot_search", false) == true)
                adapter.apply {
                    addHeader(object : HeaderViewCreator {
                        override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View? {
                            val fromLock =
                                arguments?.getBoolean("key_from_lock", false) ?: false
                            return HotSearchEntryView(context, fromLock)
                        }
                    })
                }
        }
        recyclerView?.layoutManager = LinearLayoutManager(this.context)
        recyclerView?.adapter = adapter
    }

    /**
     * 确保presenter可用
     *
     */
    private fun ensurePresenter() {
        if (presenter == null) {
            // Without the argument, the presenter uses channel 1022, the same default as
            // InfoChannel.
            val adChannel: Int = arguments?.getInt("key_ad_channel", 1022) ?: 1022
            presenter = UserInfo(this, adChannel)
        }
    }

    /**
     * 注册类型条目绑定
     *
     * @param infoBinder 信息流类型绑定
     */
    private fun registerInfoBinder(infoBinder: BaseInfoItemBinder<*>) {
        // Info rows get both the change listener and the click wrapper that forwards positions to
        // the presenter.
        infoBinder.setListener(itemChangeListener).setClickListener(clickListener)
    }

    /**
     * 注册广告条目绑定
     *
     * @param adBinder 广告类型绑定
     */
    private fun registerAdBinder(adBinder: BaseInfoAdBinder<*>) {
        // Ad rows get only the change listener, so clickListener never handles their clicks.
        adBinder.setListener(itemChangeListener)
    }

    /**
     * 条目被移除
     */
    override fun onItemRemoved(index: Int) {
        if (!isAdded) return
        // The accepted range is 0 to dataSize inclusive, and the target position is index plus
        // headers minus one. For example, with 1 header, index 3 and 10 data rows, position 3 is
        // removed and 7 rows from it are marked changed so they rebind.
        if (index < 0) return
        val adapter: LazyMultiAdapter = adapter ?: return
        val dataSize = adapter.getDataCount()
        // 索引超出数据长度时不处理
        if (index > dataSize) return
        val baseIndex = index + adapter.getHeaderCount() - 1
        adapter.notifyItemRemoved(baseIndex)
        // When index equals dataSize no rows follow, so only the removal is reported.
        if (index < dataSize) {
            adapter.notifyItemRangeChanged(baseIndex, dataSize - index)
        }
    }

    /**
     * 滚动到顶部
     */
    override fun scrollToTop() {
        recyclerView?.let {
            it.smoothScrollToPosition(0)
            // A smooth scroll over a long list may stop short. After 100 ms the list jumps to the
            // top if its first visible row is still past 0.
            ThreadUtils.runDelayed({
                val manager = it.layoutManager
                if (manager is LinearLayoutManager && manager.findFirstVisibleItemPosition() > 0) {
                    it.scrollToPosition(0)
                }
            }, 100)
        }
    }

    /**
     * 初始化 View
     */
    private fun initViews(inflater: LayoutInflater, container: ViewGroup) {
        val root = addContentView(inflater, R.layout.fragment_info_flow_page, container)
        inflateFooter(inflater, container)
        recyclerView = root.findViewById(R.id.recycler_view)
        val ptrFrame: PtrFrameLayout = root.findViewById(R.id.ptr_layout)
        ptrFrame.setKeepHeaderWhenRefresh(true)
        ptrFrame.setResultStandstillTime(1500L)
        // The header is built with the application context and registered as both UI handler and
        // header view. It therefore receives refresh progress, and it is the view that
        // finishRefresh and showRefreshTip read back.
        val refreshHeader = RefreshHeaderView(AppContextHolder.getAppContext())
        ptrFrame.addUIHandler(refreshHeader)
        ptrFrame.headerView = refreshHeader
        ptrFrame.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                if (!isAdded) return
                requestPage(2)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // A pull starts only at the top of the list, with no upward scroll left, and only
                // after data has loaded.
                return frame != null && content != null && header != null && !content.canScrollVertically(-1) && dataLoaded
            }
        })
        ptrLayout = ptrFrame

        emptyView = root.findViewById<View>(R.id.empty_view)?.apply {
            setOnClickListener( ClickListenerWrapper { scrollToTop() })
        }

        setRetryListener(ClickListenerWrapper {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtils.showNoNetworkToast()
            } else {
                requestPage(3)
            }
        })
    }

    override fun onDestroy() {
        // A failure in the superclass teardown is ignored so that the presenter is still released.
        try {
            super.onDestroy()
        } catch (e: Throwable) {
        }
        presenter?.release()
        // Clearing it makes later requestPage calls no-ops and lets ensurePresenter build a new
        // one on another lazy load.
        presenter = null
    }

    private fun requestPage(type: Int) {
        presenter?.requestPage(type)
    }
}
