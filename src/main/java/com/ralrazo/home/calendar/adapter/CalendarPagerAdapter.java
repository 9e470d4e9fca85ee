/*
 * Pager adapter over a fixed list of prebuilt views, where each page's key object is the view
 * itself.
 */
package com.ralrazo.home.calendar.adapter;

import app.util.ListUtilsKt;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CalendarPagerAdapter<T extends View> extends PagerAdapter {
    public final List<T> views;

    public CalendarPagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(views);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null container, a null list or a position past the end returns null instead of
        // throwing.
        if (container == null || views == null || position >= views.size()) {
            return null;
        }
        T view = views.get(position);
        // A view that still has a parent is removed from the container first, because addView
        // fails for a view that has a parent. Adding it back at index 0 returns the same object
        // that isViewFromObject compares.
        if (view.getParent() != null) {
            container.removeView(view);
        }

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (views == null || position >= views.size()) {
            return;
        }
        T view = views.get(position);
        if (view.getParent() != null && container != null) {
            container.removeView(view);
        }
    }

}
