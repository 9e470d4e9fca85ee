/*
 * A ListView that measures its height to fit every item instead of scrolling, for use inside
 * another scrolling container. It also declines focus requests while reporting success.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class MeasureListView extends ListView{
    public MeasureListView(Context context) {
        super(context);
    }

    public MeasureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with MAX_VALUE >> 2 keeps the size within MeasureSpec's size bits and lets the
        // list grow to its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Returning true without calling super reports the request as handled but never moves
        // focus to the list.
        return true;
    }
}
