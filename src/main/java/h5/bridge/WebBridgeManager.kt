/*
 * Process-wide registry that keeps one bridge per type in a SparseArray keyed by type.
 * registerBridge builds a bridge for each listed type and replaces any bridge already stored under
 * that key. Each forwarding method looks up the calendar bridge and does nothing when none is
 * registered. The singleton holds the bridge's activity and WebView until destroy() is called.
 */
package h5.bridge

import android.util.SparseArray
import android.webkit.WebView
import com.evtelix.huangli.activity.WebViewActivity

/**
 * WebView原生交互管理类
 *
 * 根据bridgeType管理交互实现类
 *
 */
object WebBridgeManager {
    /** 交互代理类型，新增时不能重复 */
    const val BRIDGE_TYPE_CALENDAR = 1
    /**
     * registerBridge iterates this array, so a new type needs an entry here and a branch in
     * createBridge.
     */
    private val BRIDGE_TYPES = arrayOf(BRIDGE_TYPE_CALENDAR)

    private val bridges = SparseArray<BaseWebBridge?>()

    /** 为WebView注册交互代理对象 */
    fun registerBridge(
        activity: WebViewActivity?,
        webView: WebView?,
    ) {
        if (activity == null || webView == null) return

        for (i in BRIDGE_TYPES) {
            bridges.put(i, createBridge(activity, webView, i))
        }
    }

    /** 创建对应的交互代理对象，请在此处新增自定义的代理方式。  */
    fun createBridge(
        activity: WebViewActivity?,
        webView: WebView?,
        bridgeType: Int,
    ): BaseWebBridge? {
        if (activity == null || webView == null) return null

        return when (bridgeType) {
            BRIDGE_TYPE_CALENDAR -> CalendarWebBridge(activity, webView)
            else -> null
        }
    }

    /** 是否需要拦截物理返回键 */
    fun isInterceptingBack(): Boolean {
        val bridge = bridges.get(BRIDGE_TYPE_CALENDAR)
        return bridge?.isNeedInterceptBack() ?: false
    }

    fun notifyBackPressed() {
        val proxy = bridges.get(BRIDGE_TYPE_CALENDAR)
        proxy?.notifyBackPressed()
    }

    fun notifyLampInstructionsClicked() {
        // The as? cast yields null for a bridge of another class, which skips the call.
        val proxy = bridges.get(BRIDGE_TYPE_CALENDAR) as? CalendarWebBridge
        proxy?.notifyLampInstructionsClicked()
    }

    fun destroy() {
        bridges.get(BRIDGE_TYPE_CALENDAR)?.destroy()
        bridges.clear()
    }

    fun notifyHidden() {
        bridges.get(BRIDGE_TYPE_CALENDAR)?.notifyHidden()
    }

    fun notifyShown() {
        bridges.get(BRIDGE_TYPE_CALENDAR)?.notifyShown()
    }

    fun clearInterceptBack() {
        bridges.get(BRIDGE_TYPE_CALENDAR)?.clearInterceptBack()
    }
}
