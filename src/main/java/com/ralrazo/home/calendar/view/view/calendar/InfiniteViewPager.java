/*
 * A ViewPager that gives the look of endless paging. Its start position is shifted by
 * getOffsetAmount, so the user can swipe a long way in both directions, and toRealPosition folds
 * any page index back to a real index with modulo. Its height is either a fixed realHeight or the
 * tallest child's height, but never below a minimum taken from a dimension resource.
 */
package com.ralrazo.home.calendar.view.view.calendar;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.ralrazo.home.calendar.adapter.InfinitePagerAdapter;
import com.evtelix.calendar.R;

public class InfiniteViewPager extends CustomViewPager {

    /**
     * Zero or less means "size from the children"; a positive value forces that exact pixel
     * height.
     */
    public int realHeight;
    public int minHeight;

    public InfiniteViewPager(Context context) {
        super(context);
        initMinHeight();
    }

    public interface OnLayoutListener {
    }

    /**
     * Empty adapters map to 0. With an InfinitePagerAdapter of 7 real items, position 280003
     * becomes 280003 % 7 = 3.
     */
    public int toRealPosition(int position) {
        if (getAdapter() != null && getAdapter().getCount() == 0)
            return 0;
        if (getAdapter() instanceof InfinitePagerAdapter)
            position = position % ((InfinitePagerAdapter) getAdapter()).getRealCount();
        return position;
    }

    public final void initMinHeight() {
        minHeight = getResources().getDimensionPixelOffset(R.dimen.week_view_min_height_default);
    }

    /**
     * The adapter has to be set before setCurrentItem, because setCurrentItem reads the adapter's
     * count and offset.
     */
    public void setAdapterAt(PagerAdapter adapter, int current) {
        super.setAdapter(adapter);
        setCurrentItem(current);
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps without animation by default.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With items present, the target is the offset plus the item taken modulo the adapter
        // count, so pages start far from index 0. With an empty adapter the item is passed through
        // unchanged.
        if (getAdapter() != null && getAdapter().getCount() == 0)
            super.setCurrentItem(item, smoothScroll);
        else
            super.setCurrentItem(getOffsetAmount() + item % getAdapter().getCount(), smoothScroll);
    }

    public int getOffsetAmount() {
        if (getAdapter() != null && getAdapter().getCount() != 0 && getAdapter() instanceof InfinitePagerAdapter) {
            // For 7 real items this gives 280000, which is a multiple of the real count, so the
            // start page maps back to real index 0 plus the item.
            return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 40000;
        }
        return 0;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int height) {
        this.realHeight = height;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // Children are measured with an unspecified height to find the tallest one, and the result
        // is never less than minHeight. Example: minHeight 120 and children of 90 and 150 give an
        // exact height of 150.
        if (realHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY);
        } else {
            int tmpHeight = minHeight;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = child.getMeasuredHeight();
                if (h > tmpHeight) {
                    tmpHeight = h;
                }
            }
            height = MeasureSpec.makeMeasureSpec(tmpHeight, View.MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, height);
    }

    public void setCalenderViewOnLayoutListener(OnLayoutListener onLayoutListener) {
    }
}
