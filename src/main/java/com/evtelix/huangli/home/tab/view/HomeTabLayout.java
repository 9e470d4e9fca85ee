/*
 * Builds a row of tab views from TabDataSource, tracks which tab type is selected, and reports
 * selection changes to a single TabListener. refresh rebuilds the views and entities from the
 * source. It then resolves the previous selection against the new tabs, falling back to the first
 * tab's type, and selects it as a non-user change. A click on a HomeTabView goes through the same
 * selectIndicator path, marked as user-selected, and then logs that tab's statistic event.
 * addTabViews fills tabEntities and tabViews together, so both lists keep the same order and
 * length.
 */
package com.evtelix.huangli.home.tab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import analytics.Analytics;

import com.evtelix.calendar.R;
import com.evtelix.huangli.home.tabconfig.TabDataSource;
import com.evtelix.huangli.home.tab.entity.TabEntity;

import java.util.ArrayList;
import java.util.List;
import click.ClickCallback;
import click.ClickListenerWrapper;

public class HomeTabLayout extends LinearLayout implements ClickCallback {

	// current indicator
	private int currentIndicator = 0;
	private List<TabEntity> tabEntities = new ArrayList<>(); // latest entities that are being showed
	private List<HomeTabView> tabViews = new ArrayList<>(); // latest views that are being showed

	private LinearLayout tabContainer; // layout that contains tab views
	private LinearLayout.LayoutParams tabParams; // layout params for HomeTabView
	private TabListener tabListener; // notify the container after tab changed

	public interface TabListener {
        void onTabChanged(int newIndicator, int oldIndicator, boolean bUserSelected);

        void onTabUnselected(int indicator, boolean bUserSelected);

        void onTabReselected(int indicator, boolean bUserSelected);
    }

	public HomeTabLayout(Context context) {
		super(context);
		init(context);
	}

	public HomeTabLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	// resolve the indicator to select: the requested one if a tab of that
	// type is shown, otherwise the type of the first tab. Returns the
	// requested indicator when there are no tabs.
	private int resolveIndicator(int tabIndicator) {
		if (tabEntities == null) {
			return tabIndicator;
		}

		TabEntity firstEntity = null;
		for (TabEntity entity : tabEntities) {
			if (firstEntity == null) {
				firstEntity = entity;
			}

			if (entity.getType() == tabIndicator) {
				return tabIndicator;
			}
		}

		// Example: with tabs of types 2, 5 and 7, a request for 9 matches nothing and returns 2,
		// while a request for 5 returns 5.
		return firstEntity != null ? firstEntity.getType() : tabIndicator;
	}

	private void selectIndicator(int tabIndicator, boolean bUserSelected) {
		// Selecting the current indicator again only fires onTabReselected, and currentIndicator
		// and the view styles stay as they are.
		if (currentIndicator == tabIndicator) {
			if (tabListener != null) {
				tabListener.onTabReselected(tabIndicator, bUserSelected);
			}
		} else {
			int previous = currentIndicator;
			currentIndicator = tabIndicator;
			updateTabSelection(currentIndicator);

			if (tabListener != null) {
				// The listener gets onTabChanged before onTabUnselected for the old tab, and both
				// calls carry the same bUserSelected flag.
				tabListener.onTabChanged(tabIndicator, previous, bUserSelected);
				tabListener.onTabUnselected(previous, bUserSelected);
			}
		}
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);

		// The layout inflates into this view itself. init must run before tabs are added, because
		// addTabViews and reloadTabs return early while tabContainer is null.
		inflate(context, R.layout.home_tab_layout, this);
		tabContainer = findViewById(R.id.home_tab_view_container);

		// init view params
		tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		tabParams.weight = 1.0f;

		currentIndicator = TabDataSource.getDefaultIndicator();
	}

	// add new tab views based on new tab entities to container
	private void addTabViews(List<TabEntity> newEntities) {
		if (newEntities == null || tabContainer == null) {
			return;
		}

		for (TabEntity entity : newEntities) {
			// A null or invalid entity is skipped, so entities after it are still shown.
			if (entity == null || !entity.isValid()) {
				continue;
			}

			HomeTabView tabView = new HomeTabView(getContext());
			tabView.setTabIndicator(entity.getType());
			tabView.setTabTitle(entity.getTitle());
			tabView.setOnClickListener(new ClickListenerWrapper(this));

			tabContainer.addView(tabView, tabParams);
			// An entity is added only when its view is created, which keeps tabEntities
			// index-aligned with tabViews.
			tabEntities.add(entity);
			tabViews.add(tabView);
		}
	}

	// return tab entity by indicator
	private TabEntity findEntity(int tabIndicator) {
		// Returns the first match, so when types are duplicated the earlier tab's entity wins.
		for (TabEntity entity : tabEntities) {
			if (entity.getType() == tabIndicator) {
				return entity;
			}
		}

		return null;
	}

	private void reportStatistic(int tabIndication) {
		TabEntity entity = findEntity(tabIndication);
		if (entity != null) {
			Analytics.onEvent(entity.getStatisticEvent());
		}
	}

	private void updateTabSelection(int selectedIndicator) {
		for (HomeTabView tabView : tabViews) {
			if (tabView.getTabIndicator() == selectedIndicator) {
				tabView.setSelected(true);
			} else {
				tabView.setSelected(false);
			}
		}
	}

	// reload tab entities from the tab data source
	private void reloadTabs(int indicator) {
		List<TabEntity> newEntities = TabDataSource.getTabs();
		// A null or empty result leaves the current tabs and selection untouched instead of
		// emptying the row.
		if (newEntities == null || newEntities.size() <= 0) {
			return;
		}

		if (tabContainer == null) {
			return;
		}

		// The views and both lists are cleared before adding, so tabs never pile up across
		// refreshes.
		tabContainer.removeAllViews();
		tabViews.clear();
		tabEntities.clear();
		addTabViews(newEntities);

		// Example: if the selected type 5 is gone after the reload and the first new tab is type
		// 2, tab 2 is highlighted and the listener gets onTabChanged(2, 5, false). If type 5
		// remains, the listener instead gets onTabReselected(5, false).
		int validIndicator = resolveIndicator(indicator);
		// HomeTabView writes its title text and colors only in setSelected, and selectIndicator
		// skips restyling on reselection. This call is therefore what makes the new views show
		// their titles.
		updateTabSelection(validIndicator);
		selectIndicator(validIndicator, false);
	}

	public void refresh() {
		// Passes the current selection so it survives the reload whenever its type still exists.
		reloadTabs(getCurrentIndicator());
	}

	public int getCurrentIndicator() {
		return currentIndicator;
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		// Without a listener, a click neither changes the selection nor logs the statistic event.
		if (tabListener == null) {
			return;
		}

		if (!(v instanceof  HomeTabView)) {
			return;
		}

		HomeTabView tabView = (HomeTabView)v;
		selectIndicator(tabView.getTabIndicator(), true);
		// The statistic is logged on every click, including a click that reselects the current
		// tab.
		reportStatistic(tabView.getTabIndicator());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setCurrentIndication(int tabIndicator) {
		// Uses the same resolve-then-select steps as reloadTabs, without reloading. An unknown
		// type falls back to the first tab, and with no tabs the requested value is stored as is.
		int validIndicator = resolveIndicator(tabIndicator);
		updateTabSelection(validIndicator);
		selectIndicator(validIndicator, false);
	}

	public void setTabListener(TabListener listener) {
		this.tabListener = listener;
	}
}
