/*
 * View pager that maps each requested position into a large offset range of the adapter, so a
 * looping banner starts far from page 0 and can be swiped either way. setCurrentItem reduces the
 * item modulo the adapter count and adds getOffsetAmount. Adapters with 0 or 1 pages, or other
 * adapter types, get no offset.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.evtelix.huangli.adapter.BannerPagerAdapter;

public class RollPictureViewPager extends CustomViewPager {

    public RollPictureViewPager(Context context) {
        super(context);
        initView();
    }

    public RollPictureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

    }

    /**
     * 获取偏移量
     *
     * @return 偏移量
     */
    public int getOffsetAmount() {
        int offsetAmount = 0;
        //如果自定义的Adapter继承此类 就可以这样判断，如果不是就动态修改一下代码就可以咯
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return offsetAmount;
        }

        if (adapter instanceof BannerPagerAdapter) {
            // With 3 real pages the offset is 3 * 100 * 400 = 120000, a multiple of the real
            // count, so an offset page shows the same real page as the plain item.
            offsetAmount = ((BannerPagerAdapter) adapter).getRealCount() * 100 * 400;
        }
        return offsetAmount;
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form always jumps without animation.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // With a single page or none there is nothing to loop, so the position is passed through
        // as is.
        if (count == 0 || count == 1) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }


        int offsetAmount = getOffsetAmount();
        // With offset 120000, item 2 becomes page 120002.
        item %= count;
        super.setCurrentItem((offsetAmount + item), smoothScroll);
    }
}
