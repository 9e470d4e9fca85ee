/*
 * Shows a weather card for the saved city and a chosen date, fetching data when it is missing or
 * stale. setDate() stores the date, then loadWeatherData() decides whether to locate the city
 * through a CityLocator or to ask the WeatherPresenter for fresh weather, and refreshView() paints
 * whatever cached data exists. The presenter reports back through the WeatherCallback methods,
 * which clear the refreshing flag and repaint. The loading and refreshing flags keep location and
 * presenter requests from starting twice, and detaching from the window cancels location.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import common.base.app.AppContext;
import analytics.Analytics;

import com.evtelix.calendar.R;
import com.evtelix.huangli.city.CityNameFormatter;
import com.evtelix.huangli.city.CityPreferences;
import com.evtelix.huangli.config.WeatherStyleConfig;
import com.evtelix.huangli.database.CityDatabase;
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity;
import com.evtelix.huangli.model.CityInfo;
import com.evtelix.huangli.utils.location.CityLocateListener;
import com.evtelix.huangli.utils.location.CityLocator;
import com.evtelix.huangli.weather.WeatherCallback;
import com.evtelix.huangli.weather.WeatherFormatter;
import com.evtelix.huangli.weather.WeatherLauncher;
import com.evtelix.huangli.weather.presenter.WeatherPresenter;

import java.util.Calendar;
import java.util.List;
import click.ClickListenerWrapper;
import app.ui.DateUtils2;
import util.NumberUtils;

/**
 * Wrapper that refresh weather while needed.
 */

public class WeatherView extends LinearLayout implements WeatherCallback {
    /**
     * Last city read from CityPreferences; requestWeather compares the saved city against it to
     * notice a change.
     */
    private CityInfo city;
    private Context context;
    /**
     * Date to display; it starts as now, and setDate replaces it only with a non-null value.
     */
    private Calendar calendar;
    /**
     * True while a CityLocator lookup runs; cleared on success, failure or detach.
     */
    private boolean loading;
    /**
     * True from requestWeather until the presenter calls back; it blocks a second request.
     */
    private boolean refreshing;

    private TextView currentTempText;
    private TextView dateText;
    private ImageView weatherIcon;
    private TextView weatherText;
    private TextView airQualityText;
    private TextView tempRangeText;
    private TextView locationText;

    private CityLocator weatherLoader;
    private WeatherPresenter presenter;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Labels a day offset relative to today: -1 gives 昨天, 1 gives 明天, 2 gives 后天, and anything
     * else, e.g. 5, gives 5天后. refreshView only passes offsets from 1 to 14.
     */
    private String formatRelativeDay(long delta) {
        String day;
        if (-1 == delta) {
            day = "昨天";
        } else if (1 == delta) {
            day = "明天";
        } else if (2 == delta) {
            day = "后天";
        } else {
            day = delta + "天后";
        }
        return day;
    }

    /**
     * Builds "night/day°", e.g. night 18 and day 26 give 18/26°; returns null when the day or
     * either temperature is missing.
     */
    private String formatTempRange(WeatherDetailEntity.DailyWeather day) {
        String temp = null;
        if (day != null) {
            String max = day.getDayTemp();
            String min = day.getNightTemp();
            if (!TextUtils.isEmpty(max) && !TextUtils.isEmpty(min)) {
                temp = min + "/" + max + "°";
            }
        }
        return temp;
    }

    private void refreshView() {
        city = CityPreferences.getCity(getContext());
        if (city == null) {
            setVisibility(GONE);
            return;
        }
        // days between today and the selected date
        Calendar today = Calendar.getInstance();
        // Offset in days from today to the chosen date, e.g. 3 for a date three days ahead.
        long d = DateUtils2.daysBetween(today.getTimeInMillis(), calendar.getTimeInMillis());
        // Only dates 1 to 14 days ahead get a forecast summary; today, past dates and later dates
        // fall back to today's weather and the current temperature.
        boolean summary = 0 < d && 15 > d;
        int day = summary ? DateUtils2.toDayKey(calendar) : DateUtils2.toDayKey(today);

        WeatherDetailEntity.DailyWeather DailyWeather = WeatherFormatter.DayIconConverter.getDailyWeather(city, day);
        // With no data for that day, the whole card is hidden.
        if (DailyWeather == null) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        updateLocation(city);

        // icon
        int imageId = WeatherFormatter.DayIconConverter.getIconRes(DailyWeather, 0);
        if (weatherIcon != null) {
            weatherIcon.setImageResource(imageId);
        }

        // 天气状况文字
        String text = DailyWeather.getWeatherCondition();
        if (weatherText != null) {
            weatherText.setText(text);
        }

        String temperatureRange = formatTempRange(DailyWeather);

        // Today mode shows the live temperature with the range beside it; summary mode puts the
        // range in the large text and labels it with the relative day.
        if (!summary) {
            // 显示当前温度
            if (dateText != null) {
                dateText.setText("当前温度");
            }
            if (tempRangeText != null) {
                tempRangeText.setVisibility(VISIBLE);
                tempRangeText.setText(temperatureRange);
            }
            // current temperature
            WeatherDetailEntity.CurrentWeather currentWeather = WeatherFormatter.DayIconConverter.getCurrentWeather(city);
            if (currentTempText != null && currentWeather != null) {
                String temp = currentWeather.getTemp();
                currentTempText.setText(temp + "°");
            }
        } else {
            if (dateText != null) {
                dateText.setText(formatRelativeDay(d));
            }
            if (tempRangeText != null) {
                tempRangeText.setVisibility(GONE);
            }
            if (currentTempText != null) {
                currentTempText.setText(temperatureRange);
            }
        }

        // air quality
        String aq = "";
        try {
            // A missing or unparsable AQI becomes -1. The label is shown only when a string
            // resource maps to the value, e.g. "<label> 85", and any error leaves the text empty.
            int v = NumberUtils.parseInt(DailyWeather.getAqi(), -1);
            int stringId = WeatherFormatter.DayIconConverter.getAqiTextRes(v);
            if (stringId > 0) {
                aq = AppContext.get().getString(stringId) + " " + v;
            }
        } catch (Throwable throwable) {
            // Ignore
        }

        airQualityText.setText(aq);
    }

    private void initViews(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();

        LayoutInflater.from(context).inflate(R.layout.view_weather, this);
        currentTempText = (TextView) findViewById(R.id.tv_current_temperature);
        dateText = (TextView) findViewById(R.id.tv_weather_date);
        weatherIcon = (ImageView) findViewById(R.id.iv_weather_icon);
        weatherText = (TextView) findViewById(R.id.tv_weather_text);
        tempRangeText = (TextView) findViewById(R.id.tv_temperature_range);
        airQualityText = (TextView) findViewById(R.id.tv_air_quality);
        locationText = (TextView) findViewById(R.id.tv_weather_location);
        setOnClickListener(new ClickListenerWrapper(v -> {
            WeatherLauncher.INSTANCE.open(getContext());
            Analytics.onEvent("tabcalendar_cardhuangli_weather_click");
        }));
        // The presenter reports back to this view through the WeatherCallback methods below.
        presenter = new WeatherPresenter(this);
    }

    /**
     * Display the location of the city.
     * @param city The city to indicate
     */
    private void updateLocation(CityInfo city) {
        if (locationText == null) {
            // location view not found
            return;
        }
        // A null city falls back to the saved one; with none saved, the label is left unchanged.
        if (city == null) {
            city = CityPreferences.getCity(getContext());
            if (city == null) {
                return;
            }
        }
        String location = CityNameFormatter.format(getContext(), city.getCityName(), city.getDistrictName());
        locationText.setText(location);
    }

    private void requestWeather() {
        // Set before the call, so onLocated and loadWeatherData start no other request until a
        // callback clears it.
        refreshing = true;
        CityInfo last = CityPreferences.getCity(context);
        // A saved city that differs from the last one read is adopted and loaded with the first
        // flag true; otherwise the current city is reloaded with it false.
        if (last != null && !last.equals(city)) {
            city = last;
            presenter.loadWeather(city, true, false);
        } else {
            presenter.loadWeather(city, false, false);
        }
    }

    private void loadWeatherData() {
        // load city info if not exist
        city = CityPreferences.getCity(getContext());
        // Without a saved city, location starts unless a lookup is already running; with a city,
        // the presenter is asked only when WeatherStyleConfig reports stale data and no request is
        // in flight.
        if (city == null && !loading) {
            fetchWeather();
        } else if (WeatherStyleConfig.TimeParser.needsRefresh(city) && !refreshing) {
            // city info needs refresh
            requestWeather();
        }
    }

    private void fetchWeather() {
        // With a city and a ready city database, cached data is enough; otherwise the device
        // location is used to find a city.
        if (city != null && CityDatabase.isReady()) {
            refreshView();
        } else {
            // locate the city, then request the presenter
            loading = true;
            // The locator is created once and reused on later calls.
            if (weatherLoader == null) {
                weatherLoader = new CityLocator(context, new CityLocateListener() {
                    @Override
                    public void onFailed() {
                        loading = false;
                    }

                    @Override
                    public void onLocated(CityInfo city) {
                        loading = false;
                        if (city != null) {
                            // Saving first lets requestWeather find the new city in preferences
                            // and adopt it.
                            CityPreferences.saveCity(context, city);
                            // no need request when on-refreshes
                            if (refreshing) {
                                return;
                            }
                            requestWeather();
                        }
                    }
                });
            }

            weatherLoader.start(context);
        }
    }

    // --------- implements WeatherCallback ---------
    @Override
    public void onWeatherLoaded(Pair<com.evtelix.huangli.http.entity.weather.WeatherDetailEntity, List<?>> data) {
        refreshing = false;
        refreshView();
    }

    @Override
    public void onRefresh() {
        refreshing = false;
        refreshView();
    }

    // --------- override view ----------
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (weatherLoader != null) {
            weatherLoader.cancel();
        }
        // Reset so a later setDate can start a new lookup after the view is attached again.
        loading = false;
    }

    public void setDate(Calendar calendar) {
        if (calendar != null) {
            this.calendar = calendar;
        }
        // Data is requested first, then the card is painted at once from cached data; a callback
        // repaints when fresh data arrives.
        loadWeatherData();
        refreshView();
    }
}
