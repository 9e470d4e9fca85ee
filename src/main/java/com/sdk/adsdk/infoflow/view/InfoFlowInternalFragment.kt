/*
 * Supplies the tab pages of the info-flow pager from three sources tried in order: the channel
 * list in the fragment arguments, the channel list in the versioned JSON cache, then a fixed
 * default list. newInstance writes the arguments that getPages later reads, so the channel list,
 * the lock flag and the hot-search flag must be set through it. Every page item carries the same
 * lock and hot-search flags. A channel is kept only when its title is non-empty.
 */
package com.sdk.adsdk.infoflow.view

import android.os.Bundle

import app.cache.VersionedJsonCache

import com.baidu.mobads.sdk.api.ActionBarColorTheme
import com.baidu.mobads.sdk.api.AppActivity
import com.sdk.adsdk.infoflow.base.tabfragment.ViewPagerFragment
import com.sdk.adsdk.infoflow.model.InfoChannel

import infodata.InfoChannelItem

import strings.StringUtils

import util.collection.CollectionUtils

open class InfoFlowInternalFragment : ViewPagerFragment<InfoChannelItem>() {
    /**
     * 构建预设频道数据，优先取自定义频道，然后取缓存的频道配置，
     * 如果依然为空则使用默认频道列表
     *
     * @return 信息流频道列表
     */
     override fun getPages(): List<InfoChannelItem> {
        // Both flags default to false when the arguments are missing, because a null Bundle makes
        // the comparison with true fail.
        val mainView = arguments?.getBoolean("key_from_lock", false) == true
        val showHot = arguments?.getBoolean("key_show_hot_search", false) == true
        val allChannels = mutableListOf<InfoChannelItem>()
        // The cast only checks that the object is a List. An element of another type, or a null
        // element, throws inside forEach and is swallowed by the catch, which keeps whatever was
        // added before it.
        try {
                arguments?.getSerializable("key_info_channels")
                    ?.let { it as? List<InfoChannel> }?.takeIf(List<*>::isNotEmpty)
                    ?.let { list -> CollectionUtils.copyOf(list) }
                    ?.forEach { infoChannel ->
                        infoChannel.title?.takeIf { !StringUtils.isEmpty(it) }?.let {
                            allChannels.add(
                                InfoChannelItem(
                                    infoChannel.channel,
                                    false,
                                    mainView,
                                    showHot,
                                    infoChannel.title
                                )
                            )
                        }
                    }
        } catch (e: Throwable) {}
        // A non-empty list from the arguments wins, so the cache is not read.
        if (allChannels.isNotEmpty()) return allChannels
        try {
            // Reached when the arguments gave no usable channel, for example when newInstance got
            // null or an empty list.
            VersionedJsonCache
                .getList("cache_key_bd_info_channels", InfoChannel::class.java)
                    ?.takeIf(List<*>::isNotEmpty)
                    ?.let { list -> CollectionUtils.copyOf(list) }
                    ?.forEach { infoChannel ->
                        infoChannel.title?.takeIf { !StringUtils.isEmpty(it) }?.let {
                            allChannels.add(
                                InfoChannelItem(
                                    infoChannel.channel,
                                    false,
                                    mainView,
                                    showHot,
                                    infoChannel.title
                                )
                            )
                        }
                    }
        } catch (e: Throwable) {}
        if (allChannels.isNotEmpty()) return allChannels
        // This is the last fallback. These items carry the same mainView and showHot flags as
        // the other sources.
        allChannels.add(InfoChannelItem(1022, false, mainView, showHot, "推荐"))
        allChannels.add(InfoChannelItem(1043, false, mainView, showHot, "健康"))
        allChannels.add(InfoChannelItem(1001, false, mainView, showHot, "娱乐"))
        allChannels.add(InfoChannelItem(1057, false, mainView, showHot, "视频"))
        allChannels.add(InfoChannelItem(1081, false, mainView, showHot, "热讯"))
        allChannels.add(InfoChannelItem(1035, false, mainView, showHot, "生活"))
        allChannels.add(InfoChannelItem(1025, false, mainView, showHot, "搞笑"))
        allChannels.add(InfoChannelItem(1006, false, mainView, showHot, "财经"))
        allChannels.add(InfoChannelItem(1013, false, mainView, showHot, "科技"))
        allChannels.add(InfoChannelItem(1002, false, mainView, showHot, "体育"))
        allChannels.add(InfoChannelItem(1009, false, mainView, showHot, "时尚"))
        return allChannels
    }

    companion object {
        fun newInstance(
            channels: ArrayList<InfoChannel?>?,
            fromUnlock: Boolean,
            showHot: Boolean
        ): InfoFlowInternalFragment {
            val fragment = InfoFlowInternalFragment()
            val args = Bundle()
            // A null or empty list is not stored, so getPages falls through to the cache or the
            // defaults.
            if (channels != null && channels.size > 0) {
                args.putSerializable("key_info_channels", channels)
            }
            args.putBoolean("key_from_lock", fromUnlock)
            args.putBoolean("key_show_hot_search", showHot)
            fragment.arguments = args
            try {
                // These are static settings of the ad SDK's AppActivity, applied on every call.
                // Any failure is ignored so that the fragment is still returned.
                AppActivity.setActionBarColorTheme(ActionBarColorTheme.ACTION_BAR_WHITE_THEME)
                AppActivity.canLpShowWhenLocked(true)
            } catch (e: Throwable) {
            }
            return fragment
        }

        fun newLockInstance(fromUnlock: Boolean): InfoFlowInternalFragment {
            // Always passes no channels and turns hot search on, so lock pages take their tabs
            // from the cache or the default list.
            return newInstance(null, fromUnlock, true)
        }
    }
}
