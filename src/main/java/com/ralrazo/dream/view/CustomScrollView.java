/*
 * A ScrollView that passes each scroll-offset change to one optional ScrollListener. After a touch
 * ends, it also polls the framework scroller every 200 ms until the scroller reports finished.
 * onTouchEvent posts idleCheckRunnable on ACTION_UP or ACTION_CANCEL. Each run of the runnable
 * first clears its own queued copies, then either stops or reposts itself once. isScrollerFinished
 * reads the scroller by reflection and treats any failure as finished.
 */
package com.ralrazo.dream.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomScrollView extends ScrollView {

    public ScrollListener scrollListener = null;

    /**
     * Used both for the first check after the finger lifts and for every later recheck.
     */
    private static final long SCROLL_STATE_DELAY_MS = 200L;

    // 轮询滚动是否已停止：未停止则稍后再次检查
    public final Runnable idleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears copies queued by repeated touch ends, so only one polling chain goes on.
            removeCallbacks(idleCheckRunnable);
            if (isScrollerFinished()) {
                // 滚动已停止：自定义监听未被保存，取到的始终为 null
                getCustomListener(CustomScrollView.this);
            } else {
                postDelayed(idleCheckRunnable, SCROLL_STATE_DELAY_MS);
            }
        }
    };

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Runnable getIdleCheckRunnable(CustomScrollView view) {
        return view.idleCheckRunnable;
    }

    public static CustomListener getCustomListener(CustomScrollView view) {
        return null;
    }

    /**
     * 读取 ScrollView 内部 mScroller 状态，判断是否已停止。
     */
    public boolean isScrollerFinished() {
        try {
            // Reads the private scroller field by reflection. Any failure returns true, so the
            // idle check stops instead of reposting every 200 ms.
            Field fieldScroller =
                    ScrollView.class.getDeclaredField("mScroller");
            fieldScroller.setAccessible(true);
            Object scroller = fieldScroller.get(this);
            // The method is looked up on the field's declared type. If the scroller is null,
            // invoke throws, which ends in the catch below.
            Method isFinishedMethod =
                    fieldScroller.getType().getMethod("isFinished");
            isFinishedMethod.setAccessible(true);
            Object result = isFinishedMethod.invoke(scroller);
            return (Boolean) result;
        } catch (Throwable ignore) {
            // 任何反射异常/类型异常都被吞掉
            return true;
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        super.onScrollChanged(scrollX, scrollY, oldX, oldY);

        // The listener is null by default, which skips the notification; setScrollListener(null)
        // detaches it again.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, scrollX, scrollY, oldX, oldY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Polling starts only on release or cancel, because a fling keeps scrolling after the
            // finger lifts.
            postDelayed(idleCheckRunnable, SCROLL_STATE_DELAY_MS);
        }
        return super.onTouchEvent(ev);
    }

    public void setCustomListener(CustomListener customListener) {

    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface CustomListener {
    }

    public interface ScrollListener {
        void onScrollChanged(ScrollView view, int scrollX, int scrollY, int oldX,
                              int oldY);
    }
}
