package com.ralrazo.home.fortune.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that, with the gesture fix on, leaves mostly horizontal drags to its
 * children (the fortune pages' ViewPager) instead of taking them as a scroll.
 */
public class DefNestedScrollView extends NestedScrollView {
    private boolean fixGesture;
    private float downX;
    private float downY;

    public DefNestedScrollView(Context context) {
        super(context);
    }

    public DefNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixGesture(boolean fixGesture) {
        this.fixGesture = fixGesture;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fixGesture) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
