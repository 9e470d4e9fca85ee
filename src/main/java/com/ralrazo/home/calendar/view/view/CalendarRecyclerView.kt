/*
 * Extends RecyclerView so that touches go to a footer FrameLayout while that footer is "pinned":
 * its top is at 0, its bottom is positive and the list cannot scroll any further down. A scroll
 * listener recomputes this state after every scroll and reports only changes to OnToggleListener.
 * The touch overrides check the state afresh on each event. Until mInfoFlowFooter is assigned, the
 * footer never counts as pinned and the view behaves as a plain RecyclerView.
 */
package com.ralrazo.home.calendar.view.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * 可显示底部浮动View的滑动View
 */
class CalendarRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    private var toggled = false
    var mInfoFlowFooter: FrameLayout? = null
    var mOnToggleListener: OnToggleListener? = null
    
    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateToggle(checkFooterPinned())
            }
        })
    }
    
    private fun checkFooterPinned(): Boolean {
        // For example, a footer with top 0 and bottom 800, with canScrollVertically(1) false at
        // the end of the list, gives true; if the footer's top is 10 or the list can still scroll,
        // it gives false.
        return ((mInfoFlowFooter != null && mInfoFlowFooter!!.top == 0) && (mInfoFlowFooter?.bottom ?: 0) > 0)
                && !canScrollVertically(1)
    }
    
    private fun updateToggle(value: Boolean) {
        // The listener fires only on transitions, so many scrolls in the same state produce a
        // single callback.
        if (toggled != value) {
            toggled = value
            if (mOnToggleListener != null) {
                mOnToggleListener!!.onToggle(value)
            }
        }
    }
    
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // While the footer is pinned, the event skips RecyclerView's own dispatch and goes
        // straight to the footer, so the footer's children get taps and the list gets none.
        if (checkFooterPinned()) {
            return if (mInfoFlowFooter != null) mInfoFlowFooter!!.dispatchTouchEvent(e) else super.dispatchTouchEvent(
                e
            )
        } else {
            return super.dispatchTouchEvent(e)
        }
    }
    
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // 底部悬浮控件显示时则不允许滚动RecyclerView
        return if (checkFooterPinned()) {
            false
        } else {
            super.onInterceptTouchEvent(e)
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The footer still receives the event here, but returning false tells the parent that the
        // list did not consume it.
        if (checkFooterPinned()) {
            if (mInfoFlowFooter != null) {
                mInfoFlowFooter!!.dispatchTouchEvent(e)
            }
            // 拦截事件防止RecyclerView能点击
            return false
        }
        return super.onTouchEvent(e)
    }
    
    interface OnToggleListener {
        fun onToggle(value: Boolean)
    }
}
