/*
 * Renders one column of a daily trend from a DailyWeather: two date labels, day and night
 * conditions with icons, wind text and an AQI badge. The constructor also reads pixel sizes from
 * dimension resources. getLineTopOffset stacks those sizes with measured text heights to give the
 * vertical offset where the column's line area starts. bindDate applies the same fading for
 * yesterday and tint for today as the list row.
 */
package com.evtelix.huangli.home.weather.view.daily;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.fk0;
import com.umeng.umzid.pro.nr;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.xl0;
import com.umeng.umzid.pro.zo;

import java.util.Calendar;

public final class DailyWeatherTrendItemView extends LinearLayout {

    private final TextView weekText;
    private final TextView dateText;
    private final TextView dayWeatherText;
    private final ImageView dayIcon;
    private final TextView nightWeatherText;
    private final ImageView nightIcon;
    private final TextView windText;
    private final TextView aqiText;

    /**
     * Pixel dimensions are read once in the constructor and summed by getLineTopOffset.
     */
    private final int paddingTop;
    private final int weekTextSize;
    private final int dateTextSize;
    private final int conditionTextSize;
    private final int conditionMarginTop;
    private final int iconSize;
    private final int iconMarginTop;
    private final int lineMarginTop;

    public DailyWeatherTrendItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fk0.b(context, "context");
        View.inflate(context, R.layout.view_daily_weather_trend_item, this);
        View findViewId = findViewById(R.id.tv_week);
        fk0.a(findViewId, "findViewById(R.id.tv_week)");
        this.weekText = (TextView) findViewId;
        View findViewId2 = findViewById(R.id.tv_date);
        fk0.a(findViewId2, "findViewById(R.id.tv_date)");
        this.dateText = (TextView) findViewId2;
        View findViewId3 = findViewById(R.id.tv_weather_day);
        fk0.a(findViewId3, "findViewById(R.id.tv_weather_day)");
        this.dayWeatherText = (TextView) findViewId3;
        View findViewId4 = findViewById(R.id.iv_weather_icon_day);
        fk0.a(findViewId4, "findViewById(R.id.iv_weather_icon_day)");
        this.dayIcon = (ImageView) findViewId4;
        View findViewId5 = findViewById(R.id.tv_weather_night);
        fk0.a(findViewId5, "findViewById(R.id.tv_weather_night)");
        this.nightWeatherText = (TextView) findViewId5;
        View findViewId6 = findViewById(R.id.iv_weather_icon_night);
        fk0.a(findViewId6, "findViewById(R.id.iv_weather_icon_night)");
        this.nightIcon = (ImageView) findViewId6;
        View findViewById = findViewById(R.id.tv_wind);
        fk0.a(findViewById, "findViewById(R.id.tv_wind)");
        this.windText = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.tv_aqi);
        fk0.a(findViewById2, "findViewById(R.id.tv_aqi)");
        this.aqiText = (TextView) findViewById2;
        this.paddingTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_padding_top);
        this.weekTextSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_week_text_size);
        this.dateTextSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_date_text_size);
        this.conditionTextSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_condition_text_size);
        this.conditionMarginTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_condition_margin_top);
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_size);
        this.iconMarginTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_weather_icon_margin_top);
        this.lineMarginTop = context.getResources().getDimensionPixelSize(R.dimen.daily_trend_item_line_margin_top);
    }

    /**
     * Returns the height of one text line at the given pixel size, from the font metrics' top to
     * bottom. Those bounds cover the tallest glyphs, so the height is at least the ascent plus the
     * descent. A new Paint is created on each call.
     */
    private final float measureTextHeight(int i) {
        Paint paint = new Paint();
        paint.setTextSize((float) i);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (fontMetrics.bottom - fontMetrics.top);
    }

    private final void bindDate(WeatherDetailEntity.DailyWeather dailyWeather) {
        Calendar weatherCalendar = dailyWeather.getWeatherCalendar();
        TextView textView = this.weekText;
        textView.setText(zo.d.b(weatherCalendar));
        this.dateText.setText(zo.d.a(weatherCalendar));
        Calendar instance = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this is the same time yesterday.
        instance.add(5, -1);
        setAlpha((or.b(weatherCalendar, instance) ? 0.6f : 1.0f));
        Calendar instance2 = Calendar.getInstance();
        if (or.b(weatherCalendar, instance2)) {
            setBackgroundResource(R.color.current_weather_bg);
        } else {
            setBackground(null);
        }
    }

    public final void bindWeather(WeatherDetailEntity.DailyWeather dailyWeather) {
        if (dailyWeather == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        bindDate(dailyWeather);
        this.dayWeatherText.setText(dailyWeather.getDayWea());
        this.nightWeatherText.setText(dailyWeather.getNightWea());
        this.dayIcon.setImageResource(zo.a(zo.d, dailyWeather.getDayImg(), false, 2, null));
        this.nightIcon.setImageResource(zo.d.a(dailyWeather.getNightImg(), false));
        // The day wind text and its level are shown on two lines.
        this.windText.setText(dailyWeather.getDayWind() + "\n" + dailyWeather.getDayWindLevel());
        // These defaults keep the badge hidden if parsing or a lookup below throws.
        String aqiDesc = "";
        int aqiBackground = 0;
        try {
            int aqi = nr.b(dailyWeather.getAqi(), -1);
            aqiDesc = zo.d.c(aqi);
            aqiBackground = zo.d.a(aqi);
        } catch (Throwable th) {
        }
        // INVISIBLE rather than GONE keeps the badge's layout space. An empty description or a
        // non-positive resource id both hide it.
        if (xl0.a((CharSequence) aqiDesc) || aqiBackground <= 0) {
            this.aqiText.setVisibility(View.INVISIBLE);
            return;
        }
        this.aqiText.setVisibility(View.VISIBLE);
        this.aqiText.setText(aqiDesc);
        this.aqiText.setBackgroundResource(aqiBackground);
    }

    public final int getLineTopOffset() {
        float weekHeight = measureTextHeight(this.weekTextSize);
        float dateHeight = measureTextHeight(this.dateTextSize);
        float conditionHeight = measureTextHeight(this.conditionTextSize);
        // Example: with a top padding of 10, text heights of 14, 12 and 16, margins of 4, 6 and 8
        // and an icon of 24, the sum is 10+14+12+16+4+6+24+8 = 94 px. The float sum is truncated
        // toward zero.
        return (int) (this.paddingTop + weekHeight + dateHeight + conditionHeight + this.conditionMarginTop + this.iconMarginTop + this.iconSize + this.lineMarginTop);
    }

    public DailyWeatherTrendItemView(Context context, AttributeSet attrs) {
        // Mask 4 keeps attrs and forces defStyle to 0.
        this(context, attrs, 0, 4, null);
    }

    // Applies the default arguments selected by the bit mask
    public DailyWeatherTrendItemView(Context context, AttributeSet attrs, int defStyle, int mask, dk0 marker) {
        // Bit 2 nulls attrs and bit 4 zeroes defStyle; marker is not read.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }
}
