/*
 * A RecyclerView that passes touch gestures to a footer container once that footer sits at the
 * very top of the view and the list cannot scroll further down. On every scroll it rechecks that
 * same footer condition and reports changes through ToggleListener, only when the state flips.
 * Both touch routing and the toggle check read mInfoFlowFooter, so while it is null the check is
 * false and events flow through the normal RecyclerView path.
 */
package com.evtelix.huangli.home.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

class CalendarRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * 底部信息流容器，滚动至底部后由它接收滑动事件。
     */
    var mInfoFlowFooter: FrameLayout? = null

    /**
     * 展开/收起状态切换监听器。
     */
    var mOnToggleListener: ToggleListener? = null

    /**
     * Last reported state; it starts false, so the listener first fires when the footer reaches
     * the bottom.
     */
    private var expanded: Boolean = false

    init {
        addOnScrollListener(
            object : OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // 滚动时根据底部容器的位置同步展开状态
                    syncExpanded(this@CalendarRecyclerView, checkFooterAtBottom(this@CalendarRecyclerView))
                }
            }
        )
    }

    private fun setExpanded(isExpanded: Boolean) {
        // Only a change fires the listener, so many onScrolled calls while at the footer still
        // give one callback.
        if (expanded != isExpanded) {
            expanded = isExpanded
            mOnToggleListener?.onToggle(isExpanded)
        }
    }

    companion object {
        @JvmStatic
        internal fun syncExpanded(view: CalendarRecyclerView, expanded: Boolean) {
            view.setExpanded(expanded)
        }

        /**
         * 底部容器完全展示的判定：
         * - footer 的 top 等于 0
         * - footer 的 bottom 大于 0
         * - 无法继续向下滚动：canScrollVertically(1) == false
         * 三者全部满足时返回 true
         */
        @JvmStatic
        internal fun checkFooterAtBottom(recyclerView: CalendarRecyclerView): Boolean {
            // Without a footer there is nothing to hand events to, so the check is false.
            val footer = recyclerView.mInfoFlowFooter ?: return false
            return (
                footer.top == 0 &&
                    footer.bottom > 0 &&
                    !recyclerView.canScrollVertically(1)
            )
        }
    }

    /**
     * 底部容器是否已完全展示。
     *
     * @return true 则将手势事件交给 [mInfoFlowFooter]，否则正常分派事件
     */
    private val isFooterAtBottom: Boolean
        get() = checkFooterAtBottom(this)

    override fun dispatchTouchEvent(e: MotionEvent?): Boolean =
        when {
            isFooterAtBottom -> {
                // The footer's own return value becomes the result, so its children decide whether
                // the gesture is consumed; the fallback applies only if the property reads null at
                // this point.
                mInfoFlowFooter?.dispatchTouchEvent(e) ?: super.dispatchTouchEvent(e)
            }
            else -> {
                super.dispatchTouchEvent(e)
            }
        }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean =
        when {
            // Never intercepting here leaves the gesture to child views while the footer is fully
            // shown.
            isFooterAtBottom -> false
            else -> super.onInterceptTouchEvent(e)
        }

    override fun onTouchEvent(e: MotionEvent?): Boolean =
        when {
            isFooterAtBottom -> {
                // The event is forwarded, but false is returned whatever the footer did with it.
                mInfoFlowFooter?.dispatchTouchEvent(e)
                false
            }
            else -> {
                super.onTouchEvent(e)
            }
        }

    /**
     * 展开/收起状态切换监听接口。
     */
    interface ToggleListener {
        fun onToggle(expanded: Boolean)
    }
}
