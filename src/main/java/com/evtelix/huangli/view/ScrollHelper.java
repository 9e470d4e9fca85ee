package com.evtelix.huangli.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * RefreshLayout's settle animation: Android's Scroller, advanced one frame at a time from
 * computeScroll().
 */
class ScrollHelper extends Scroller {

    ScrollHelper(Context context) {
        super(context);
    }

    /** Moves to the current frame; false once the animation has ended. */
    boolean advance() {
        return computeScrollOffset();
    }

    int getCurrentY() {
        return getCurrY();
    }
}
