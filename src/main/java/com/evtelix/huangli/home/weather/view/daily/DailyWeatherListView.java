/*
 * A vertical list of DailyWeatherListItemView rows with dividers only between rows.
 * bindWeatherList matches the existing children to the list in place: it rebinds rows that exist,
 * appends rows for extra days and removes rows past the end of the list. It hides itself when the
 * list count is zero.
 */
package com.evtelix.huangli.home.weather.view.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity;
import com.umeng.umzid.pro.dk0;
import com.umeng.umzid.pro.fk0;
import com.umeng.umzid.pro.zr;

import java.util.List;

public final class DailyWeatherListView extends LinearLayout {

    public final void bindWeatherList(List<WeatherDetailEntity.DailyWeather> list) {
        // The zr.a count alone decides emptiness; a count of zero or less hides the list and
        // leaves its children untouched.
        int count = zr.a(list);
        if (count <= 0) {
            setVisibility(View.GONE);
            return;
        }
        // Looping to the larger of the list size and the child count reaches both missing rows and
        // surplus rows. Example: with 3 days over 5 rows, when zr.a yields null past the list,
        // rows 0 to 2 are rebound and rows 3 and 4 are removed.
        int max = Math.max(count, getChildCount());
        for (int i = 0; i < max; i++) {
            WeatherDetailEntity.DailyWeather weather = zr.a(list, i);
            View childAt = getChildAt(i);
            if (weather == null || childAt == null || !(childAt instanceof DailyWeatherListItemView)) {
                if (weather == null && childAt != null) {
                    removeView(childAt);
                    // Removing the child shifts the next one down into index i, so stepping back
                    // revisits that index.
                    i--;
                } else if (weather != null && childAt == null) {
                    Context context = getContext();
                    fk0.a(context, "context");
                    // Mask 6 builds the row with no attribute set and the default style.
                    DailyWeatherListItemView dailyWeatherListItemView = new DailyWeatherListItemView(context, null, 0, 6, null);
                    dailyWeatherListItemView.bindWeather(weather);
                    addView(dailyWeatherListItemView);
                }
            } else {
                ((DailyWeatherListItemView) childAt).bindWeather(weather);
            }
        }
    }

    public DailyWeatherListView(Context context) {
        // Mask 6 passes a null attribute set and style 0.
        this(context, null, 0,6, null);
    }

    public DailyWeatherListView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps attributeSet and forces style 0.
        this(context, attributeSet, 0,4, null);
    }

    public DailyWeatherListView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        fk0.b(context, "context");
        // -1 and -2 are MATCH_PARENT for width and WRAP_CONTENT for height.
        setLayoutParams(new LayoutParams(-1, -2));
        setOrientation(LinearLayout.VERTICAL);
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.weather_divider_horizontal));
        // 2 is SHOW_DIVIDER_MIDDLE, so the divider appears only between rows.
        setShowDividers(2);

    }

    // Applies the default arguments selected by the bit mask
    public DailyWeatherListView(Context context, AttributeSet attributeSet, int i, int mask, dk0 marker) {
        // Bit 2 nulls the attribute set and bit 4 zeroes the style; marker is not read.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : i);
    }
}
