/*
 * Tracks the pull distance in indicator.currentPos and moves header and content together through
 * moveTo. moveTo is called by both finger moves in dispatchTouchEvent and the ValueAnimator frames
 * in animateTo. Status goes INIT, PREPARE on first movement, LOADING when a refresh starts,
 * COMPLETE after refreshComplete, and back to INIT once the content is at rest and untouched. Each
 * status change and each position change is reported to every registered PtrUIHandler. Pulling
 * does nothing until both a header has been set and a content child exists.
 */
package com.sdk.adsdk.infoflow.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container: its content is the child given in the layout, its header the view set with
 * setHeaderView, kept above the content. Pulling the content down (when the PtrHandler allows it) shows the
 * header; released beyond the header's height it starts a refresh, which refreshComplete ends. The UI handlers
 * follow each step.
 */
public class PtrFrameLayout extends FrameLayout {
    /**
     * The normal cycle is INIT, PREPARE, LOADING, COMPLETE, then INIT again; PREPARE can also
     * return straight to INIT when a pull is released short.
     */
    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /** A pull moves the content by the finger's distance divided by this. */
    private static final float RESISTANCE = 1.7f;
    /**
     * Duration in milliseconds of every animateTo slide.
     */
    private static final int SCROLL_DURATION = 200;

    /** Set: the refresh starts as soon as the pull passes the refresh offset, before release. */
    public boolean pullToRefresh;

    private byte status = PTR_STATUS_INIT;
    private View headerView;
    private View contentView;
    private PtrHandler ptrHandler;
    /**
     * Every notification loops over a copy, so a callback that calls addUIHandler does not disturb
     * the loop.
     */
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final PtrIndicator indicator = new PtrIndicator();
    private boolean keepHeaderWhenRefresh;
    /**
     * Delay in milliseconds before the header slides away after refreshComplete; 0 when never set.
     */
    private long resultStandstillTime;
    /**
     * Measured header height, which is also the refresh threshold; 0 without a header, and a 0
     * threshold never starts a refresh.
     */
    private int headerHeight;
    private float lastY;
    /**
     * True from ACTION_DOWN to ACTION_UP or ACTION_CANCEL; tryReset waits for it to be false.
     */
    private boolean underTouch;
    private boolean dragging;
    private ValueAnimator animator;
    /**
     * Kept as one instance so removeCallbacks can find and drop a pending scroll-back.
     */
    private final Runnable scrollBackAfterComplete = () -> animateTo(0);

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContentView();
    }

    private void findContentView() {
        // Takes the first child that is not the header and stops once one is found, so a later
        // call keeps the existing content.
        for (int i = 0; contentView == null && i < getChildCount(); i++) {
            if (getChildAt(i) != headerView) {
                contentView = getChildAt(i);
            }
        }
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            if (header.getLayoutParams() == null) {
                // A header without layout params spans the width and wraps its height.
                header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            addView(header);
        }
        findContentView();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void addUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void setResultStandstillTime(long millis) {
        resultStandstillTime = millis;
    }

    public int getOffsetToRefresh() {
        return headerHeight;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        headerHeight = headerView != null ? headerView.getMeasuredHeight() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        // Adding currentPos keeps the pulled offset across relayouts: with pos 120 and header
        // height 150 the header spans -30 to 120 and the content starts at 120.
        int y = getPaddingTop() + indicator.currentPos;
        if (headerView != null) {
            headerView.layout(x, y - headerHeight, x + headerView.getMeasuredWidth(), y);
        }
        if (contentView != null) {
            contentView.layout(x, y, x + contentView.getMeasuredWidth(), y + contentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Disabled, or missing content or header: the gesture goes to the children untouched.
        if (!isEnabled() || contentView == null || headerView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                underTouch = true;
                dragging = false;
                // DOWN is forwarded to the children but always consumed, so this layout keeps
                // receiving the rest of the gesture.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = e.getY() - lastY;
                lastY = e.getY();
                int pos = indicator.currentPos;
                // While loading or showing the result, moves go to the children and the header
                // does not follow the finger.
                if (status == PTR_STATUS_LOADING || status == PTR_STATUS_COMPLETE) {
                    return super.dispatchTouchEvent(e);
                }
                // Down moves pull when the header is already out or the PtrHandler agrees; up
                // moves only act while pos > 0, pushing the header back.
                boolean pull = dy > 0 ? (pos > 0 || canPull()) : pos > 0;
                if (!pull) {
                    return super.dispatchTouchEvent(e);
                }
                if (!dragging) {
                    // The children stop following this gesture once the pull takes it.
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // The finger distance is divided by RESISTANCE: a 34 px move shifts the content by
                // round(20.0) = 20 px.
                moveTo(pos + Math.round(dy / RESISTANCE));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                // A release with no drag but a visible header, for example after touching it
                // mid-slide, still settles it through onRelease.
                if (indicator.currentPos > 0) {
                    onRelease();
                } else {
                    tryReset();
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private boolean canPull() {
        return ptrHandler != null && ptrHandler.checkCanDoRefresh(this, contentView, headerView);
    }

    private void onRelease() {
        // A refresh starts only from PREPARE and at or past a nonzero threshold. With a 150 px
        // header, releasing at 160 refreshes, and releasing at 140 slides back to 0.
        if (status == PTR_STATUS_PREPARE && indicator.currentPos >= getOffsetToRefresh() && getOffsetToRefresh() > 0) {
            startRefresh();
        }
        // Also covers a refresh already started during the pull: LOADING with
        // keepHeaderWhenRefresh parks the header at its own height, otherwise everything slides to
        // 0.
        animateTo(status == PTR_STATUS_LOADING && keepHeaderWhenRefresh ? headerHeight : 0);
    }

    private void startRefresh() {
        // Status changes before callbacks, so isRefreshing is already true inside them.
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Ends a running refresh: the header shows the result for the standstill time, then slides away.
     */
    public void refreshComplete() {
        // Only a running refresh can end, so a second call does nothing.
        if (status != PTR_STATUS_LOADING) {
            return;
        }
        status = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIRefreshComplete(this);
        }
        // With the header already hidden, the reset happens now instead of waiting for the
        // standstill delay.
        if (indicator.currentPos == 0) {
            tryReset();
        } else {
            // Any scroll-back still pending is dropped before the new one is posted.
            removeCallbacks(scrollBackAfterComplete);
            postDelayed(scrollBackAfterComplete, resultStandstillTime);
        }
    }

    private void moveTo(int target) {
        // Clamped at 0, so the content never moves above its resting place.
        int pos = Math.max(0, target);
        if (pos == indicator.currentPos) {
            return;
        }
        // Views are shifted by the difference rather than relaid out; onLayout reads the same
        // currentPos, so both agree.
        int delta = pos - indicator.currentPos;
        indicator.setCurrentPos(pos);
        if (headerView != null) {
            headerView.offsetTopAndBottom(delta);
        }
        if (contentView != null) {
            contentView.offsetTopAndBottom(delta);
        }
        invalidate();
        // Leaving 0 from INIT is what enters PREPARE.
        if (status == PTR_STATUS_INIT && pos > 0) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
                handler.onUIRefreshPrepare(this);
            }
        }
        for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
            handler.onUIPositionChange(this, underTouch, status, indicator);
        }
        // In pullToRefresh mode the refresh starts mid-pull, once the finger carries the content
        // to the threshold.
        if (pullToRefresh && underTouch && status == PTR_STATUS_PREPARE && getOffsetToRefresh() > 0
                && pos >= getOffsetToRefresh()) {
            startRefresh();
        }
        if (pos == 0) {
            tryReset();
        }
    }

    private void tryReset() {
        // LOADING never resets here; only PREPARE or COMPLETE, at rest and untouched, return to
        // INIT.
        if (indicator.currentPos == 0 && !underTouch
                && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            status = PTR_STATUS_INIT;
            for (PtrUIHandler handler : new ArrayList<>(uiHandlers)) {
                handler.onUIReset(this);
            }
        }
    }

    private void animateTo(int target) {
        // A running slide is cancelled so two animators never drive moveTo at once.
        if (animator != null) {
            animator.cancel();
        }
        // No animation means no moveTo call, so the reset has to be tried here.
        if (indicator.currentPos == target) {
            tryReset();
            return;
        }
        animator = ValueAnimator.ofInt(indicator.currentPos, target);
        animator.setDuration(SCROLL_DURATION);
        // Each frame goes through moveTo, so status changes and UI callbacks happen just as for a
        // drag.
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending scroll-back and a running slide once the view leaves the window.
        removeCallbacks(scrollBackAfterComplete);
        if (animator != null) {
            animator.cancel();
        }
    }
}
