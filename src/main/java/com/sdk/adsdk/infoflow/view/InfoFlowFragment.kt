package com.sdk.adsdk.infoflow.view

/**
 * The news feed that a host screen adds: the channel tabs, each a page of the feed, with the hot
 * search entry on top.
 */
class InfoFlowFragment : InfoFlowInternalFragment() {
    companion object {
        @JvmStatic
        fun newInstance(fromLock: Boolean): InfoFlowFragment {
            val fragment = InfoFlowFragment()
            fragment.arguments = InfoFlowInternalFragment.newInstance(null, fromLock, true).arguments
            return fragment
        }
    }
}
