/*
 * Wraps another PagerAdapter, reports a very large page count and reduces each position modulo the
 * inner count before forwarding it. Data set observers and saved state pass straight through to
 * the inner adapter.
 */
package com.ralrazo.home.calendar.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter that lets a ViewPager page through the inner adapter's items endlessly.
 */
public class InfinitePagerAdapter extends PagerAdapter {
    public final PagerAdapter innerAdapter;

    public InfinitePagerAdapter(PagerAdapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public int getRealCount() {
        return innerAdapter.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return innerAdapter.getPageTitle(position % getRealCount());
    }

    @Override
    public int getCount() {
        if (getRealCount() == 1) return 1;

        // Example: 3 inner items give 3 * 2 * 40000 = 240000 pages, and page 100001 maps to inner
        // item 100001 % 3 = 2. A single item stays at one page, so there is nothing to swipe to.
        return getRealCount() * 2 * 40000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return innerAdapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        innerAdapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return innerAdapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = position % getRealCount();
        innerAdapter.destroyItem(container, position, object);
        // With three or fewer items, a destroyed page can share its inner view with a live page.
        // Example with 2 items: moving from page 4 to 5 destroys page 3, which is item 1, the same
        // view as page 5. Re-instantiating right after removal keeps that view in the container.
        if (getRealCount() <= 3) {
            instantiateItem(container, position);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        innerAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        innerAdapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return innerAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        innerAdapter.restoreState(state, loader);
    }

    @Override
    public void notifyDataSetChanged() {
        innerAdapter.notifyDataSetChanged();
        // The inner call reaches observers registered through this adapter, because registration
        // is forwarded to the inner adapter. The super call then notifies the observers the base
        // class tracks itself.
        super.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        innerAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        innerAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public float getPageWidth(int position) {
        return innerAdapter.getPageWidth(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return innerAdapter.getItemPosition(object);
    }
}
