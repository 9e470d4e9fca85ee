/*
 * Shows a one-day almanac card: the lunar date, the week number with weekday, the 干支 line with
 * zodiac, the 宜/忌 lists, and a festival row that can include a solar-term label. setDate is the
 * entry point. It derives the lunar array and weekday text, fills the synchronous part through
 * updateLunarInfo, then calls loadFestivals. The callback from loadFestivals fills the festival
 * row later through buildFestivalText. Every constructor runs initViews, which looks up the child
 * views once, so those views must exist in view_huangli before any update method is called.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.YiJiQuery;
import com.evtelix.huangli.database.entity.FestivalEntity;
import com.evtelix.huangli.festival.activity.FestivalOneDayActivity;
import com.evtelix.huangli.telderix.activity.TeldeRixQueryActivity;
import com.umeng.umzid.pro.bq;
import com.umeng.umzid.pro.cq;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.ss;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;
import com.umeng.umzid.pro.xk;

import java.util.Calendar;
import java.util.List;

/**
 *  1.农历时间，星期
     2.当日干支纪年，生肖，四柱
     3.宜，忌
     4.节日
     5.节气
 */

public class HuangLiView extends LinearLayout {

    /**
     * Child views cached by initViews; the three festival views are written only from
     * loadFestivals and its callback.
     */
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
        initViews(context);
    }

    public HuangLiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HuangLiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private String buildFestivalText(List<FestivalEntity> festivalEntities, String lunarNode) {
        StringBuilder builder = new StringBuilder();
        boolean firstFestival = true;
        boolean fillNodeLunar = !TextUtils.isEmpty(lunarNode);
        if (festivalEntities != null && festivalEntities.size() > 0) {
            for (FestivalEntity entity : festivalEntities) {
                // Null entries are skipped before the separator logic, so they leave no extra gap.
                if (entity == null) continue;
                if (firstFestival) {
                    firstFestival = false;
                } else {
                    builder.append("\u3000");
                }
                // 节气插在第一个优先级低于40的节日之前
                if (fillNodeLunar && entity.getPriority() < 40) {
                    builder.append(lunarNode);
                    builder.append("\u3000");
                    fillNodeLunar = false;
                }
                // A name of 1 to 5 characters is shown as is; an empty name or one of 6 or more
                // characters falls back to the short name.
                builder.append((!TextUtils.isEmpty(entity.getName()) && entity.getName().length() <= 5)
                        ? entity.getName() : entity.getShortName());
            }
        }
        // The node is still pending when no entity had priority below 40 or the list was empty. A
        // separator goes before it only if some festival was written.
        if (fillNodeLunar) {
            if (!firstFestival) {
                builder.append("\u3000");
            }
            builder.append(lunarNode);
        }
        if (!TextUtils.isEmpty(lunarNode)) {
            final int size = festivalEntities == null ? 0 : festivalEntities.size();
        } else if (festivalEntities != null && festivalEntities.size() == 1) {
            int type = festivalEntities.get(0).getType();
        }
        return builder.toString();
    }

    private void initViews(Context context) {
        // Inflates the card layout with this view as the parent, so the findViewById calls below
        // search the card's own children.
        LayoutInflater.from(context).inflate(R.layout.view_huangli, this);
        lunarDateView = findViewById(R.id.huangli_lunar_date_view);
        weekView = findViewById(R.id.tv_week);
        lunarExtraView = findViewById(R.id.huangli_lunar_extra_view);
        yiView = findViewById(R.id.tv_yi);
        jiView = findViewById(R.id.tv_ji);
        festivalLayout = findViewById(R.id.festival_layout);
        festivalView = findViewById(R.id.festival_tv);
        festivalDaysLeftView = findViewById(R.id.festival_days_left_tv);
        // If the font asset cannot be loaded, the lunar date keeps its default typeface.
        try {
            Typeface lunar = Typeface.createFromAsset(context.getAssets(), "fonts/huangli_lunar.otf");
            lunarDateView.setTypeface(lunar);
        } catch (Exception e) {

        }
        // Tapping the lucky-day entry passes an event key to sr.a and opens TeldeRixQueryActivity.
        // The listener is wrapped in vr around a wr callback.
        findViewById(R.id.huangli_select_luck_day).setOnClickListener(new vr(
                new wr() {
                    @Override
                    public void onClick(View view) {
                        sr.a("tabcalendar_cardhuangli_telderix_click");
                        TeldeRixQueryActivity.start(context);
                    }
                }
        ));
    }

    /**
     * 设置农历信息
     *
     * @param year     公历年
     * @param month    公历月
     * @param day      公历日期
     * @param week     星期
     * @param lunarArr 农历
     */
    public void updateLunarInfo(int year, int month, int day,
                                String week, int[] lunarArr) {
        //初始化农历信息
        if (lunarArr == null) {
            // Callers may pass null; the lunar array is then computed from the same year, month
            // and day.
            lunarArr = bq.b(year, month, day);
        }
        String lunar = bq.a(lunarArr);
        lunarDateView.setText(lunar);

        String lunarExtra = "";
        //生肖，四柱
        Calendar as = Calendar.getInstance();
        as.setFirstDayOfWeek(or.c());
        int hour = as.get(Calendar.HOUR_OF_DAY);
        // month is 0-based, as Calendar expects; setDate passes Calendar.MONTH through unchanged.
        as.set(year, month, day);
        // The week number depends on the first day of the week set from or.c() above.
        int weekIndex = as.get(Calendar.WEEK_OF_YEAR);
        int yearGanZhi = bq.e(year, month, day);
        int chinaMonth = bq.d(year, month, day);
        int dayGanZhi = bq.c(year, month, day);
        int timeGanZhi = bq.b(dayGanZhi, hour);
        String year1 = bq.d(yearGanZhi);
        // The zodiac comes from element 0 of the lunar array, while the stem-branch values come
        // from the solar date.
        String zodiac = bq.c(lunarArr[0]);
        String month1 = bq.d(chinaMonth);
        String day1 = bq.d(dayGanZhi);
        String time = bq.d(timeGanZhi);
        // 农历信息(生肖、年号)
        String weekInfo = "";
        // If resources are unavailable, both the week text and the 干支 text stay empty.
        if (getResources() != null) {
            weekInfo = getResources().getString(R.string.card_huangli_week_format, weekIndex, week);
            // When or.b holds for the shown date and now, the today format with five values,
            // including the hour pillar, is used. Otherwise the four-value format without the hour
            // is used.
            if (or.b(as, Calendar.getInstance())) {
                lunarExtra = getResources().getString(R.string.card_huangli_ganzhi_format_today, year1, zodiac, month1, day1, time);
            } else {
                lunarExtra = getResources().getString(R.string.card_huangli_ganzhi_format, year1, zodiac, month1, day1);
            }
        }
        weekView.setText(weekInfo);
        lunarExtraView.setText(lunarExtra);
        //宜忌
        int monthIndex = (dayGanZhi - ((chinaMonth - 2) % 12)) % 12;
        int dayIndex = dayGanZhi % 60;
        String[] yiji = YiJiQuery.query(getContext(), monthIndex, dayIndex);
        // A missing result or one with fewer than two entries shows "无" for both lists.
        if (yiji == null || yiji.length < 2) {
            yiView.setText("无");
            jiView.setText("无");
        } else {
            // Each list is first truncated with argument 3. If the result is still longer than 10
            // characters, it is redone with argument 2.
            String yi = YiJiQuery.truncate(yiji[0], 3);
            String ji = YiJiQuery.truncate(yiji[1], 3);
            if (yi.length() > 10) {
                yi = YiJiQuery.truncate(yiji[0], 2);
            }
            if (ji.length() > 10) {
                ji = YiJiQuery.truncate(yiji[1], 2);
            }
            yiView.setText(yi);
            jiView.setText(ji);
        }
    }

    /**
     * A null calendar hides the festival row at once; otherwise xk.a loads that day's festivals
     * and the callback fills the row.
     */
    private void loadFestivals(final Calendar calendar) {
        if (calendar == null) {
            festivalLayout.setVisibility(GONE);
            return;
        }

        xk.a(calendar, new ss<List<FestivalEntity>>() {
            @Override
            public void onSuccess(final List<FestivalEntity> entities) {
                String dateSymbol = cq.b(calendar);
                // The row is hidden only when there are no festivals and cq.b also gave no date
                // symbol. Either one alone keeps it visible.
                if ((entities == null || entities.size() <= 0) && TextUtils.isEmpty(dateSymbol)) {
                    if (festivalLayout != null) {
                        festivalLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                if (festivalLayout != null) {
                    festivalLayout.setVisibility(View.VISIBLE);
                }
                if (festivalView != null) {
                    festivalView.setText(buildFestivalText(entities, dateSymbol));
                }
                // Label for the day count: 0 shows "今天", 1 shows "明天", 2 to 364 show for example
                // "30天后", and negative counts or 365 and above show nothing.
                long diffDay = or.a(Calendar.getInstance().getTimeInMillis(), calendar.getTimeInMillis());
                String daysText = "";
                if (diffDay >= 0) {
                    if (diffDay == 0) {
                        daysText = "今天";
                    } else if (diffDay == 1) {
                        daysText = "明天";
                    } else if (diffDay < 365) {
                        daysText = Math.abs(diffDay) + "天后";
                    }
                }

                if (festivalDaysLeftView != null) {
                    festivalDaysLeftView.setText(daysText);
                }
                if (festivalLayout != null) {
                    // The listener is replaced on each load, so a tap opens the festival page for
                    // the most recently loaded calendar.
                    festivalLayout.setOnClickListener(new vr(
                            view -> {
                                sr.a("tabcalendar_cardhuangli_festival_click");
                                FestivalOneDayActivity.start(
                                        getContext(),
                                        calendar
                                );
                            }
                    ));
                }
            }
        });
    }

    /**
     * A null date is ignored. Otherwise the lunar and 宜忌 parts are filled at once and the festival
     * row is filled when its load returns.
     */
    public void setDate(Calendar date) {
        if (date == null) return;
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DATE);
        int[] lunarArr = bq.b(year, month, day);
        String week = or.a(date, 1);
        this.updateLunarInfo(year, month, day, week, lunarArr);
        // 加载节假日信息
        loadFestivals(date);
    }
}
