/*
 * Builds equal-width text tabs from a list of names, keeps one selected index and reports it to a
 * single TabListener. setTabs rebuilds every tab, clears the selection and then selects tab 0;
 * each click reports onTabClicked before it selects. Because setTabListener replays the current
 * selection to a new listener, a listener set after setTabs still learns which tab is showing.
 */
package com.ralrazo.home.fortune.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of tabs, one per grade; the selected tab shows its background's selected state. The
 * first tab is selected when the tabs are set.
 */
public class FortuneGradeChartTabView extends LinearLayout {
    private TabListener tabListener;
    /**
     * -1 means that no tab is selected: before the first setTabs, and after a setTabs with no
     * names.
     */
    private int selectedTab = -1;

    public FortuneGradeChartTabView(Context context) {
        this(context, null);
    }

    public FortuneGradeChartTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabs(List<String> names, List<Integer> backgrounds) {
        removeAllViews();
        selectedTab = -1;
        for (int i = 0; i < names.size(); i++) {
            final int tab = i;
            TextView view = new TextView(getContext());
            view.setText(names.get(i));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            // The padding is in pixels, not dp.
            view.setPadding(0, 16, 0, 16);
            if (backgrounds != null && i < backgrounds.size()) {
                view.setBackgroundResource(backgrounds.get(i));
            }
            view.setOnClickListener(v -> {
                if (tabListener != null) {
                    tabListener.onTabClicked(tab);
                }
                selectTab(tab);
            });
            // A width of 0 with weight 1 shares the row equally among the tabs.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (tabListener != null) {
            // Receives the number of tabs, whatever the parameter is called.
            tabListener.onTabPrepared(names.size());
        }
        // With no names there is no child, so selectTab returns early and the selection stays -1.
        selectTab(0);
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
        // The replay reports a prevTab of -1, as if nothing had been selected before.
        if (selectedTab >= 0 && listener != null) {
            listener.onTabChanged(selectedTab, -1);
        }
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void selectTab(int tab) {
        if (tab < 0 || tab >= getChildCount()) {
            return;
        }
        int prevTab = selectedTab;
        // Selecting the tab that is already selected still reports onTabChanged, with tab equal to
        // prevTab.
        selectedTab = tab;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == tab);
        }
        if (tabListener != null) {
            tabListener.onTabChanged(tab, prevTab);
        }
    }

    public interface TabListener {
        void onTabPrepared(int tab);

        void onTabChanged(int tab, int prevTab);

        void onTabClicked(int tab);
    }
}
