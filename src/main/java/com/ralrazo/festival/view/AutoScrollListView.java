/*
 * A ListView that scrolls to a requested row on its next layout, unless that row already sits
 * inside the shown range.
 */
package com.ralrazo.festival.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AutoScrollListView extends ListView {

    /**
     *  所要跳转的位置
     */
    public int pendingPosition = -1;


    public AutoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        int position = pendingPosition;
        if (position == -1) {
            return;
        }
        // Cleared first so each request is applied only once. With rows 10 to 20 on screen,
        // position 10 still scrolls because the first row may be cut off, while position 15 does
        // not.
        pendingPosition = -1;
        //当前listview展示的范围
        int firstVisiblePosition = getFirstVisiblePosition() + 1;
        int lastVisiblePosition = getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            return;
        }
        // The row lands a third of the way down, for example 297 px on a 900 px tall list.
        setSelectionFromTop(position, (int) (getHeight()*0.33f));
        super.layoutChildren();
    }
}
