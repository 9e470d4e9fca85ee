/*
 * Card view that shows one day's almanac entry: the lunar date, the week number with a day label,
 * the ganzhi text, the 宜/忌 lists, and any festivals or solar term for that day. bindCalendar is
 * the entry point. It reads the date fields, computes the lunar date, fills the text through
 * setDate and then starts loadFestivals, whose asynchronous result shows or hides the festival
 * row. initView must run first, from the constructor, because every later step writes into the
 * views it looks up. Tapping the lucky-day entry or the festival row logs an analytics event and
 * opens the matching activity.
 */
package com.ralrazo.home.calendar.view.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralrazo.database.entity.FestivalEntity;
import com.ralrazo.festival.activity.FestivalOneDayActivity;
import com.ralrazo.telderix.activity.TeldeRixQueryActivity;
import com.evtelix.calendar.R;

import data.lunar.FestivalManager;

import app.navigation.CalendarUtils;

import app.navigation.ThemeUtils;

import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.util.Calendar;
import java.util.List;

import app.ui.permission.SuperClickWrapper;

import app.calendar.db.AlmanacDictionary;

import app.observer.BaseSingleObserver;

import analytics.Analytics;

public class HuangLiView extends RelativeLayout {

    public TextView lunarDateView;
    public TextView weekView;
    public TextView lunarExtraView;
    public TextView yiView;
    public TextView jiView;
    public LinearLayout festivalLayout;
    public TextView festivalTextView;
    public TextView festivalDaysLeftView;


    public HuangLiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(final Context context) {
        inflate(context, R.layout.view_huangli, this);
        setBackgroundResource(R.drawable.bg_gray_selector);
        ImageView huangliImage = findViewById(R.id.iv_huangli);
        ThemeUtils.clearImageTint(huangliImage);

        lunarDateView = findViewById(R.id.huangli_lunar_date_view);
        weekView = findViewById(R.id.tv_week);
        lunarExtraView = findViewById(R.id.huangli_lunar_extra_view);
        yiView = findViewById(R.id.tv_yi);
        jiView = findViewById(R.id.tv_ji);

        festivalLayout = findViewById(R.id.festival_layout);
        festivalTextView = findViewById(R.id.festival_tv);
        festivalDaysLeftView = findViewById(R.id.festival_days_left_tv);

        // If the font file is missing or unreadable, the default typeface stays in place and the
        // view does not fail.
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/huangli_lunar.otf");
            lunarDateView.setTypeface(typeface);
        } catch (Exception ignored) {
        }

        TextView luckyDayView = findViewById(R.id.huangli_select_luck_day);
        luckyDayView.setCompoundDrawablesWithIntrinsicBounds(null, null, ThemeUtils.fortuneArrowSelector(), null);
        luckyDayView.setOnClickListener(new SuperClickWrapper(v -> {
            Analytics.logEvent("tabcalendar_cardhuangli_telderix_click");
            TeldeRixQueryActivity.start(context);
        }));
    }

    /**
     * @param year    阳历年，比如2016年的话就写2016
     * @param month   阳历月，日历的月，比如3月这个参数写2
     * @param day     阳历日
     */
    public void setDate(int year, int month, int day, String holiday, int[] lunar) {
        // A lunar array passed in by the caller is used as is; only null triggers conversion from
        // the solar date. Index 0 is read later as the lunar year for the zodiac.
        int[] solarDate = lunar;
        if (solarDate == null)
            solarDate = LunarCalendar.solarToLunar(year, month, day);
        String lunarDateString = LunarCalendar.formatLunarDate(solarDate);

        // 农历日期
        lunarDateView.setText(lunarDateString);

        // The hour is read from the current time before the calendar moves to the target date, so
        // the hour ganzhi always reflects now, not the target day.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(CalendarUtils.getFirstDayOfWeek());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // set(year, month, day) keeps the current time of day, and month is 0-based as in
        // Calendar, which matches the parameter note.
        calendar.set(year, month, day);
        // 星期
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        // 干支
        int yearGanZhiIndex = LunarCalendar.nominalAge(year, month, day);
        int monthGanZhiIndex = LunarCalendar.monthOrdinal(year, month, day);
        int julianDay = LunarCalendar.julianDay(year, month, day);
        int hourGanZhiIndex = LunarCalendar.monthGanzhiIndex(julianDay, hour);
        String yearGanZhi = LunarCalendar.yearGanzhi(yearGanZhiIndex);
        String yearTu = LunarCalendar.yearZodiac(solarDate[0]);
        String monthGanZhi = LunarCalendar.yearGanzhi(monthGanZhiIndex);
        String dayGanZhi = LunarCalendar.yearGanzhi(julianDay);
        String hourGanZhi = LunarCalendar.yearGanzhi(hourGanZhiIndex);
        String weekString = "";
        String ganzhiString = "";
        Resources resources = getResources();
        // Without resources, both strings stay empty and the two views are cleared.
        if (resources != null) {
            weekString = resources.getString(R.string.card_huangli_week_format,
                    weekOfYear,
                    holiday);
            // The hour ganzhi is included only when the target day is today, because it is taken
            // from the current hour.
            if (CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
                ganzhiString = resources.getString(R.string.card_huangli_ganzhi_format_today,
                        yearGanZhi,
                        yearTu,
                        monthGanZhi,
                        dayGanZhi,
                        hourGanZhi);
            } else {
                ganzhiString = resources.getString(R.string.card_huangli_ganzhi_format,
                        yearGanZhi,
                        yearTu,
                        monthGanZhi,
                        dayGanZhi);
            }
        }
        weekView.setText(weekString);
        lunarExtraView.setText(ganzhiString);

        // Example: julianDay 100 and monthGanZhiIndex 5 give ydmMonth (100 - 3 % 12) % 12 = 97 %
        // 12 = 1 and ydmDay 100 % 60 = 40, the keys passed to queryYiJi.
        int ydmMonth = (julianDay - (monthGanZhiIndex - 2) % 12) % 12;
        int ydmDay = julianDay % 60;
        String[] yiJi = AlmanacDictionary.queryYiJi(getContext(), ydmMonth, ydmDay);
        if (yiJi != null && yiJi.length >= 2) {
            //宜
            String yiString = AlmanacDictionary.firstWords(yiJi[0], 3);
            // Three words are tried first; if that text runs over 10 characters, it is cut back to
            // two words.
            if (yiString.length() > 10) {
                yiString = AlmanacDictionary.firstWords(yiJi[0], 2);
            }
            yiView.setText(yiString);
            //忌
            String jiString = AlmanacDictionary.firstWords(yiJi[1], 3);
            if (jiString.length() > 10) {
                jiString = AlmanacDictionary.firstWords(yiJi[1], 2);
            }
            jiView.setText(jiString);
        } else {
            // A null result, or one with fewer than two entries, shows 无 in both fields.
            yiView.setText("无");
            jiView.setText("无");
        }
    }

    public void bindCalendar(Calendar calendar) {
        if (calendar == null) return;
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The lunar date is computed here and passed on, so setDate skips its own conversion.
        int[] lunar = LunarCalendar.solarToLunar(year, month, day);
        String holiday = CalendarUtils.getDayLabel(calendar, 1);
        setDate(year, month, day, holiday, lunar);
        loadFestivals(calendar);
    }

    public final String formatFestivals(List<FestivalEntity> festivals, String festivalWithoutList) {

        StringBuilder festivalBuilder = new StringBuilder();
        boolean showFestivalWithoutList = !TextUtils.isEmpty(festivalWithoutList);
        boolean isFirstItemAdded = false;

        if (festivals != null && festivals.size() > 0) {
            for (FestivalEntity festivalEntity : festivals) {
                if (festivalEntity == null) continue;

                if (!isFirstItemAdded) {
                    isFirstItemAdded = true;
                } else {
                    festivalBuilder.append("\u3000");
                }

                if (showFestivalWithoutList && festivalEntity.getPriority() < 40) {
                    festivalBuilder.append(festivalWithoutList).append("\u3000");
                    showFestivalWithoutList = false;
                }

                // Names of one to five characters are shown in full; empty or longer names fall
                // back to the short name.
                if (!TextUtils.isEmpty(festivalEntity.getName()) && festivalEntity.getName().length() <= 5) {
                    festivalBuilder.append(festivalEntity.getName());
                } else {
                    festivalBuilder.append(festivalEntity.getShortName());
                }
            }
        }

        if (showFestivalWithoutList) {
            // A separator is needed only if a festival was already written.
            if (isFirstItemAdded) {
                festivalBuilder.append("\u3000");
            }
            festivalBuilder.append(festivalWithoutList);
        }

        if (!TextUtils.isEmpty(festivalWithoutList)) {
            if (festivals != null) {
                festivals.size();
            }
        } else if (festivals != null && festivals.size() == 1) {
            festivals.get(0).getType();
        }

        return festivalBuilder.toString();
    }

    public final void loadFestivals(final Calendar calendar) {
        // A null date hides the festival row and skips the query.
        if (calendar == null) {
            festivalLayout.setVisibility(GONE);
            return;
        }

        // The result arrives later on the observer, so each view is null-checked before use.
        FestivalManager.queryFestivalsForDateAsync(calendar, new BaseSingleObserver<List<FestivalEntity>>() {
            @Override
            public void onSuccess(List<FestivalEntity> festivalEntities) {
                String festivalWithoutList = LunarCalendar2.getSolarTermName(calendar);
                if ((festivalEntities != null && festivalEntities.size() > 0) ||
                        !TextUtils.isEmpty(festivalWithoutList)) {
                    if (festivalLayout != null) {
                        festivalLayout.setVisibility(VISIBLE);
                    }
                    if (festivalTextView != null) {
                        String festivalShortNames = formatFestivals(festivalEntities, festivalWithoutList);
                        festivalTextView.setText(festivalShortNames);
                    }
                    String daysLeftString = "";
                    Calendar systemCalendar = Calendar.getInstance();
                    // gapDays counts from now to the target day: 0 shows 今天, 1 shows 明天, 2 to 364
                    // show text such as 5天后, and past days or days a year or more away leave the
                    // text empty.
                    long gapDays = CalendarUtils.daysBetween(systemCalendar.getTimeInMillis(), calendar.getTimeInMillis());
                    if (gapDays >= 0) {
                        if (gapDays == 0) {
                            daysLeftString = "今天";
                        } else if (gapDays == 1) {
                            daysLeftString = "明天";
                        } else if (gapDays < 365) {
                            daysLeftString = Math.abs(gapDays) + "天后";
                        }
                    }

                    if (festivalDaysLeftView != null) {
                        festivalDaysLeftView.setText(daysLeftString);
                    }
                    if (festivalLayout != null) {
                        // The listener captures this call's calendar, so a tap opens the day this
                        // result belongs to.
                        festivalLayout.setOnClickListener(new SuperClickWrapper(v -> onFestivalClick(v, calendar)));
                    }
                } else {
                    if (festivalLayout != null) {
                        festivalLayout.setVisibility(GONE);
                    }
                }
            }
        });
    }

    private void onFestivalClick(View v, Calendar calendar) {
        Analytics.logEvent("tabcalendar_cardhuangli_festival_click");
        FestivalOneDayActivity.open(getContext(), calendar);
    }
}
