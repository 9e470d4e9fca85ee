/*
 * A daily-weather card that switches between a scrollable trend chart and a list through a two-tab
 * selector and remembers the choice in shared preferences. The constructor inflates the card and
 * styles it as a white vertical layout with middle dividers. It then restores the stored style,
 * where 1 means list and anything else means trend, and applies it before attaching the tab
 * listener. selectStyle toggles which of the list and the trend scroll view is visible, and
 * listStyleSelected tracks the current style so the preference is written only when the style
 * changes.
 */
package com.ralrazo.home.weather.view.daily;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evtelix.huangli.view.TabSelectorView;
import com.evtelix.calendar.R;


import collection.ListsKt;
import app.util2.SharedPrefsHelper;

public final class DailyWeatherViewContainer extends LinearLayout {

    public final TabSelectorView tabSelector;
    public final DailyWeatherListView listView;
    public final DailyWeatherTrendView trendView;
    public final HorizontalScrollView trendScrollView;
    public boolean listStyleSelected;

    /**
     * Stored value for the trend style, also used as the default when no preference exists; the
     * list style is stored as 1.
     */
    public static final int TREND_STYLE = 0;

    public DailyWeatherViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyWeatherViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.card_weather_daily, this);
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.weather_divider_horizontal));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        View findViewById = findViewById(R.id.tsv_daily_weather_style);
        this.tabSelector = (TabSelectorView) findViewById;
        findViewById = findViewById(R.id.daily_weather_list_style);
        this.listView = (DailyWeatherListView) findViewById;
        findViewById = findViewById(R.id.daily_weather_trend_style);
        this.trendView = (DailyWeatherTrendView) findViewById;
        findViewById = findViewById(R.id.hsv_daily_weather_trend_style);
        this.trendScrollView = (HorizontalScrollView) findViewById;
        // Tab 0 is the trend tab and tab 1 the list tab, matching the positions selectStyle
        // expects.
        tabSelector.setTabArray(ListsKt.asList("趋势", "列表"));
        Integer integer = SharedPrefsHelper.get("preferences_weather", "key_weather_style", TREND_STYLE);
        // A null result, or any value other than 1, falls back to the trend style.
        boolean cached = integer != null && integer == 1;
        // Setting the flag before selectStyle means the first apply matches it and does not
        // rewrite the stored preference.
        listStyleSelected = cached;
        tabSelector.setCurrentPosition(cached ? 1 : 0);
        selectStyle(cached ? 1 : 0);
        // The listener is attached only after the initial position and style are applied, so it is
        // not yet registered during the restore above.
        tabSelector.setOnTabSelectedListener(new TabSelectorView.OnTabSelectedListener(){
            @Override
            public final void onTabSelected(int position) {
                selectStyle(position);
            }

        });
    }

    /**
     * Any position other than 0 selects the list style.
     */
    public final void selectStyle(int position) {
        if (position == 0) {
            listView.setVisibility(View.GONE);
            trendScrollView.setVisibility(View.VISIBLE);
            if (listStyleSelected) {
                listStyleSelected = false;
                SharedPrefsHelper.put("preferences_weather", "key_weather_style", 0);
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            // The trend scroll view is made INVISIBLE and keeps its layout space while the list
            // shows, whereas the list is GONE in trend mode.
            trendScrollView.setVisibility(View.INVISIBLE);
            if (!listStyleSelected) {
                listStyleSelected = true;
                SharedPrefsHelper.put("preferences_weather", "key_weather_style", 1);
            }
        }
    }

}
