/*
 * Holds at most one CircleIndicator as its only child and forwards pager scroll and selection
 * events to it. setNavigator swaps the hosted indicator: it ends the old one with onScrollEnd,
 * adds the new one at full size and starts it with onScrollStart. The dispatch methods do nothing
 * until a navigator is set.
 */
package com.ralrazo.home.calendar.view.view.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ui.banner.CircleIndicator;

public class MagicIndicator extends FrameLayout {
    public CircleIndicator navigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dispatchPageScrolled(final int position, final float positionOffset) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset);
        }
    }

    public void dispatchPageSelected(final int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public CircleIndicator getNavigator() {
        return navigator;
    }

    /**
     * Returning early for the same instance stops the indicator from being removed, re-added and
     * restarted. Passing null ends and removes the current indicator and leaves the layout empty.
     */
    public void setNavigator(CircleIndicator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.onScrollEnd();
        }
        this.navigator = navigator;

        removeAllViews();

        if (navigator != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(navigator, layoutParams);
            navigator.onScrollStart();
        }

    }
}
