/*
 * A LinearLayout whose onTouchEvent always returns true. Any touch that no child takes ends here,
 * so it is not passed on to the onTouchEvent of parent views.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 重写onTouchEvent ，消费掉所有传到本布局的触摸事件
 */
public class InterceptWhenTouchInNullChildViewLayout extends LinearLayout {
    public InterceptWhenTouchInNullChildViewLayout(Context context) {
        super(context);
    }

    public InterceptWhenTouchInNullChildViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptWhenTouchInNullChildViewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
