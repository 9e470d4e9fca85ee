/*
 * Pager adapter that keeps its own list of views, replaced through setViews, and uses each view as
 * its own page key.
 */
package com.ralrazo.home.calendar.adapter;

import app.util.ListUtilsKt;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RollPicturePageAdapter<T extends View> extends PagerAdapter {

    /**
     * setViews copies into this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    public final List<T> views = new ArrayList<>();

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(views);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = ListUtilsKt.getOrNull(views, position);
        // A position with no view gets an empty placeholder View, so the pager still receives a
        // non-null page.
        if (view == null) {
            view = new View(container.getContext());
        }
        if (view.getParent() != null) {
            container.removeView(view);
        }

        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    public void setViews(List<T> views) {
        // Null or empty input is ignored, which leaves the previous views and page count
        // unchanged.
        if (ListUtilsKt.sizeOrZero(views) <= 0) return;
        this.views.clear();
        this.views.addAll(views);
        notifyDataSetChanged();
    }
}
