/*
 * Lays out a horizontal row of equal-width tabs, each built from a title and a background
 * drawable. A click on a tab's text reads the index stored in its tag and goes through switchTab,
 * which marks the matching child view selected and then notifies the listener. selectedIndex
 * survives setTabs, so rebuilding the tabs keeps the same position marked.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;


import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;
import click.ClickCallback;
import click.ClickListenerWrapper;
import util.NumberUtils;

/**
 * 运势界面的TabView
 */
public class FortuneTabView extends LinearLayout implements ClickCallback {

    private LayoutInflater inflater;
    /**
     * Index of the last selected tab; it starts at 0 and is updated only after the listener has
     * been notified.
     */
    private int selectedIndex = 0;
    private TabSelectionListener tabListener;
    private LinearLayout.LayoutParams tabLayoutParams;

    public FortuneTabView(Context context) {
        super(context);
        initView(context);
    }

    public FortuneTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FortuneTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        inflater = LayoutInflater.from(context);
        // Zero width with weight 1 makes all tabs share the row width equally; this one
        // LayoutParams object is passed to every addView.
        tabLayoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        tabLayoutParams.weight = 1;
    }

    private List<String> tabs = new ArrayList<>();

    /**
     * Selected state is redrawn first. Picking the current tab only reports a reselect; otherwise
     * onTabChanged gets (new, old) and onTabSelected gets the old index, because selectedIndex is
     * assigned only after both calls.
     */
    private void switchTab(int index) {
        updateSelectedState(index);

        if (index == selectedIndex) {
            if (tabListener != null) {
                tabListener.onTabReselected(index);
            }
        } else {
            if (tabListener != null) {
                tabListener.onTabChanged(index, selectedIndex);
                tabListener.onTabSelected(selectedIndex);
            }
            selectedIndex = index;
        }

    }

    /**
     * Marks exactly the child at index as selected; an index outside the children clears every
     * tab.
     */
    private void updateSelectedState(int index) {
        final int tabsCount = getChildCount();
        if (tabsCount > 0) {
            for (int i = 0; i < tabsCount; i++) {
                View subTabView = getChildAt(i);
                if (i == index) {
                    subTabView.setSelected(true);
                } else {
                    subTabView.setSelected(false);
                }
            }
        }
    }

    public void selectTab(int index) {
        switchTab(index);
    }

    /**
     * If either list is null or their sizes differ, the whole view is hidden and the current tabs
     * are kept. Otherwise all tabs are rebuilt in list order.
     */
    public void setTabs(List<String> tilteList, List<Integer> drawableList) {
        if (tilteList == null || drawableList == null || tilteList.size() != drawableList.size()) {
            setVisibility(GONE);
            return;
        }
        removeAllViews();
        for (int i = 0; i < tilteList.size(); i++) {
            String title = tilteList.get(i);
            // Inflated with no parent, so the tab's size comes from tabLayoutParams when it is
            // added.
            View tabItem = inflater.inflate(R.layout.fortune_tab_item_layout, null);
            TextView textView = tabItem.findViewById(R.id.tv_tab);
            textView.setText(title);
            textView.setBackgroundResource(drawableList.get(i));
            if (selectedIndex == i) {
                tabItem.setSelected(true);
            }
            // The index goes on the TextView, which is the click target, while the selected state
            // is set on the inflated item.
            textView.setTag(i);
            textView.setOnClickListener(new ClickListenerWrapper(this));

            addView(tabItem, tabLayoutParams);
        }
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() != null) {
            // The tag is an Integer turned into a string and parsed back, with 0 as the fallback
            // value.
            int pos = NumberUtils.toInt(view.getTag().toString(), 0);
            selectTab(pos);
        }
    }

    public void setTabListener(TabSelectionListener tabListener) {
        this.tabListener = tabListener;
    }

    public interface TabSelectionListener {

        /**
         * 未切换：重选
         *
         * @param tabIndex
         */
        void onTabReselected(int tabIndex);

        /**
         * 切换
         *
         * @param newIndex
         * @param oldIndex
         */
        void onTabChanged(int newIndex, int oldIndex);

        /**
         * 选中后
         *
         * @param oldIndex
         */
        void onTabSelected(int oldIndex);

    }

}
