/*
 * Renders one day's forecast as a list row, filling two text labels derived from the day's
 * calendar, an icon, a condition and a temperature range from a DailyWeather. bindWeather hides
 * the row for a null day, fades the row for yesterday and tints it for today. The constructors
 * inflate the row layout and keep references to its child views; the mask constructor fills in
 * default arguments.
 */
package com.evtelix.huangli.home.weather.view.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.fk0;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.zo;

import java.util.Calendar;

public final class DailyWeatherListItemView extends LinearLayout {

    private final TextView weekText;
    private final TextView dateText;
    private final ImageView iconView;
    private final TextView conditionText;
    private final TextView tempRangeText;

    public DailyWeatherListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fk0.b(context, "context");
        View.inflate(context, R.layout.view_daily_weather_list_item, this);
        View findViewId = findViewById(R.id.tv_week_weather_item_list);
        fk0.a(findViewId, "findViewById(R.id.tv_week_weather_item_list)");
        this.weekText = (TextView) findViewId;
        View findViewById = findViewById(R.id.tv_date_weather_item_list);
        fk0.a(findViewById, "findViewById(R.id.tv_date_weather_item_list)");
        this.dateText = (TextView) findViewById;
        View findViewById2 = findViewById(R.id.iv_weather_icon);
        fk0.a(findViewById2, "findViewById(R.id.iv_weather_icon)");
        this.iconView = (ImageView) findViewById2;
        View findViewId2 = findViewById(R.id.tv_condition_daily_weather_item_list);
        fk0.a(findViewId2, "findViewById(R.id.tv_con…_daily_weather_item_list)");
        this.conditionText = (TextView) findViewId2;
        View findViewId3 = findViewById(R.id.tv_temp_range_daily_weather_item_list);
        fk0.a(findViewId3, "findViewById(R.id.tv_tem…_daily_weather_item_list)");
        this.tempRangeText = (TextView) findViewId3;
    }

    public final void bindWeather(WeatherDetailEntity.DailyWeather dailyWeather) {
        if (dailyWeather != null) {
            setVisibility(View.VISIBLE);
            Calendar weatherCalendar = dailyWeather.getWeatherCalendar();
            TextView textView = this.weekText;
            textView.setText(zo.d.b(weatherCalendar));
            this.dateText.setText(zo.d.a(weatherCalendar));
            this.iconView.setImageResource(zo.d.a(dailyWeather));
            this.conditionText.setText(dailyWeather.getWeatherCondition());
            this.tempRangeText.setText(dailyWeather.getTempRange());
            Calendar instance = Calendar.getInstance();
            // Field 5 is Calendar.DATE, so this is the same time yesterday; when or.b matches it,
            // the row is drawn at 0.6 alpha.
            instance.add(5, -1);
            setAlpha((or.b(weatherCalendar, instance) ? 0.6f : 1.0f));
            Calendar instance2 = Calendar.getInstance();
            // The else branch clears the background, so a row that DailyWeatherListView rebinds
            // loses a stale highlight.
            if (or.b(weatherCalendar, instance2)) {
                setBackgroundResource(R.color.current_weather_bg);
            } else {
                setBackground(null);
            }
        } else {
            // GONE removes the row from layout, not just from view.
            setVisibility(View.GONE);
        }
    }

    /**
     * Mask 4 forces defStyle to 0 and keeps attributeSet.
     */
    public DailyWeatherListItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    // Applies the default arguments selected by the bit mask
    public DailyWeatherListItemView(Context context, AttributeSet attributeSet, int defStyle, int mask, dk0 marker) {
        // Bit 2 drops the attribute set and bit 4 drops the style, so mask 6 gives (context, null,
        // 0) and mask 4 gives (context, attributeSet, 0); marker is not read.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyle);
    }
}
