/*
 * LinearLayout that consumes every touch event reaching its own onTouchEvent, so touches that no
 * child handles stop here and go no further.
 */
package com.ralrazo.home.calendar.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class InterceptTouchWhenNoneChildLayout extends LinearLayout {

    public InterceptTouchWhenNoneChildLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
