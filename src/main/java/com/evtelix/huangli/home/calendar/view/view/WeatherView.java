/*
 * Weather card for a chosen date. It shows the forecast for dates 1 to 14 days ahead, and today's
 * current temperature for any other date, plus an icon, condition, range, air-quality badge and
 * location name. setDate stores the date and runs checkWeather, which starts either a location
 * lookup through the gi loader or a weather fetch through the vo fetcher. setDate then redraws
 * from stored data with refreshView. The po callbacks a(Pair) and g() clear refreshed and redraw.
 * The refreshed and fetching flags keep a fetch or a lookup from starting again while one is
 * pending.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.CityDao;
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity;
import com.umeng.umzid.pro.fi;
import com.umeng.umzid.pro.gi;
import com.umeng.umzid.pro.hi;
import com.umeng.umzid.pro.ki;
import com.umeng.umzid.pro.mi;
import com.umeng.umzid.pro.nr;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.po;
import com.umeng.umzid.pro.qo;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vo;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.zo;
import com.umeng.umzid.pro.zq;

import java.util.Calendar;
import java.util.List;

public class WeatherView extends LinearLayout implements po {

    private ImageView iconView;
    private TextView conditionView;
    private TextView rangeView;
    private Context context;
    private gi weatherLoader;
    private TextView airQualityView;
    private TextView locationView;
    private TextView currentTempView;
    private TextView dateView;

    /**
     * Defaults to now in initViews. setDate replaces it only with a non-null value.
     */
    private Calendar date;
    private vo fetcher;
    /**
     * Last location read through mi.a. requestWeather compares it with a new read to decide which
     * fetch to start.
     */
    private fi location;

    /**
     * Set when a weather request starts and cleared by the po callbacks. While set, checkWeather
     * and the location callback do not request again.
     */
    private boolean refreshed;
    /**
     * True while the gi loader is looking up a location. Cleared on its success or failure
     * callback and on detach.
     */
    private boolean fetching;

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
     * Turns a day offset into a label: -1 gives "昨天", 1 gives "明天", 2 gives "后天", and others, for
     * example 5, give "5天后".
     */
    private String dayOffsetText(long delta) {
        return delta == -1 ? "昨天" : delta == 1 ? "明天" : delta == 2 ? "后天" : (delta + "天后");
    }

    /**
     * Formats night then day, for example night "12" and day "20" give "12/20°". Returns null if
     * either value is empty.
     */
    private String tempRangeText(WeatherDetailEntity.DailyWeather dailyWeather) {
        if (dailyWeather == null) return null;
        String daily = dailyWeather.getDayTemp(), night = dailyWeather.getNightTemp();
        return (TextUtils.isEmpty(daily) || TextUtils.isEmpty(night))
                ? null : night + "/" + daily + "°";
    }

    /**
     * Redraws from stored data only and never starts a fetch. The card is hidden when no saved
     * location exists or no daily entry is found for the chosen index.
     */
    private void refreshView() {
        fi loc = mi.a(getContext());
        location = loc;
        if (loc == null) {
            setVisibility(View.GONE);
            return;
        }

        // 0：展示未来天气，1：展示当前天气
        int showType;
        Calendar today = Calendar.getInstance();
        long diffDays = or.a(today.getTimeInMillis(), date.getTimeInMillis());
        int index = or.e(date);
        int todayIndex = or.e(today);
        // A date 1 to 14 days ahead uses its own day index in forecast mode. Today, past dates and
        // dates 15 or more days ahead fall back to today's index in current mode.
        if (diffDays > 0 && diffDays < 15) {
            showType = 0;
        } else {
            index = todayIndex;
            showType = 1;
        }
        WeatherDetailEntity.DailyWeather daily = zo.d.a(loc, index);
        if (daily == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        updateLocation(loc);

        int iconID = zo.d.a(daily);
        if (iconView != null) {
            iconView.setImageResource(iconID);
        }

        String dailyCondition = daily.getWeatherCondition();
        if (conditionView != null) {
            conditionView.setText(dailyCondition);
        }

        String temp = tempRangeText(daily);
        // Forecast mode shows the day label and puts the range in the large temperature field,
        // with the separate range view hidden.
        if (showType != 1) {
            if (dateView != null) {
                dateView.setText(dayOffsetText(diffDays));
            }
            if (rangeView != null) {
                rangeView.setVisibility(View.GONE);
            }
            if (currentTempView != null) {
                currentTempView.setText(temp);
            }
        } else {
            if (dateView != null) {
                dateView.setText("当前温度");
            }
            if (rangeView != null) {
                rangeView.setVisibility(View.VISIBLE);
                rangeView.setText(temp);
            }
            // Current mode shows the current temperature in the large field, left unchanged if no
            // current data exists, and the range in its own view.
            WeatherDetailEntity.CurrentWeather current = zo.d.a(loc);
            if (currentTempView != null && null != current) {
                currentTempView.setText(current.getTemp() + "°");
            }
        }

        String qualityText = "";
        int qualityBg = 0;
        try {
            // The AQI is converted by nr.b with -1 as the second argument. The label and badge
            // background are both derived from that value, and the number is appended to the
            // label.
            int aqi = nr.b(daily.getAqi(), -1);
            qualityText = zo.d.c(aqi);
            if (!TextUtils.isEmpty(qualityText)) {
                qualityText = qualityText + " " + aqi;
            }
            qualityBg = zo.d.a(aqi);
        } catch (Throwable t) {
        }
        // The badge shows only with a non-empty label and a positive background resource. Any
        // failure above leaves it hidden.
        if (!TextUtils.isEmpty(qualityText) && qualityBg > 0) {
            airQualityView.setVisibility(View.VISIBLE);
            airQualityView.setText(qualityText);
            airQualityView.setBackgroundResource(qualityBg);
        } else {
            airQualityView.setVisibility(View.GONE);
        }
    }

    private void initViews(Context context) {
        this.context = context;
        this.date = Calendar.getInstance();
        inflate(context, R.layout.view_huangli_wether, this);
        currentTempView = findViewById(R.id.tv_current_temperature);
        dateView = findViewById(R.id.tv_weather_date);
        iconView = findViewById(R.id.iv_weather_icon);
        conditionView = findViewById(R.id.tv_weather_text);
        rangeView = findViewById(R.id.tv_temperature_range);
        airQualityView = findViewById(R.id.tv_air_quality);
        locationView = findViewById(R.id.tv_weather_location);
        // A tap passes the context to qo.G.a and reports an event key through sr.a.
        setOnClickListener(new vr(view -> {
            qo.G.a(getContext());
            sr.a("tabcalendar_cardhuangli_weather_click");
        }));
        fetcher = new vo(this);
    }

    private void updateLocation(fi loc) {
        if (locationView == null) return;
        if (loc == null) {
            loc = mi.a(getContext());
            if (loc == null) return;
        }
        String text = ki.a(getContext(), loc.e(), loc.b());
        locationView.setText(text);
    }

    /**
     * Marks a request as pending first. If the saved location differs from the cached one, the
     * cache is updated and the fetch is called with true; otherwise the cached location is fetched
     * with false.
     */
    private void requestWeather() {
        refreshed = true;
        fi loc = mi.a(context);
        if (loc != null && !loc.equals(location)) {
            location = loc;
            fetcher.a(loc, true, false);
        } else {
            fetcher.a(location, false, false);
        }
    }

    /**
     * With no saved location and no lookup running, a location lookup starts. With a location for
     * which zq.a.a holds and no request pending, a weather request starts.
     */
    private void checkWeather() {
        location = mi.a(getContext());
        if (location == null && !fetching) {
            loadLocation();
        } else if (zq.a.a(location) && !refreshed) {
            requestWeather();
        }
    }

    /**
     * Starts the gi loader, created once and reused. On success it saves the location through mi.a
     * and requests weather unless a request is already pending. On failure only fetching is
     * cleared.
     */
    private void loadLocation() {
        if (location != null && CityDao.hasCity()) {
            // 有持久化的地址，并且有导入数据库
            refreshView();
        } else {
            fetching = true;
            if (weatherLoader == null) {
                weatherLoader = new gi(context, new hi() {
                    @Override
                    public void a(fi loc) {
                        fetching = false;
                        if (loc != null) {
                            mi.a(context, loc);
                            if (!refreshed) {
                                requestWeather();
                            }
                        }
                    }

                    @Override
                    public void a() {
                        fetching = false;
                    }
                });
            }
            weatherLoader.a(context);
        }
    }

    @Override
    public void a(Pair<WeatherDetailEntity, List<?>> weatherEntityListPair) {
        // New weather data has arrived, so a later checkWeather may request again, and the card is
        // redrawn from it.
        refreshed = false;
        refreshView();
    }

    /**
     * A null date keeps the previous one but still checks for data and redraws.
     */
    public void setDate(Calendar date) {
        if (date != null) {
            this.date = date;
        }
        checkWeather();
        refreshView();
    }

    @Override
    public void g() {
        refreshed = false;
        refreshView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loader and clears fetching, so the next checkWeather after reattaching can
        // start a fresh lookup.
        if (weatherLoader != null) {
            weatherLoader.a();
        }
        fetching = false;
    }
}
