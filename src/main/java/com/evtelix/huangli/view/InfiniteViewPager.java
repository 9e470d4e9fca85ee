/*
 * A pager view that makes a paging adapter look endless and sizes its own height to its content.
 * With a BannerPagerAdapter, each requested page index is shifted by a large multiple of the real
 * page count, so the pager starts far from both ends. toRealPosition folds a shifted index back
 * with modulo. onMeasure uses either a fixed height set through setRealHeight or the tallest
 * child, and never less than a minimum taken from a dimension resource. A layout listener is told
 * when a layout pass changed the bounds.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.evtelix.calendar.R;
import com.evtelix.huangli.adapter.BannerPagerAdapter;

public class InfiniteViewPager extends CustomViewPager {

    private Context context;
    //没有View 时候的最小高度
    private int weekViewMinHeight;
    private CalenderViewLayoutListener calenderViewLayoutListener;

    public InfiniteViewPager(@NonNull Context context) {
        super(context);
        initWeekViewHeight();
        this.context = context;
    }

    public InfiniteViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initWeekViewHeight();
        this.context = context;
    }

    private void initWeekViewHeight() {
        //没有View 时候的最小高度
        weekViewMinHeight = getResources().getDimensionPixelOffset(R.dimen.week_view_min_height_default);
    }


    /**
     * Sets the adapter, then routes the position through the overridden setCurrentItem, so the
     * position is offset and the jump is not animated.
     */
    public void setAdapterAtPosition(PagerAdapter pagerAdapter, int position) {
        super.setAdapter(pagerAdapter);
        setCurrentItem(position);
    }

    /**
     * Maps a pager index back to a real page. With a BannerPagerAdapter the index is taken modulo
     * its real count, e.g. real count 5 and index 200003 give 3. Other adapters get the index back
     * unchanged, and an empty adapter gives 0.
     */
    public int toRealPosition(int position) {
        if (getAdapter().getCount() == 0) {
            return 0;
        }
        if (getAdapter() instanceof BannerPagerAdapter) {
            return position % ((BannerPagerAdapter)getAdapter()).getRealCount();
        }
        return position;
    }

    /**
     * Starting offset of 40000 rounds of real pages, e.g. 5 real pages give 200000. Because it is
     * a multiple of the real count, the offset itself maps to real page 0.
     */
    public int getOffsetAmount() {
        if (getAdapter() != null && getAdapter().getCount() != 0) {
            if (getAdapter() instanceof BannerPagerAdapter) {
                return (((BannerPagerAdapter)getAdapter()).getRealCount() * 40000);
            }
        }
        return 0;
    }

    /**
     * Fixed height in pixels; while it is positive, onMeasure uses it and skips measuring the
     * children.
     */
    private int realHeight;

    public int getRealHeight() {
        return realHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Fires only when the bounds changed, so repeated layouts at the same size send no notice.
        if (null != calenderViewLayoutListener && changed) {
            calenderViewLayoutListener.onLayoutFinished();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        if (realHeight > 0) {
            height = realHeight;
        } else {
            //由于子view的高度不一样，取最高的View作为最小高度
            height = weekViewMinHeight;
            // Each child is measured with unbounded height so it reports its natural height, e.g.
            // a minimum of 100 and children of 80 and 150 give 150.
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = view.getMeasuredHeight();
                if (h > height) {
                    height = h;
                }
            }
        }
        // An EXACTLY spec forces the pager to the chosen height instead of what the parent
        // offered.
        int realHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, realHeightMeasureSpec);
    }

    public void setCalenderViewOnLayoutListener(CalenderViewLayoutListener calenderViewLayoutListener) {
        this.calenderViewLayoutListener = calenderViewLayoutListener;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int position, boolean smoothScroll) {
        if (getAdapter().getCount() == 0) {
            super.setCurrentItem(position, smoothScroll);
            return;
        }
        // The position is wrapped into the adapter's count and then shifted, e.g. a plain adapter
        // with 7 pages and position 9 lands on 2, since its offset is 0.
        int offset = getOffsetAmount();
        super.setCurrentItem(position % getAdapter().getCount() + offset, smoothScroll);
    }

    public void setRealHeight(int height) {
        realHeight = height;
    }

    /**
     * 布局变化完成时的回调
     */
    public interface CalenderViewLayoutListener {
        void onLayoutFinished();
    }
}
