/*
 * ViewPager that maps a requested page index to a position deep inside an InfinitePagerAdapter's
 * range, so paging can start far from position 0. setCurrentItem wraps the index by the adapter's
 * count and adds the offset from getOffsetAmount. The one-argument form always jumps without
 * animation.
 */
package com.ralrazo.home.calendar.view.view.carousel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.ralrazo.home.calendar.adapter.InfinitePagerAdapter;
import com.ralrazo.home.calendar.view.view.calendar.CustomViewPager;

public class RollPictureViewPager extends CustomViewPager {

    public RollPictureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
    }

    /**
     * The offset is 0 with no adapter, with an empty adapter, or with any adapter that is not an
     * InfinitePagerAdapter. For example, a real count of 5 gives 5 * 40000 = 200000.
     */
    public int getOffsetAmount() {
        PagerAdapter adapter = (PagerAdapter) getAdapter();
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                return 0;
            }
            if (adapter instanceof InfinitePagerAdapter) {
                InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) adapter;
                // start far from position 0 so the pager can be flicked backwards
                return infAdapter.getRealCount() * 40000;
            }
        }
        return 0;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = (PagerAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        int pagerAdapterCount = adapter.getCount();
        // With zero or one page the index passes through unchanged. Otherwise it wraps by
        // getCount: with a count of 10 and an offset of 200000, item 13 becomes 200000 + 3 =
        // 200003.
        if (pagerAdapterCount == 0 || pagerAdapterCount == 1) {
            super.setCurrentItem(item, smoothScroll);
        } else {
            super.setCurrentItem(getOffsetAmount() + (item % pagerAdapterCount), smoothScroll);
        }
    }

}
