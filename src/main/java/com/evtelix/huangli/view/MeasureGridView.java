/*
 * A GridView that always measures its height to fit all of its rows rather than scrolling, which
 * suits placing it inside another scrolling container.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MeasureGridView extends GridView{
    public MeasureGridView(Context context) {
        super(context);
    }

    public MeasureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size inside MeasureSpec's 30 size bits, so the mode bits
        // stay intact; with AT_MOST, the grid takes the full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        try {
            super.onMeasure(widthMeasureSpec, expandSpec);
        } catch (Exception | Error e) {
            e.printStackTrace();
            throw e;
        }
    }
}
