/*
 * Shows one day's almanac card: lunar date, week line, stem-branch line, yi and ji words, and a
 * festival row. setDate is the usual entry; it derives year, month, day and lunar date from a
 * Calendar, calls updateDate for the almanac text, then calls loadFestivals. loadFestivals fills
 * the festival row in a FestivalLoader callback. Clicking the lucky-day entry opens
 * LuckyDayInquiryActivity, and clicking the festival row opens the festivals list for that date.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.Analytics;
import core.base.common.callback.ResultCallback;

import com.evtelix.calendar.R;
import com.evtelix.huangli.activity.LuckyDayInquiryActivity;
import com.evtelix.huangli.database.entity.FestivalEntity;
import com.evtelix.huangli.festival.FestivalLoader;
import com.evtelix.huangli.festival.FestivalsInDayActivity;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.lunar.LunarConverter;
import com.evtelix.huangli.almanac.AlmanacText;

import java.util.Calendar;
import java.util.List;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.ui.DateUtils2;

public class HuangLiView extends LinearLayout {

    private TextView lunarDateView;
    private TextView weekView;
    private TextView lunarExtraView;
    private TextView yiView;
    private TextView jiView;

    private LinearLayout festivalLayout;
    private TextView festivalView;
    private TextView festivalDaysLeftView;


    public HuangLiView(Context context) {
        super(context);
        initView(context);
    }

    public HuangLiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HuangLiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private String buildFestivalText(List<FestivalEntity> festivals, final String lunarStr) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true, lunarAdded = !TextUtils.isEmpty(lunarStr);
        if (festivals != null && festivals.size() > 0) {
            for (FestivalEntity festival : festivals) {
                if (festival == null) {
                    continue;
                }
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("　");
                }
                if (lunarAdded && festival.getPriority() < 40) {
                    // 农历文字放在优先级低于40的节日前方
                    sb.append(lunarStr);
                    sb.append("　");
                    lunarAdded = false;
                }
                String showName;
                // Names that are empty or longer than 5 characters are replaced by the festival's
                // short name.
                if (!TextUtils.isEmpty(festival.getName()) && festival.getName().length() <= 5) {
                    showName = festival.getName();
                } else {
                    showName = festival.getShortName();
                }
                sb.append(showName);
            }
        }
        if (lunarAdded) {
            // 农历文字还没加上
            if (!isFirst) {
                // 前面有节日
                sb.append("　");
            }
            sb.append(lunarStr);
        }
        if (TextUtils.isEmpty(lunarStr)) {
            if (festivals != null && festivals.size() == 1) {
                festivals.get(0).getType();
            }
        }
        return sb.toString();
    }


    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_huangli, this);

        lunarDateView = findViewById(R.id.huangli_lunar_date_view);
        weekView = findViewById(R.id.tv_week);
        lunarExtraView = findViewById(R.id.huangli_lunar_extra_view);
        yiView = findViewById(R.id.tv_yi);
        jiView = findViewById(R.id.tv_ji);

        festivalLayout = findViewById(R.id.festival_layout);
        festivalView = findViewById(R.id.festival_tv);
        festivalDaysLeftView = findViewById(R.id.festival_days_left_tv);

        // The custom font is applied only to the lunar date; if loading the asset fails, the
        // default typeface is kept.
        try {
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/siyuan.otf");
            lunarDateView.setTypeface(face);
        } catch (Exception e) {
            // pass
        }

        findViewById(R.id.huangli_select_luck_day).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                Analytics.track("tabcalendar_cardhuangli_telderix_click");
                LuckyDayInquiryActivity.start(context);
            }
        }));
    }

    /**
     * 加载当日节日
     */
    private void loadFestivals(final Calendar calendar) {
        if (calendar == null) {
            festivalLayout.setVisibility(GONE);
            return;
        }
        // The result arrives in a callback, and the row is hidden only when there are no festivals
        // and the lunar string is empty.
        FestivalLoader.load(calendar, new ResultCallback<List<FestivalEntity>>() {
            @Override
            public void onSuccess(List<FestivalEntity> result) {
                String lunarStr = LunarConverter.toLunarString(calendar);
                if ((result == null || result.size() <= 0) && TextUtils.isEmpty(lunarStr)) {
                    if (festivalLayout != null) {
                        // 没有节日，隐藏
                        festivalLayout.setVisibility(GONE);
                    }
                    return;
                }
                if (festivalLayout != null) {
                    festivalLayout.setVisibility(VISIBLE);
                }
                if (festivalView != null) {
                    festivalView.setText(buildFestivalText(result, lunarStr));
                }

                // Days from now to the target date, as given by DateUtils2.daysBetween: 0 shows
                // 今天, 1 shows 明天, 2 to 364 show N天后, and past dates or 365 or more leave the text
                // empty.
                long days = DateUtils2.daysBetween(Calendar.getInstance().getTimeInMillis(),
                        calendar.getTimeInMillis());
                String daysLeftStr = "";
                if (days >= 0) {
                    if (days == 0) {
                        daysLeftStr = "今天";
                    } else if (days == 1) {
                        daysLeftStr = "明天";
                    } else if (days < 365) {
                        daysLeftStr = Math.abs(days) + "天后";
                    }
                }
                if (festivalDaysLeftView != null) {
                    festivalDaysLeftView.setText(daysLeftStr);
                }
                if (festivalLayout != null) {
                    // The listener is set again on each successful load so it captures this call's
                    // calendar.
                    festivalLayout.setOnClickListener(new ClickListenerWrapper(view -> {
                        Analytics.track("tabcalendar_cardhuangli_festival_click");
                        FestivalsInDayActivity.start(getContext(), calendar);
                    }));
                }
            }
        });

    }

    /**
     * Computes the lunar date when the lunar argument is null; setDate always passes one, so this
     * fallback serves other callers. lunarInfo[0] is used as the lunar year.
     */
    public void updateDate(final int year, final int month, final int date, String week, final int[] lunar) {
        int[] lunarInfo = lunar;
        if (lunarInfo == null) {
            // 如果输入空，取计算值
            lunarInfo = CalendarUtil.toLunarDate(year, month, date);
        }
        String lunarStr = CalendarUtil.formatLunarDate(lunarInfo);
        lunarDateView.setText(lunarStr);

        Calendar calendar = Calendar.getInstance();
        // The first day of the week must be set before WEEK_OF_YEAR is read, or the week number
        // would follow the locale default.
        calendar.setFirstDayOfWeek(DateUtils2.getFirstDayOfWeek());
        // The hour comes from the current time, not the target date; its stem-branch is shown only
        // when the date is today.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        calendar.set(year, month, date);
        int week2 = calendar.get(Calendar.WEEK_OF_YEAR);

        // 干支
        int dayGan = CalendarUtil.getDayStemIndex(year, month, date);
        int monGan = CalendarUtil.getMonthIndex(year, month, date);
        int yearGan = CalendarUtil.getYearIndex(year, month, date);
        int hourIndex = CalendarUtil.getHourIndex(yearGan, hour);


        String dayGanStr = CalendarUtil.formatGanZhi(dayGan);
        String lunarYear = CalendarUtil.formatLunarYear(lunarInfo[0]);
        String monGanStr = CalendarUtil.formatGanZhi(monGan);
        String yearGanStr = CalendarUtil.formatGanZhi(yearGan);
        String hourGanStr = CalendarUtil.formatGanZhi(hourIndex);
        String lunarExtra = "";
        String weekStr = "";
        if (getResources() != null) {
            Calendar today = Calendar.getInstance();
            if (DateUtils2.isSameDay(calendar, today)) {
                // Today's format includes the hour stem-branch; other dates use the format without
                // it.
                lunarExtra = getResources().getString(R.string.huangli_format_lunar_extra_1, dayGanStr,
                        lunarYear, monGanStr, yearGanStr, hourGanStr);
            } else {
                lunarExtra = getResources().getString(R.string.huangli_format_lunar_extra_2, dayGanStr,
                        lunarYear, monGanStr, yearGanStr);
            }

            weekStr = getResources().getString(R.string.huangli_format_week, week, week2);
        }

        weekView.setText(weekStr);
        lunarExtraView.setText(lunarExtra);

        // 黄历
        int yearGanForYiJi = yearGan;
        // Derived index passed to AlmanacText; for example, yearGan 10 and monGan 5 give (5-2)%12
        // = 3, then (10-3)%12 = 7. Java's % keeps the sign of the left operand, so a smaller
        // yearGan yields a negative value.
        int yiJiMonthGan = (yearGanForYiJi - (monGan - 2) % 12) % 12;

        int yiJiYearGan = yearGan % 60;  // 60甲子年位置

        String[] values = AlmanacText.getYiJiNames(getContext(), yiJiMonthGan, yiJiYearGan);
        // Fewer than two values, or none, show 无 in both the yi and ji fields.
        if (values == null || values.length < 2) {
            yiView.setText("无");
            jiView.setText("无");
            return;
        }
        // Each list is shortened through AlmanacText.limitLength with 3.
        String yi = AlmanacText.limitLength(values[0], 3);
        String ji = AlmanacText.limitLength(values[1], 3);
        yiView.setText(yi);
        jiView.setText(ji);
    }

    public void setDate(final Calendar calendar) {
        if (calendar == null) {
            return;
        }
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int date = calendar.get(Calendar.DATE);
        final int[] lunar = CalendarUtil.toLunarDate(year, month, date);
        updateDate(year, month, date, DateUtils2.formatDateText(calendar, 1), lunar);

        // 加载节日
        loadFestivals(calendar);
    }

}
