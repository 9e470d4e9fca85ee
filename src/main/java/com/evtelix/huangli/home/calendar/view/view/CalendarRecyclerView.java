/*
 * A RecyclerView that hands touch input to an attached footer once the list can scroll no further
 * down and the footer's top sits at 0 within its parent. Every scroll rechecks that condition, and
 * the toggle listener hears about it only when it changes. While the condition holds, touches go
 * to the footer, interception is refused and the list's own touch handling is skipped. The footer
 * and listener are set from outside; without a footer the list acts as a plain RecyclerView.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class CalendarRecyclerView extends RecyclerView {
    private FrameLayout infoFlowFooter;
    private OnToggleListener toggleListener;
    /**
     * Last state reported to the listener; it starts false, so the first true result fires the
     * callback.
     */
    private boolean uiCurrent;

    public interface OnToggleListener {
        void onFooterToggled(boolean z);
    }

    public final FrameLayout getMInfoFlowFooter() {
        return this.infoFlowFooter;
    }

    public final void setMInfoFlowFooter(FrameLayout footer) {
        this.infoFlowFooter = footer;
    }

    public final OnToggleListener getMOnToggleListener() {
        return this.toggleListener;
    }

    public final void setMOnToggleListener(OnToggleListener listener) {
        this.toggleListener = listener;
    }

    public CalendarRecyclerView(Context context) {
        this(context, null, 0);
    }

    public CalendarRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CalendarRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll event recomputes the footer condition; touch events do not update
                // the reported state.
                updateFooterState(isFooterAtBottom());
            }
        });
    }

    // Notifies the listener only when the footer state changes
    private final void updateFooterState(boolean ui) {
        if (this.uiCurrent != ui) {
            this.uiCurrent = ui;
            OnToggleListener onToggleListener = this.toggleListener;
            if (onToggleListener != null) {
                onToggleListener.onFooterToggled(ui);
            }
        }
    }

    // True when the footer fills the view from the top and the list can't scroll further down
    private final boolean isFooterAtBottom() {
        FrameLayout frameLayout = this.infoFlowFooter;
        // getBottom() > 0 requires the footer to have been laid out with some height, and
        // canScrollVertically(1) being false means the list is already at its end.
        if (frameLayout == null || frameLayout == null || frameLayout.getTop() != 0 || this.infoFlowFooter.getBottom() <= 0 || canScrollVertically(1)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isFooterAtBottom()) {
            FrameLayout frameLayout = this.infoFlowFooter;
            if (frameLayout != null) {
                // The footer's own result is returned, so the RecyclerView's scrolling never sees
                // these events.
                return frameLayout.dispatchTouchEvent(event);
            }
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isFooterAtBottom()) {
            // Refusing interception keeps child views receiving the gesture instead of the list
            // taking it for a scroll.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isFooterAtBottom()) {
            FrameLayout frameLayout = this.infoFlowFooter;
            if (frameLayout != null) {
                // Events are forwarded to the footer while this list reports them as unhandled.
                frameLayout.dispatchTouchEvent(event);
            }
            return false;
        }
        return super.onTouchEvent(event);
    }
}
