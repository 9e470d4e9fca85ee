/*
 * Draws a pager's tab row. setViewPager stores the pager, registers a PageListener on it and
 * builds one equal-width TextView per adapter page through updateTabs. As the pager scrolls,
 * PageListener records the left page and the scroll fraction in currentPosition and currentOffset
 * and invalidates, and onDraw slides the indicator line between the two tabs from those values.
 * Tab colours change only when a page is selected. Each pager callback is then passed on to the
 * single delegate listener, if one is set.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evtelix.calendar.R;

/**
 * A row of tabs, one per page title of a ViewPager's adapter, with a line under the tab of the
 * current page. Tapping a tab turns the pager to that page. The tabs share the strip's width.
 */
public class PagerSlidingTabStrip extends FrameLayout {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default, and without this call the indicator line would
        // never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.ui_tab_selected));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.ui_tab_indicator_height);
        tabPadding = getResources().getDimensionPixelSize(R.dimen.ui_tab_padding);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call registers another listener, so setting a pager twice makes it report to two
        // PageListeners.
        pager.addOnPageChangeListener(new PageListener());
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    /** The listener hears the pager's page changes through this strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one delegate is kept, and a later call replaces the earlier one.
        this.delegateListener = listener;
    }

    /** Rebuilds the tabs from the adapter's current page titles. */
    public void updateTabs() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter, the strip stays empty and onDraw finds no tab to underline.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Zero width with weight 1 splits the strip evenly: four tabs on a 400 px strip get
            // 100 px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Clamps the pager's item into the tab range: item 5 with 3 tabs gives 2, and an empty
        // adapter gives 0, which has no child, so nothing is drawn.
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(adapter.getCount() - 1, 0));
        currentOffset = 0f;
        updateTabColors();
        invalidate();
    }

    private void updateTabColors() {
        int selected = ContextCompat.getColor(getContext(), R.color.ui_tab_selected);
        int normal = ContextCompat.getColor(getContext(), R.color.ui_tab_normal);
        // Colours follow the pager's selected item rather than currentPosition; with no pager, -1
        // matches no tab and all tabs take the normal colour.
        int selectedPage = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPage ? selected : normal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // currentPosition is the left page of the pair the pager is between, so the next tab is
        // the one the line moves toward.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // While the pager is between two pages the line slides between their tabs.
        if (next != null && currentOffset > 0f) {
            // Interpolates by the scroll fraction: a tab at 0..100 with the next at 100..200 and
            // offset 0.25 gives 25..125.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        // A quarter is cut from each side, so the line is half the tab's width and centred: a 200
        // px tab gets a 100 px line.
        float inset = (right - left) / 4f;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the leftmost visible page and the fraction scrolled toward the
            // next one, and onDraw reads both.
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Colours switch only on selection, so during a drag the old tab keeps the selected
            // colour until the pager settles.
            updateTabColors();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
