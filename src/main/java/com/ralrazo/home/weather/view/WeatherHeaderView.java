/*
 * A weather header that inflates its layout in the constructor and binds each child view to a
 * public final field for callers to fill in. Those fields cover the current temperature,
 * condition, today's forecast, update time, the air-quality group and a side ad view. It also
 * holds a listener for icon changes and an enabled flag, neither of which it reads or fires
 * itself. Only the two- and three-argument constructors exist, so an instance needs an
 * AttributeSet argument, as when inflated from XML.
 */
package com.ralrazo.home.weather.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.evtelix.huangli.view.AdSideView;
import com.evtelix.calendar.R;

/**
 * 天气头部感知的View
 */

public final class WeatherHeaderView extends RelativeLayout {
    /**
     * Callback carrying two drawable resource ids, one for a left icon and one for a right icon.
     */
    public interface WeatherChangeListener {

        void onIconsChanged(@DrawableRes int left, @DrawableRes int right);

    }

    public WeatherChangeListener weatherChangeListener;
    public boolean enabled;
    public final TextView currentTempView;
    public final TextView currentWeatherView;
    public final TextView todayWeatherView;
    public final TextView todayExtraView;
    public final TextView updateTimeView;
    public final View airQualityLayout;
    public final ImageView airQualityIcon;
    public final TextView airQualityLevelView;
    public final TextView airQualityView;
    public final AdSideView adSideView;

    public final void setWeatherChangeListener(WeatherChangeListener listener) {
        this.weatherChangeListener = listener;
    }

    public WeatherHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each lookup below assumes the inflated layout declares that id with a matching view
        // type: a missing id leaves the field null, and a wrong type throws ClassCastException
        // during construction.
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_weather_header, this);
        View findViewById = findViewById(R.id.tv_current_temp);
        this.currentTempView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_current_weather);
        this.currentWeatherView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_today_weather);
        this.todayWeatherView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_today_weather_extra);
        this.todayExtraView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_update_time);
        this.updateTimeView = (TextView) findViewById;
        findViewById = findViewById(R.id.ll_air_quality);
        // The air-quality container is kept as a plain View with no cast, while its icon and texts
        // get their own typed fields.
        this.airQualityLayout = findViewById;
        findViewById = findViewById(R.id.iv_air_quality);
        this.airQualityIcon = (ImageView) findViewById;
        findViewById = findViewById(R.id.tv_air_quality_level);
        this.airQualityLevelView = (TextView) findViewById;
        findViewById = findViewById(R.id.tv_air_quality);
        this.airQualityView = (TextView) findViewById;
        findViewById = findViewById(R.id.view_ad_side_icon);
        this.adSideView = (AdSideView) findViewById;
        try {
            // Only the current temperature uses the asset font; every other text view keeps the
            // typeface from the layout.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/weather_temp.otf");
            this.currentTempView.setTypeface(typeface);
        } catch (Exception ignored) {
            // keep the default typeface if the font cannot be loaded
        }
    }

}
