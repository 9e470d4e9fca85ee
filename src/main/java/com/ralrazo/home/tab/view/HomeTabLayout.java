/*
 * Renders a row of tab views built from TabEntity lists and tracks which tab type is selected.
 * rebuildTabs pulls entries from TabConfig, adds one HomeTabView per valid entry, maps the wanted
 * type to one that exists, then selects it. Selection goes through selectIndicator, which updates
 * currentIndicator and the views' selected state, then reports a change or a reselect to the
 * registered TabSelectionListener. tabEntities and tabViews are filled together in the same order.
 * Each tab view's click listener wraps this layout as its callback, and onClick selects the
 * clicked type as a user action.
 */
package com.ralrazo.home.tab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ralrazo.home.tab.entity.TabEntity;
import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import click.ClickCallback;
import click.ClickListenerWrapper;
import tabconfig.TabConfig;
import app.ui.permission.SuperClickWrapper;

public class HomeTabLayout extends LinearLayout implements ClickCallback {
    /**
     * Starts as TabConfig's default type (set in initView), so the first rebuild may take the
     * reselect path rather than the change path.
     */
    public int currentIndicator = 0;

    public LinearLayout containerLayout;
    public final List<TabEntity> tabEntities = new ArrayList<>();
    public final List<HomeTabView> tabViews = new ArrayList<>();
    /**
     * Also gates clicks: onClick does nothing while this is null.
     */
    public TabSelectionListener tabListener;
    public LinearLayout.LayoutParams childLayoutParams;

    public interface TabSelectionListener {

        void onTabChanged(int newIndicator, int oldIndicator, boolean userAction);

        void onTabReselected(int newIndicator, boolean userAction);

        void onTabUnselected(int oldIndicator, boolean userAction);
    }

    public HomeTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Null input, or no inflated container, adds nothing. A null or invalid entry is skipped,
     * so entries after it are still added.
     */
    public final void addTabs(List<TabEntity> entities) {
        if (entities == null || containerLayout == null) {
            return;
        }
        // Entries are appended, not replaced; rebuildTabs clears both lists and the container
        // first so repeated builds do not duplicate tabs.
        for (TabEntity entity : entities) {
            if (entity == null || !entity.isValid()) {
                continue;
            }
            HomeTabView indicatorView = new HomeTabView(getContext());
            int indicator = entity.getType();
            indicatorView.setTabIndicator(indicator);
            indicatorView.setTabTitle(entity.getTitle());
            // Types 0 and 2 get ClickListenerWrapper and every other valid type gets
            // SuperClickWrapper, each wrapping this layout as its callback.
            if (indicator == 0 || indicator == 2) {
                indicatorView.setOnClickListener(new ClickListenerWrapper(this));
            } else {
                indicatorView.setOnClickListener(new SuperClickWrapper(this));
            }
            containerLayout.addView(indicatorView, childLayoutParams);
            tabEntities.add(entity);
            tabViews.add(indicatorView);
        }
    }

    /**
     * Returns the requested type if a tab of that type exists, else the first non-null tab's type,
     * else the request unchanged; with tab types [1, 3] a request for 2 yields 1, and with no tabs
     * it yields 2.
     */
    public final int findValidIndicator(int indicatorType) {
        if (tabEntities == null) {
            return indicatorType;
        }
        TabEntity firstTab = null;
        for (TabEntity entity : tabEntities) {
            if (entity == null) {
                continue;
            }
            if (firstTab == null) {
                firstTab = entity;
            }
            if (entity.getType() == indicatorType) {
                return indicatorType;
            }
        }
        return firstTab != null ? firstTab.getType() : indicatorType;
    }

    public final TabEntity findTabEntity(int indicatorType) {
        for (TabEntity tabEntity : tabEntities) {
            if (tabEntity != null && tabEntity.getType() == indicatorType) {
                return tabEntity;
            }
        }
        return null;
    }

    public final void initView(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_home_tab_layout, this);
        containerLayout = findViewById(R.id.ll_container);
        // Width 0 with weight 1 gives every tab an equal share of the row.
        childLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        childLayoutParams.weight = 1;
        currentIndicator = TabConfig.getDefaultIndicator();
    }

    public final void selectIndicator(int newIndicator, boolean userAction) {
        int oldIndicator = currentIndicator;
        // Equal types only fire onTabReselected and leave view states alone, so callers that need
        // the views marked must call updateSelectedState themselves.
        if (oldIndicator == newIndicator) {
            if (tabListener != null) {
                tabListener.onTabReselected(newIndicator, userAction);
            }
        } else {
            currentIndicator = newIndicator;
            updateSelectedState(newIndicator);
            if (tabListener != null) {
                // onTabChanged runs before onTabUnselected, and both run after currentIndicator
                // and the views already reflect the new type.
                tabListener.onTabChanged(newIndicator, oldIndicator, userAction);
                tabListener.onTabUnselected(oldIndicator, userAction);
            }
        }
    }

    public final void reportStatistic(int indicatorType) {
        TabEntity tabEntity = findTabEntity(indicatorType);
        if (tabEntity != null) {
            Analytics.onEvent(tabEntity.getStatisticEvent());
        }
    }

    public final void updateSelectedState(int indicatorType) {
        for (HomeTabView tabIndicatorView : tabViews) {
            if (tabIndicatorView == null) {
                continue;
            }
            tabIndicatorView.setSelected(tabIndicatorView.getTabIndicator() == indicatorType);
        }
    }

    public int getCurrentIndicator() {
        return currentIndicator;
    }

    public void refresh() {
        rebuildTabs(getCurrentIndicator());
    }

    public final void rebuildTabs(int indicatorType) {
        List<TabEntity> entities = TabConfig.getTabs();
        // A null or empty list keeps the existing tabs untouched.
        if (entities != null && entities.size() > 0 && containerLayout != null) {
            containerLayout.removeAllViews();
            tabViews.clear();
            tabEntities.clear();
            addTabs(entities);
            indicatorType = findValidIndicator(indicatorType);
            // Needed because freshly added views start unselected, and when the type equals
            // currentIndicator, selectIndicator takes the reselect path and never marks them.
            updateSelectedState(indicatorType);
            selectIndicator(indicatorType, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (tabListener != null && v instanceof HomeTabView) {
            HomeTabView tabIndicatorView = (HomeTabView) v;
            // Selection runs first, then the statistic event of the tab with that same type is
            // logged.
            selectIndicator(tabIndicatorView.getTabIndicator(), true);
            reportStatistic(tabIndicatorView.getTabIndicator());
        }
    }

    public void setCurrentIndication(int newIndicator) {
        newIndicator = findValidIndicator(newIndicator);
        updateSelectedState(newIndicator);
        selectIndicator(newIndicator, false);
    }

    public void setTabListener(TabSelectionListener tabListener) {
        this.tabListener = tabListener;
    }
}
