/*
 * Shows a weather card for the user's saved city on the day picked in the calendar, using only
 * weather already cached by WeatherHelper. setDate first tries to get fresh data: it starts a
 * location lookup when no city is stored, or asks WeatherPresenter to reload when WeatherPrefs
 * says so. It then draws at once from the cache. The presenter's callbacks clear the refreshing
 * flag and redraw, so the card updates once new data lands. The loading and refreshing flags keep
 * a second lookup or reload from starting while one is still pending.
 */
package com.ralrazo.home.calendar.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.Analytics;
import weather.presenter.WeatherDetailListener;
import app.city.CityAbbreviations;
import app.city.UserCityStore;
import click.ClickListenerWrapper;
import com.ralrazo.home.weather.fragment.WeatherTabFragment;
import com.ralrazo.http.entity.weather.WeatherDetailEntity;
import com.evtelix.calendar.R;
import app.calendar.db.CityDatabase;
import location.LocationCallback;
import location.LocationHelper;
import city.model.CityInfo;
import app.prefs.WeatherPrefs;
import calendar.weather.WeatherPresenter;
import app.navigation.CalendarUtils;
import util.NumberUtils;
import app.fortune.WeatherHelper;

import java.util.Calendar;
import java.util.List;

/**
 * 日历首页天气视图
 */
public class WeatherView extends LinearLayout implements WeatherDetailListener {

    // Views
    public TextView locationView;
    public TextView currentTempView;
    public TextView rangeView;
    public TextView airQualityView;
    public TextView conditionView;
    public TextView dateView;
    public ImageView iconView;


    public Context context;
    public WeatherPresenter weatherRefresher;
    public Calendar selectedDate;
    public CityInfo place;


    /**
     * True while a LocationHelper lookup is running; it is cleared by either location callback and
     * on detach, so a later resolveLocation can start a new lookup.
     */
    public boolean loading;
    /**
     * True from refreshLocation until the presenter calls back, which blocks overlapping weather
     * loads.
     */
    public boolean refreshing;
    /**
     * Created lazily by requestLocation and reused for every later lookup.
     */
    public LocationHelper weatherLoader;

    public WeatherView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // --- View life cycle ---
    public final void init(Context context) {
        this.context = context;
        selectedDate = Calendar.getInstance();
        inflate(context, R.layout.view_huangli_wether, this);

        currentTempView = findViewById(R.id.tv_current_temperature);
        dateView = findViewById(R.id.tv_weather_date);
        iconView = findViewById(R.id.iv_weather_icon);
        conditionView = findViewById(R.id.tv_weather_text);
        rangeView = findViewById(R.id.tv_temperature_range);
        airQualityView = findViewById(R.id.tv_air_quality);
        locationView = findViewById(R.id.tv_weather_location);
        setOnClickListener(new ClickListenerWrapper(this::onWeatherClicked));


        weatherRefresher = new WeatherPresenter(this);
    }

    /**
     * A null date keeps the previously selected day. The card is redrawn right away from cached
     * data, whatever the fetch steps start.
     */
    public void setDate(Calendar date) {
        if (date != null) {
            selectedDate = date;
        }
        resolveLocation();
        updateWeather();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the lookup and clearing loading means that after the view is reattached,
        // resolveLocation can start a fresh lookup instead of waiting for a callback that will
        // never come.
        if (weatherLoader != null) {
            weatherLoader.stop();
        }
        loading = false;
    }

    // --- UI interaction ---
    private void onWeatherClicked(View view) {
        WeatherTabFragment.Companion.openHomeActivity(getContext());
        Analytics.track("tabcalendar_cardhuangli_weather_click");
    }

    @Override
    public void onLoaded() {
        refreshing = false;
        updateWeather();
    }

    @Override
    public void onDataLoaded(Pair<WeatherDetailEntity, List<?>> aboutCityKeys) {
        refreshing = false;
        updateWeather();
    }

    /**
     * Two cases: with no stored city and no lookup running, locate the user; otherwise refresh
     * when WeatherPrefs reports the weather as stale and no reload is pending.
     */
    public final void resolveLocation() {
        place = UserCityStore.getUserCity(getContext());
        if (place == null && !loading) {
            requestLocation();
        } else if (WeatherPrefs.INSTANCE.shouldRefreshWeather(place) && !refreshing) {
            refreshLocation();
        }
    }

    public final void requestLocation() {
        // When a city is already known and the city database is ready, no lookup is needed and the
        // card is simply redrawn.
        if (place != null && CityDatabase.isDatabaseReady()) {
            updateWeather();
            return;
        }
        loading = true;
        if (weatherLoader == null) {
            weatherLoader = new LocationHelper(new LocationCallback() {
                @Override
                public void onLocated(CityInfo city) {
                    loading = false;
                    if (city != null) {
                        // The city is saved first because refreshLocation reads it back from
                        // UserCityStore rather than taking it as an argument.
                        UserCityStore.saveUserCity(context, city);
                        if (!refreshing) {
                            refreshLocation();
                        }
                    }
                }

                @Override
                public void onLocateFailed() {
                    loading = false;
                }
            });
        }
        weatherLoader.start();
    }

    public final void refreshLocation() {
        refreshing = true;
        // Compares the stored city with the field; the second loadWeather argument is true only
        // when the city changed since the field was last set.
        CityInfo updated = UserCityStore.getUserCity(context);
        if (updated != null && !updated.equals(place)) {
            place = updated;
            weatherRefresher.loadWeather(place, true, false);
        } else {
            weatherRefresher.loadWeather(place, false, false);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateWeather() {
        // The city is re-read on every redraw, so a city saved by a lookup or elsewhere is picked
        // up without any extra call.
        place = UserCityStore.getUserCity(getContext());
        if (place == null) {
            setVisibility(GONE);
            return;
        }
        Calendar today = Calendar.getInstance();
        // Signed day count from today to the selected date, used to choose between today's
        // conditions and a forecast day.
        long daysAfterToday = CalendarUtils.daysBetween(
                today.getTimeInMillis(),
                selectedDate.getTimeInMillis()
        );
        boolean isCurrentCondition = true;
        int dayCode = CalendarUtils.toDayCode(today);
        // Only days 1 to 14 ahead use the selected day's forecast. Today, past dates and dates 15
        // or more days out all fall back to today's data with the current temperature. Example: 3
        // days ahead gives daysAfterToday = 3, the selected day's code and a forecast label; 20
        // days ahead shows today.
        boolean withinForecastWindow = (daysAfterToday > 0) && (daysAfterToday < 15);
        if (withinForecastWindow) {
            isCurrentCondition = false;
            dayCode = CalendarUtils.toDayCode(selectedDate);
        }
        WeatherHelper helper = WeatherHelper.INSTANCE;
        WeatherDetailEntity.DailyWeather dailyWeather = helper.getCachedDailyWeather(place, dayCode);
        // The card stays hidden until the cache holds an entry for this city and day, and it
        // reappears on a later redraw once it does.
        if (dailyWeather == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        showLocation(place);
        final int weatherIconRes = helper.getDailyIconRes(dailyWeather);
        final String conditionText = dailyWeather.getWeatherCondition();
        final String temperatureRange = formatTemperatureRange(dailyWeather);
        if (iconView != null) {
            iconView.setImageResource(weatherIconRes);
        }
        if (conditionView != null) {
            conditionView.setText(conditionText);
        }
        // Today's layout shows the label, the low/high range in rangeView and the live temperature
        // in the large view. A forecast day hides rangeView and puts the range in the large view
        // instead.
        if (isCurrentCondition) {
            if (dateView != null) {
                dateView.setText("当前温度");
            }
            if (rangeView != null) {
                rangeView.setVisibility(VISIBLE);
                rangeView.setText(temperatureRange);
            }
            WeatherDetailEntity.CurrentWeather currentWeather = helper.getCurrentWeather(place);
            if (currentTempView != null && currentWeather != null) {
                currentTempView.setText(currentWeather.getTemp() + "°");
            }
        } else {
            if (dateView != null) {
                dateView.setText(formatDayLabel(daysAfterToday));
            }
            if (rangeView != null) {
                rangeView.setVisibility(GONE);
            }
            if (currentTempView != null) {
                currentTempView.setText(temperatureRange);
            }
        }
        // Empty text and a zero background resource are the "no AQI" defaults. They also hold
        // whatever had been set before an exception stopped the try block.
        String airQualityText = "";
        int airQualityBackgroundRes = 0;
        try {
            int aqiValue = NumberUtils.toInt(dailyWeather.getAqi(), -1);
            airQualityText = helper.getAqiLevelText(aqiValue);
            if (!TextUtils.isEmpty(airQualityText)) {
                // The level text is followed by the raw value, for example the level text plus "
                // 85".
                airQualityText = airQualityText + " " + aqiValue;
            }
            airQualityBackgroundRes = helper.getAqiBackground(aqiValue);
        } catch (Throwable e) {
            // keep the values resolved so far
        }

        // The AQI badge is shown only when both a level text and a positive background resource
        // were found.
        if (TextUtils.isEmpty(airQualityText) || airQualityBackgroundRes <= 0) {
            airQualityView.setVisibility(GONE);
        } else {
            airQualityView.setVisibility(VISIBLE);
            airQualityView.setText(airQualityText);
            airQualityView.setBackgroundResource(airQualityBackgroundRes);
        }
    }

    /**
     * Returns null when the entry or either temperature is missing. Otherwise the night value
     * comes first, for example day "28" and night "19" give "19/28°".
     */
    public final String formatTemperatureRange(WeatherDetailEntity.DailyWeather weather) {
        if (weather == null) {
            return null;
        }
        String high = weather.getDayTemp();
        String low = weather.getNightTemp();
        if (TextUtils.isEmpty(high) || TextUtils.isEmpty(low)) {
            return null;
        }
        return low + "/" + high + "°";
    }

    /**
     * Fixed labels cover offsets -1, 1 and 2; any other offset is the number followed by a fixed
     * suffix. updateWeather only passes offsets from 1 to 14 here.
     */
    public final String formatDayLabel(long dayOffset) {
        if (dayOffset == -1) {
            return "\u6628\u5929";
        } else if (dayOffset == 1) {
            return "\u660e\u5929";
        } else if (dayOffset == 2) {
            return "\u540e\u5929";
        }
        return dayOffset + "\u5929\u540e";
    }

    public final void showLocation(CityInfo city) {
        if (locationView == null) {
            return;
        }
        // With no city passed in, the stored city is used; if there is none, the label is left
        // unchanged.
        if (city == null) {
            city = UserCityStore.getUserCity(getContext());
            if (city == null) {
                return;
            }
        }
        String shortName = CityAbbreviations.getShortCityName(
                getContext(),
                city.getCityZh(),
                city.getCityId());
        locationView.setText(shortName);
    }
}
