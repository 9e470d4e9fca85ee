/*
 * One row of a daily forecast list. The constructor inflates the row layout and caches its five
 * child views. bindWeather then fills them from one DailyWeather entry, using WeatherFormatter for
 * the week day, date and icon. It also shades the row by date, fading yesterday and highlighting
 * today, and every branch sets both alpha and background, so a reused row never keeps an earlier
 * day's styling.
 */
package com.ralrazo.home.weather.view.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrazo.http.entity.weather.WeatherDetailEntity;
import com.evtelix.calendar.R;

import core.app.home.weather.util.WeatherFormatter;

import java.util.Calendar;
import app.navigation.CalendarUtils;

public final class DailyWeatherListItemView extends LinearLayout {
    public final TextView weekView;
    public final TextView dateView;
    public final ImageView iconView;
    public final TextView conditionView;
    public final TextView tempRangeView;

    public DailyWeatherListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyWeatherListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_daily_weather_list_item, this);
        View findViewById = findViewById(R.id.tv_week_weather_item_list);
        this.weekView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_date_weather_item_list);
        this.dateView = (TextView) findViewById;
        findViewById = findViewById(R.id.iv_weather_icon);
        this.iconView = (ImageView) findViewById;
        findViewById = findViewById(R.id.tv_condition_daily_weather_item_list);
        this.conditionView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_temp_range_daily_weather_item_list);
        this.tempRangeView = (TextView) findViewById;
    }

    public final void bindWeather(WeatherDetailEntity.DailyWeather day) {
        // Visibility is forced on at each bind, so a caller can hide unused rows and a later bind
        // brings them back.
        setVisibility(View.VISIBLE);
        Calendar calendar = day.getWeatherCalendar();
        this.weekView.setText(WeatherFormatter.INSTANCE.formatWeekDay(calendar));
        this.dateView.setText(WeatherFormatter.INSTANCE.formatDate(calendar));
        iconView.setImageResource(WeatherFormatter.INSTANCE.getDailyIconRes(day));
        this.conditionView.setText(day.getWeatherCondition());
        this.tempRangeView.setText(day.getTempRange());
        // today is moved back one day to hold yesterday; Calendar.add rolls across months, so on 1
        // March it becomes the last day of February. A row dated that day gets alpha 0.6, and
        // every other row gets full opacity.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, -1);
        this.setAlpha(CalendarUtils.isSameDay(calendar, today)  ? 0.6f : 1f);
        // A fresh Calendar is needed here because the earlier instance was shifted to yesterday.
        if (CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
            this.setBackgroundResource(R.color.current_weather_bg);
        } else {
            this.setBackground(null);
        }
    }

}
