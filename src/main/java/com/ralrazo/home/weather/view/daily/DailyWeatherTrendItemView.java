/*
 * A column in the horizontal daily trend chart. The constructor inflates the column layout, caches
 * eight child views and reads eight pixel dimensions. bindWeather fills the column from one
 * DailyWeather entry: it fades yesterday, highlights today, and shows the day and night conditions
 * and icons, the wind and an AQI badge. getLineTopOffset adds measured text heights to the cached
 * dimensions to give the vertical pixel offset below the text and icon blocks, where a line inside
 * the column begins.
 */
package com.ralrazo.home.weather.view.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrazo.http.entity.weather.WeatherDetailEntity;
import com.evtelix.calendar.R;

import core.app.home.weather.util.AqiHelper;
import core.app.home.weather.util.WeatherFormatter;

import java.util.Calendar;
import app.navigation.CalendarUtils;

/**
 * The lint check is suppressed because the wind text is built by string concatenation rather than
 * from a resource.
 */
@SuppressLint("SetTextI18n")
public final class DailyWeatherTrendItemView extends LinearLayout {
    public final TextView weekView;
    public final TextView dateView;
    public final TextView dayWeatherView;
    public final ImageView dayIconView;
    public final TextView nightWeatherView;
    public final ImageView nightIconView;
    public final TextView windView;
    public final TextView aqiView;
    public final int paddingTop;
    public final int weekTextSize;
    public final int dateTextSize;
    public final int conditionTextSize;
    public final int conditionMarginTop;
    public final int iconSize;
    public final int iconMarginTop;
    public final int lineMarginTop;

    public DailyWeatherTrendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void bindWeather(WeatherDetailEntity.DailyWeather day) {
        setVisibility(View.VISIBLE);
        Calendar calendar = day.getWeatherCalendar();
        this.weekView.setText(WeatherFormatter.INSTANCE.formatWeekDay(calendar));
        this.dateView.setText(WeatherFormatter.INSTANCE.formatDate(calendar));
        Calendar today = Calendar.getInstance();
        // today is shifted to yesterday; a column for that date is drawn at alpha 0.6, and any
        // other column is drawn at full opacity.
        today.add(Calendar.DATE, -1);
        this.setAlpha(CalendarUtils.isSameDay(calendar, today)  ? 0.6f : 1f);
        if (CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
            this.setBackgroundResource(R.color.current_weather_bg);
        } else {
            this.setBackground(null);
        }
        dayWeatherView.setText(day.getDayWea());
        nightWeatherView.setText(day.getNightWea());
        int resIdDay = WeatherFormatter.INSTANCE.getIconRes(day.getDayImg(), true);
        dayIconView.setImageResource(resIdDay);
        int resIdNight = WeatherFormatter.INSTANCE.getIconRes(day.getNightImg(), false);
        nightIconView.setImageResource(resIdNight);
        // Wind direction and level share one TextView on two lines; a null getter result shows up
        // as the text null.
        windView.setText(day.getDayWind() + "\n" + day.getDayWindLevel());
        // aqiText starts empty, so if parsing or formatting fails it keeps that value and the
        // badge goes to the hidden branch.
        String aqiText = "";
        int res;
        try {
            // parseAqi receives -1 as its fallback value. Any Throwable thrown by the three calls
            // sets res to 0, and that hides the badge whatever the text holds.
            int aqi = AqiHelper.parseAqi(day.getAqi(), -1);
            aqiText = WeatherFormatter.INSTANCE.getAqiText(aqi);
            res = WeatherFormatter.INSTANCE.getAqiBackground(aqi);
        } catch (Throwable ignored) {
            res = 0;
        }
        // The badge is shown only when the n.s.e.l check on aqiText is false and a positive
        // background resource was found; otherwise INVISIBLE rather than GONE keeps its space in
        // the layout.
        if (!n.s.e.l(aqiText) && res > 0) {
            aqiView.setVisibility(View.VISIBLE);
            aqiView.setText(aqiText);
            aqiView.setBackgroundResource(res);
        } else {
            aqiView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a full line height as the font metrics' bottom minus top, measured with a default
     * Paint, so any custom typeface on the views is ignored. top is negative, so for example a top
     * of -40.1 and a bottom of 10.5 give 50.6.
     */
    public final float measureTextHeight(int textSize){

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        return  (fontMetrics.bottom - fontMetrics.top);
    }

    /**
     * Sums the top padding, three measured text heights, the condition, icon and line margins and
     * the icon size, then truncates the total to int. For example, padding 10, heights 20, 18 and
     * 22, margins 4, 6 and 8, and icon 30 give 118. Each call allocates three new Paint objects.
     */
    public final int getLineTopOffset() {
        float weekHeight = measureTextHeight(weekTextSize);
        float dateHeight = measureTextHeight(dateTextSize);
        float conditionHeight = measureTextHeight(conditionTextSize);

        return (int) (paddingTop + weekHeight + dateHeight + conditionHeight + conditionMarginTop + iconMarginTop + iconSize + lineMarginTop);
    }

    public DailyWeatherTrendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_daily_weather_trend_item, this);
        View findViewById = findViewById(R.id.tv_week);
        this.weekView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_date);
        this.dateView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_weather_day);
        this.dayWeatherView = (TextView) findViewById;
        findViewById = findViewById(R.id.iv_weather_icon_day);
        this.dayIconView = (ImageView) findViewById;
        findViewById = findViewById(R.id.tv_weather_night);
        this.nightWeatherView = (TextView) findViewById;
        findViewById = findViewById(R.id.iv_weather_icon_night);
        this.nightIconView = (ImageView) findViewById;
        findViewById = findViewById(R.id.tv_wind);
        this.windView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_aqi);
        this.aqiView = (TextView) findViewById;

        // Pixel sizes are read once here, so getLineTopOffset works from these cached values
        // without further resource lookups.
        paddingTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_padding_top);
        weekTextSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_week_text_size);
        dateTextSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_date_text_size);
        conditionTextSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_condition_text_size);
        conditionMarginTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_condition_margin_top);
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_size);
        iconMarginTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_margin_top);
        lineMarginTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_line_margin_top);

    }

}
