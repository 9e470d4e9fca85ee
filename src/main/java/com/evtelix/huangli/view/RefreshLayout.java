/*
 * Pull-to-refresh container around a single content child, with optional header and footer
 * indicator views added later through setHeader and setFooter. dispatchTouchEvent lets the normal
 * dispatch run first, then trackPointer records the finger movement, and shouldIntercept decides
 * whether the following moves are taken from the child. While intercepting, onTouchEvent moves the
 * content with damping and reports progress, the start of a pull and trigger crossings to the
 * indicator. On release, checkTrigger stores which side fired in pendingState; animateToLoading
 * then calls the listener after 200 ms, and a later settle or animateBack slides back and sends
 * onComplete. In FOLLOW mode the whole layout scrolls to reveal indicators placed outside its
 * bounds; in OVERLAP mode only the content child is relaid over indicators placed inside.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

public class RefreshLayout extends ViewGroup {

    private View footerView;

    private View contentView;

    private View headerView;

    /**
     * Movement since the previous move event, used for direction and damping; totalDeltaX and
     * totalDeltaY sum movement since ACTION_DOWN.
     */
    private float deltaX;

    private float deltaY;

    private ScrollHelper scroller;

    private float totalDeltaX;

    private float totalDeltaY;

    private float lastX;

    private float lastY;

    private boolean intercepting;

    /**
     * 0 means nothing pending, 1 a header refresh, 2 a footer load; set by checkTrigger, read by
     * dispatchRefresh and cleared by completePending.
     */
    private int pendingState = 0;

    private RefreshMode mode = RefreshMode.FOLLOW;

    private RefreshIndicator header;

    private RefreshIndicator footer;

    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private boolean touching;

    /**
     * These two flags record whether the last trigger notification came on a downward or an upward
     * move. Each notification sets one and clears the other, and ACTION_DOWN clears both, so
     * crossing a trigger height is reported once, not on every move.
     */
    private boolean footerNotified;

    private boolean headerNotified;

    private boolean pullStarted;

    /**
     * The trigger, hold and max heights are refreshed from the indicators in onMeasure; the 600
     * defaults apply until then.
     */
    private int headerTriggerHeight;

    private int footerTriggerHeight;

    private int headerHoldHeight;

    private int footerHoldHeight;

    private int headerMaxHeight = 600;

    private int footerMaxHeight = 600;

    private RefreshListener refreshListener;

    public RefreshLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Returns the first pointer index other than pointerIndex, or 0 when only one pointer is down.
     */
    private int findOtherPointer(MotionEvent ev, int pointerIndex) {
        for (int i = 0; i < MotionEventCompat.getPointerCount(ev); i++) {
            if (i != pointerIndex) {
                return i;
            }
        }
        return 0;
    }

    private void initView(Context context, AttributeSet attrs) {
        scroller = new ScrollHelper(context);
    }

    /**
     * Keeps lastX and lastY on the active finger, so each delta is measured against the same
     * pointer's previous position.
     */
    private void trackPointer(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int index = MotionEventCompat.getActionIndex(event);
        int pointerIndex;
        float x;
        float y;
        float dx;
        float dy;
        if (index == -1) {
            return;
        }
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                pointerIndex = MotionEventCompat.getActionIndex(event);
                x = MotionEventCompat.getX(event, pointerIndex);
                y = MotionEventCompat.getY(event, pointerIndex);
                // If lastY was 100 and this move is at 130, deltaY becomes 30 and totalDeltaY
                // grows by 30.
                dx = x - lastX;
                dy = y - lastY;
                this.deltaX = dx;
                this.deltaY = dy;
                totalDeltaX += dx;
                totalDeltaY += dy;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = MotionEventCompat.getPointerId(event, index);
                // When the active finger lifts, tracking moves to another finger and the last
                // position is reset to it, so the next delta does not jump by the distance between
                // the fingers.
                if (pointerId == activePointerId) {
                    pointerIndex = findOtherPointer(event, index);
                    x = MotionEventCompat.getX(event, pointerIndex);
                    y = MotionEventCompat.getY(event, pointerIndex);
                    lastX = x;
                    lastY = y;
                    activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int downId = MotionEventCompat.getPointerId(event, index);
                // A newly pressed finger becomes the active one, with its position as the new
                // reference.
                if (downId != activePointerId) {
                    lastX = MotionEventCompat.getX(event, index);
                    lastY = MotionEventCompat.getY(event, index);
                    activePointerId = downId;
                    break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, index);
                // Totals restart on each new gesture, so totalDeltaY measures the drag since the
                // first finger touched.
                totalDeltaX = totalDeltaY = 0;
                deltaX = deltaY = 0.f;
                lastX = MotionEventCompat.getX(event, index);
                lastY = MotionEventCompat.getY(event, index);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
    }

    private boolean canScrollUp() {
        // True when the content cannot scroll any further toward its top, meaning a downward pull
        // may reveal the header.
        return !ViewCompat.canScrollVertically(contentView, -1);
    }

    private boolean canScrollDown() {
        // True when the content cannot scroll any further toward its bottom, meaning an upward
        // pull may reveal the footer.
        return !ViewCompat.canScrollVertically(contentView, 1);
    }

    /**
     * Damps the finger movement by how much pull distance remains. In FOLLOW mode, with
     * headerMaxHeight 600, scrollY -300 and deltaY 40, distance is 300 and the offset is
     * 300/600*40/2 = 10. At scrollY 0 the content moves half as far as the finger, and it stops
     * gaining near the max height.
     */
    private void moveContent() {
        float maxHeight;
        float distance;
        switch (mode) {
            case OVERLAP:
                if (deltaY > 0) {
                    distance = headerMaxHeight - contentView.getTop();
                    maxHeight = headerMaxHeight;
                } else {
                    // Distance grows as the content bottom rises above the layout bottom,
                    // mirroring the header formula.
                    distance = footerMaxHeight - getHeight() + contentView.getBottom();
                    maxHeight = footerMaxHeight;
                }

                float offset = distance / maxHeight * deltaY / 2;

                int top = (int) (contentView.getTop() + offset);
                int height = contentView.getMeasuredHeight();
                contentView.layout(contentView.getLeft(), top, contentView.getRight(), top + height);
                break;
            case FOLLOW:

                if (deltaY > 0) {
                    distance = headerMaxHeight + getScrollY();
                    maxHeight = headerMaxHeight;
                } else {
                    distance = footerMaxHeight - getScrollY();
                    maxHeight = footerMaxHeight;
                }

                offset = distance / maxHeight * deltaY / 2;
                // Negated because a downward pull should produce a negative scrollY, which brings
                // the header laid out above the top into view.
                scrollBy(0, (int) -offset);
                break;
            default:
        }
    }

    private void onRelease() {
        // Without a listener a pull never enters the loading state and always springs back.
        if (refreshListener == null || !checkTrigger()) {
            animateBack();
        } else {
            animateToLoading();
        }
    }

    private boolean isFooterShown() {
        switch (mode) {
            case OVERLAP:
                return contentView.getTop() < 0;
            case FOLLOW:
                return getScrollY() > 0;
            default:
                return false;
        }
    }

    private boolean isFooterTriggered() {
        switch (mode) {
            case OVERLAP:
                // The gap between the content's bottom and the layout's bottom is how far the
                // footer has been pulled.
                return getHeight() - contentView.getBottom() > footerTriggerHeight;
            case FOLLOW:
                return getScrollY() > footerTriggerHeight;
            default:
                return false;
        }
    }

    private boolean isHeaderShown() {
        switch (mode) {
            case OVERLAP:
                return contentView.getTop() > 0;
            case FOLLOW:
                return getScrollY() < 0;
            default:
                return false;
        }
    }

    private boolean isHeaderTriggered() {
        switch (mode) {
            case OVERLAP:
                return contentView.getTop() > headerTriggerHeight;
            case FOLLOW:
                return -getScrollY() > headerTriggerHeight;
            default:
                return false;
        }
    }

    private void updateNotifyState() {
        // No movement means no direction, so nothing can change.
        if (deltaY == 0) {
            return;
        }

        boolean up = deltaY < 0;

        if (isHeaderShown()) {
            if (up) {
                if (!isHeaderTriggered() && !headerNotified) {
                    headerNotified = true;
                    footerNotified = false;
                    if (header != null) {
                        header.onTriggerChanged(false);
                    }
                }
            } else {
                if (isHeaderTriggered() && !footerNotified) {
                    footerNotified = true;
                    headerNotified = false;
                    if (header != null) {
                        header.onTriggerChanged(true);
                    }
                }
            }
        } else {
            if (up) {
                if (isFooterTriggered() && !headerNotified) {
                    headerNotified = true;
                    footerNotified = false;
                    if (footer != null) {
                        footer.onTriggerChanged(true);
                    }
                }
            } else {
                if (!isFooterTriggered() && !footerNotified) {
                    footerNotified = true;
                    headerNotified = false;
                    if (footer != null) {
                        footer.onTriggerChanged(false);
                    }
                }
            }
        }
    }

    /**
     * Offsets are signed: header progress is positive and footer progress negative, in both modes.
     */
    private void notifyProgress() {
        switch (mode) {
            case OVERLAP:
                int top = contentView.getTop();
                if (top > 0 && header != null) {
                    header.onPullProgress(top);
                }

                if (top < 0 && footer != null) {
                    footer.onPullProgress(top);
                }
                break;
            case FOLLOW:
                int pullOffset = -getScrollY();
                if (pullOffset > 0 && header != null) {
                    header.onPullProgress(pullOffset);
                }

                if (pullOffset < 0 && footer != null) {
                    footer.onPullProgress(pullOffset);
                }
                break;
            default:
        }
    }

    private boolean checkTrigger() {
        // The header is checked first. When it fires, the indicator is told of the release and
        // true leads onRelease into the loading animation.
        if (isHeaderTriggered()) {
            pendingState = 1;
            if (header != null) {
                header.onRelease();
            }
            return true;
        }

        if (isFooterTriggered()) {
            pendingState = 2;
            if (footer != null) {
                footer.onRelease();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after animateBack's delay, so onComplete arrives only once the content has returned to
     * rest.
     */
    private void completePending() {
        if (pendingState != 0) {
            if (pendingState == 1) {
                if (header != null) {
                    header.onComplete();
                }
            }

            if (pendingState == 2) {
                if (footer != null) {
                    footer.onComplete();
                }
            }

            pendingState = 0;
        }
    }

    private void notifyStart() {
        // Fires at most once per gesture, since pullStarted is cleared on ACTION_DOWN.
        if (!pullStarted) {
            if (isHeaderShown()) {
                if (header != null) {
                    header.onStartPull();
                }
                pullStarted = true;
            } else if (isFooterShown()) {
                if (footer != null) {
                    footer.onStartPull();
                }
                pullStarted = true;
            }
        }
    }

    private void dispatchRefresh() {
        if (refreshListener != null) {
            if (pendingState == 1) {
                refreshListener.onRefresh();
            } else if (pendingState == 2) {
                refreshListener.onLoadMore();
            }
        }
    }

    /**
     * The duration scales with the distance still shown, 400 * offset / content height, with a
     * floor of 250 ms. An offset of 300 on a 1200 px content gives 100 ms, raised to 250; an
     * offset of 900 gives 300 ms.
     */
    private void animateBack() {
        int duration = 250;

        if (mode == RefreshMode.OVERLAP) {
            if (contentView.getTop() == 0) {
                return;
            }

            if (contentView.getMeasuredHeight() > 0) {
                duration = 400 * Math.abs(contentView.getTop()) / contentView.getMeasuredHeight();
            } else {
                duration = 250;
            }
            duration = duration < 250 ? 250 : duration;

            // The content is relaid at 0 right away and the animation starts from the old top
            // relative to that spot, so it slides back visually; fill-after keeps the end state.
            TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(), 0);
            animation.setDuration(duration);
            animation.setFillAfter(true);
            contentView.startAnimation(animation);
            contentView.layout(contentView.getLeft(), 0, contentView.getLeft() + contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        } else if (mode == RefreshMode.FOLLOW) {
            if (contentView.getMeasuredHeight() > 0) {
                duration = 400 * Math.abs(getScrollY()) / contentView.getMeasuredHeight();
            } else {
                duration = 250;
            }

            duration = duration < 250 ? 250 : duration;

            // Scrolls from the current scrollY back to 0, stepped frame by frame in computeScroll.
            scroller.startScroll(0, getScrollY(), 0, -getScrollY(), duration);
            invalidate();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                completePending();
            }
        }, duration);
    }

    /**
     * Moves the content to the hold height instead of all the way back. In FOLLOW mode with
     * scrollY -300 and headerHoldHeight 150, the scroll delta is 300 - 150 = 150, ending at -150.
     */
    private void animateToLoading() {
        if (mode == RefreshMode.OVERLAP) {
            int top;
            int left;
            if (isHeaderShown()) {
                top = contentView.getTop() - headerHoldHeight;
                left = contentView.getLeft();
            } else {
                top = contentView.getTop() + footerHoldHeight;
                left = contentView.getLeft();
            }

            TranslateAnimation animation = new TranslateAnimation(0, 0, top, 0);
            animation.setDuration(200);
            animation.setFillAfter(true);
            contentView.startAnimation(animation);
            // The arguments are evaluated before layout runs, so isHeaderShown still sees the
            // pre-move top here.
            contentView.layout(left, isHeaderShown() ? headerHoldHeight : -footerHoldHeight, contentView.getMeasuredWidth() + left, contentView.getMeasuredHeight() + (isHeaderShown() ? headerHoldHeight : -footerHoldHeight));

        } else if (mode == RefreshMode.FOLLOW) {
            if (isHeaderShown()) {
                scroller.startScroll(0, getScrollY(), 0, -getScrollY() - headerHoldHeight, 200);
            } else {
                scroller.startScroll(0, getScrollY(), 0, -getScrollY() + footerHoldHeight, 200);
            }
            invalidate();
        }

        // The 200 ms delay matches the animation. pendingState stays set until a later animateBack
        // clears it through completePending.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchRefresh();
            }
        }, 200);
    }

    /**
     * Mostly horizontal moves and drags under 10 px in total never intercept. Pulling the header
     * needs an indicator, content that cannot scroll toward its top, and a downward move or a
     * header already shown by more than 20 px; the footer check mirrors this.
     */
    private boolean shouldIntercept() {
        boolean hDrag = Math.abs(deltaX) > Math.abs(deltaY);
        if (contentView == null || hDrag || Math.abs(totalDeltaY) < 10) {
            return false;
        }

        boolean canUp = canScrollUp();
        boolean canDown = canScrollDown();

        switch (mode) {
            case OVERLAP:
                if (header != null && canUp && (deltaY > 0 || contentView.getTop() > 20)) {
                    return true;
                }

                if (footer != null && canDown && (deltaY < 0 || contentView.getBottom() < -20)) {
                    return true;
                }
                break;
            case FOLLOW:
                if (header != null && canUp && (deltaY > 0 || getScrollY() < -20)) {
                    return true;
                }

                if (footer != null && canDown && (deltaY < 0 || getScrollY() > 20)) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Meant to be called once loading has finished; it only acts when no finger is down and an
     * indicator is still showing, and it posts animateBack so the return runs outside the current
     * call.
     */
    public void settle() {
        if (!touching && (isHeaderShown() || isFooterShown())) {
            post(new Runnable() {
                @Override
                public void run() {
                    animateBack();
                }
            });
        }
    }

    @Override
    public void computeScroll() {
        // Each time advance returns true the layout jumps to the scroller's current y, and
        // invalidate schedules another frame so this repeats.
        if (scroller.advance()) {
            int y = scroller.getCurrentY();
            scrollTo(0, y);
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Normal dispatch runs first, so the interception decision made on one move takes
            // effect from the next event onward.
            boolean handled = super.dispatchTouchEvent(event);
            trackPointer(event);
            // The unmasked action is compared, so secondary-pointer events fall through;
            // trackPointer handles those.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    intercepting = false;
                    footerNotified = false;
                    headerNotified = false;
                    pullStarted = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touching = false;
                    intercepting = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    touching = true;
                    intercepting = shouldIntercept();
                    break;
            }

            return handled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public RefreshIndicator getFooter() {
        return footer;
    }

    public View getFooterView() {
        return footerView;
    }

    public RefreshIndicator getHeader() {
        return header;
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    protected void onFinishInflate() {
        // Only the content child may be declared; indicator views are added later by setHeader and
        // setFooter.
        if (getChildCount() > 1) {
            throw new RuntimeException("RefreshLayout can host only one child");
        }

        int left = getPaddingLeft();
        int right = getPaddingBottom();
        ViewCompat.setPaddingRelative(this, left, 0, right, 0);

        contentView = getChildAt(0);
        if (contentView == null) return;

        left = contentView.getPaddingLeft();
        right = contentView.getPaddingBottom();
        ViewCompat.setPaddingRelative(contentView, left, 0, right, 0);
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The decision is made in dispatchTouchEvent; this just reports it.
        return intercepting;
    }

    /**
     * In OVERLAP mode the indicators sit inside the bounds at top and bottom, under the content
     * brought to the front. In other modes they sit just outside the bounds, where scrolling
     * reveals them. The content is always placed back at the origin.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView == null) return;

        int width = (right - left);
        int height = (bottom - top);
        if (header != null && headerView != null) {
            switch (mode) {
                case OVERLAP:
                    headerView.layout(0, 0, width, 0 + headerView.getMeasuredHeight());
                    break;
                default:
                    headerView.layout(0, 0 - headerView.getMeasuredHeight(), width, 0);
                    break;
            }
        }

        if (footer != null && footerView != null) {
            switch (mode) {
                case OVERLAP:
                    footerView.layout(0, height - footerView.getMeasuredHeight(), width, height);
                    break;
                default:
                    footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
                    break;
            }
        }

        contentView.layout(0, 0, 0 + contentView.getMeasuredWidth(), 0 + contentView.getMeasuredHeight());
    }

    /**
     * When an indicator returns 0 or less, the max falls back to 600, the trigger to the measured
     * indicator view height, and the hold to the trigger. A 120 px header view with all zeros gets
     * trigger and hold 120 and max 600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (header != null && headerView != null) {
            headerMaxHeight = header.getMaxHeight();
            headerMaxHeight = headerMaxHeight > 0 ? headerMaxHeight : 600;

            headerTriggerHeight = header.getTriggerHeight();
            headerTriggerHeight = headerTriggerHeight > 0 ? headerTriggerHeight : headerView.getMeasuredHeight();

            headerHoldHeight = header.getHoldHeight();
            headerHoldHeight = headerHoldHeight > 0 ? headerHoldHeight : headerTriggerHeight;
        }


        if (footer != null && footerView != null) {
            footerMaxHeight = footer.getMaxHeight();
            footerMaxHeight = footerMaxHeight > 0 ? footerMaxHeight : 600;

            footerTriggerHeight = footer.getTriggerHeight();
            footerTriggerHeight = footerTriggerHeight > 0 ? footerTriggerHeight : footerView.getMeasuredHeight();

            footerHoldHeight = footer.getHoldHeight();
            footerHoldHeight = footerHoldHeight > 0 ? footerHoldHeight : footerTriggerHeight;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed so this view keeps receiving the rest of the gesture; content
        // moves only while intercepting.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    moveContent();
                    notifyProgress();
                    notifyStart();
                    updateNotifyState();
                }

                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release is handled even with no pull; animateBack then returns early in OVERLAP
                // at top 0, or scrolls by 0 in FOLLOW.
                onRelease();
                return true;
        }
        return true;
    }

    public void setDrawType(RefreshMode type) {
        this.mode = type;
    }

    public void setFooter(@NonNull RefreshIndicator indicator) {
        // Only the first indicator is accepted. createView receives this layout, and the last
        // child afterwards is taken as the footer view, so the indicator has to add its view to
        // the container there.
        if (footer != null && footerView != null) {
            return;
        }

        indicator.createView(this);
        this.footerView = getChildAt(getChildCount() - 1);
        this.footerView.setVisibility(VISIBLE);
        footer = indicator;
        // Keeps the content above the indicators in drawing order, which OVERLAP mode relies on.
        contentView.bringToFront();
        requestLayout();
    }

    public void setHeader(@NonNull RefreshIndicator indicator) {
        if (header != null && headerView != null) {
            return;
        }

        indicator.createView(this);
        headerView = getChildAt(getChildCount() - 1);
        headerView.setVisibility(VISIBLE);
        this.header = indicator;
        contentView.bringToFront();
        requestLayout();
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public enum RefreshMode {
        OVERLAP,
        FOLLOW
    }

    public interface RefreshIndicator {
        /**
         * 创建view
         *
         * @param container view
         * @return View
         */
        View createView(ViewGroup container);

        /**
         * 处理拉动进度
         *
         * @param offset 偏移量
         */
        void onPullProgress(int offset);

        /**
         * 触发改变
         *
         * @param triggered 是否触发
         */
        void onTriggerChanged(boolean triggered);

        /**
         * 触发事件
         */
        void onRelease();

        /**
         * 完成事件
         */
        void onComplete();

        /**
         * 最大拉动高度
         *
         * @return int值        */
        int getMaxHeight();

        /**
         * 触发时的高度值
         *
         * @return int值 */
        int getTriggerHeight();

        /**
         * 刷新或加载时的高度
         *
         * @return int值   */
        int getHoldHeight();

        /**
         * 开始拉动
         */
        void onStartPull();
    }

    public interface RefreshListener {
        /**
         * 刷新
         */
        void onRefresh();
        /**
         * 加载更多
         */
        void onLoadMore();
    }
}
