/*
 * Shows one tab cell: it inflates a title TextView, tries to apply a bundled font to it, and keeps
 * the tab type and title its owner sets. The title text and colors reach the TextView only when
 * setSelected runs, so setSelected must follow setTabTitle before a change is visible.
 */
package com.evtelix.huangli.home.tab.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;

public class HomeTabView extends RelativeLayout {

	private TextView titleView;

	/**
	 * Stays -1 until setTabIndicator is called, and HomeTabLayout compares it with tab types.
	 */
	private int tabIndicator = -1;
	private String tabTitle;

	public HomeTabView(Context context) {
		super(context);
		init(context);
	}

	public HomeTabView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.home_tab_view, this);

		titleView = findViewById(R.id.home_tab_view_text);

		// A missing or unreadable font asset is swallowed, and the TextView keeps its default
		// typeface.
		try {
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/siyuan_heavy_tab.otf");
			titleView.setTypeface(typeface);
		} catch (Throwable ignore) {
		}
	}

	private void applyStyle(boolean isSelected) {
		if (titleView == null) {
			return;
		}

		// A null or empty title leaves the previous text in place rather than clearing it.
		if (!TextUtils.isEmpty(tabTitle)) {
			titleView.setText(tabTitle);
		}

		if (isSelected) {
			titleView.setBackgroundResource(R.drawable.tab_bg_selected);
			titleView.setTextColor(Color.parseColor("#ffffff"));
		} else {
			// Clearing the background removes the selected drawable, so a tab that is deselected
			// loses its highlight.
			titleView.setBackground(null);
			titleView.setTextColor(Color.parseColor("#666666"));
		}
	}

	public int getTabIndicator() {
		return tabIndicator;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		applyStyle(selected);
	}

	public void setTabIndicator(int tabIndicator) {
		this.tabIndicator = tabIndicator;
	}

	public void setTabTitle(String title) {
		this.tabTitle = title;
	}
}
