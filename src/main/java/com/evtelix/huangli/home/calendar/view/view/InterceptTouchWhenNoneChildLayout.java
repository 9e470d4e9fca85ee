/*
 * A LinearLayout whose onTouchEvent always returns true. Every touch event that reaches it,
 * including taps no child handles, is consumed here and not passed up to the parent.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class InterceptTouchWhenNoneChildLayout extends LinearLayout {

    public InterceptTouchWhenNoneChildLayout(Context context) {
        super(context);
    }

    public InterceptTouchWhenNoneChildLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchWhenNoneChildLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
