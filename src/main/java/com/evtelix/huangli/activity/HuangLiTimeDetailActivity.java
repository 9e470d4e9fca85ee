/*
 * Shows almanac details for the twelve two-hour periods of one day: each period's stem-branch,
 * luck, suitable and avoided activities, and god directions. The day comes from the launch
 * intent's millisecond extra, defaulting to now, or from a date dialog. Each date change goes
 * through refreshHours, which rebuilds all twelve items from the day's stem-branch. When the day
 * is today, it also highlights and scrolls to the current period. A page visit is recorded on
 * create.
 */
package com.evtelix.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import common.base.app.AppContext;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.HourYiJiAdapter;
import com.evtelix.huangli.model.HourItem;
import com.evtelix.huangli.almanac.AlmanacData;
import com.evtelix.huangli.almanac.AlmanacText;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.stats.PageStatistics;
import com.evtelix.huangli.view.DateSelectDialog;
import com.evtelix.huangli.view.SimpleTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;
import app.ui.DateUtils2;

public class HuangLiTimeDetailActivity extends BaseActivity {

    private TextView dateText;
    private ListView hourList;

    private HourYiJiAdapter hourAdapter;
    private Calendar currentDate;
    private List<HourItem> hourItems;

    /**
     * Shows a four-digit year, then two-digit month and day, separated by dots.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    /**
     * Nothing happens for a null context or calendar; the time travels as millis under the key
     * initViews reads back.
     */
    public static void start (Context context, Calendar calendar) {
        if (context == null || calendar == null) {
            return;
        }
        HashMap<String, Object> pramMap = new HashMap<>();
        pramMap.put("key_time_in_millis", calendar.getTimeInMillis());
        DateUtils2.startActivityWithParams(context, HuangLiTimeDetailActivity.class, pramMap);
    }

    private List<HourItem> buildHourItems() {
        if (currentDate == null) {
            return null;
        }

        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Every per-hour value below is derived from this day index.
        int dayGanZhi = CalendarUtil.getDayGanZhi(year, month, day);

        List<HourItem> list = new ArrayList<HourItem>();
        // one 吉/凶 character per two-hour period
        String auspicious = AlmanacData.getHourLuckString(dayGanZhi);
        // Period i starts at hour i*2, which is the hour passed to getHourGanZhi, so i=6 uses hour
        // 12.
        for (int i = 0; i < 12; i++) {
            HourItem hourItem = new HourItem();
            int hourGanZhi = CalendarUtil.getHourGanZhi(dayGanZhi, i * 2);
            hourItem.setGanZhi(hourGanZhi);
            hourItem.setTimeRange(AlmanacData.HOUR_TIME_RANGES[i]);
            // Reads one character per period; only "吉" marks the period lucky, and any other
            // character marks it unlucky.
            hourItem.setLucky(String.valueOf(auspicious.charAt(i)).equals("吉"));
            hourItem.setHourName(CalendarUtil.getZhiName(hourGanZhi) + "时");
            hourItem.setGanZhiText(AlmanacData.getGanZhiName(hourGanZhi, false) +
                    AlmanacData.getChongSha(hourGanZhi));
            // dayGanZhi % 60 reduces the day index to the sixty-day cycle expected by the text
            // lookup.
            String[] suitAvoid = AlmanacText.getHourSuitAvoid(this, i, dayGanZhi % 60);
            // Suitable and avoid are set only for a two-element result; an empty entry is shown as
            // "无".
            if (suitAvoid != null && suitAvoid.length == 2) {
                hourItem.setSuitable(TextUtils.isEmpty(suitAvoid[0]) ? "无" : suitAvoid[0]);
                hourItem.setAvoid(TextUtils.isEmpty(suitAvoid[1]) ? "无" : suitAvoid[1]);
            }
            hourItem.setGodDirections(
                    "财神-" + AlmanacData.getWealthGodDirection(hourGanZhi)
                            + "  " + "福神-" + AlmanacData.getFortuneGodDirection(hourGanZhi)
                            + "  " + "生门-" + AlmanacData.getLifeGateDirection(hourGanZhi)
                            + "  " + "喜神-" + AlmanacData.getJoyGodDirection(hourGanZhi)
            );
            list.add(hourItem);
        }
        return list;
    }

    private void initViews() {
        Calendar calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            long timeValue = intent.getLongExtra("key_time_in_millis", Long.MIN_VALUE);
            // If the extra is missing or falls on today, the calendar keeps the current time, so
            // the current hour drives the period highlight.
            if (timeValue != Long.MIN_VALUE && !DateUtils2.isSameDayInMillis(timeValue, System.currentTimeMillis())) {
                calendar.setTimeInMillis(timeValue);
            }
        }
        currentDate = calendar;

        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.ll_title_bar);
        titleBar.setOnBackClickListener(v -> finish());

        findViewById(R.id.ll_title_date).setOnClickListener(new ClickListenerWrapper(v -> {
            showDatePicker();
        }));

        dateText = (TextView) findViewById(R.id.tv_title_date);
        ImageView imageView = (ImageView) findViewById(R.id.iv_title_date_arrow);
        imageView.setColorFilter(ContextCompat.getColor(AppContext.getContext(), R.color.main_color));

        hourList = (ListView) findViewById(R.id.lv_hour_yiji);
        hourAdapter = new HourYiJiAdapter(this);
        hourList.setAdapter(hourAdapter);
        refreshHours();
    }

    private void refreshHours() {
        if (currentDate == null) {
            return;
        }
        hourItems = buildHourItems();
        if (hourItems == null) {
            return;
        }
        int pos = -1;
        if (DateUtils2.isSameDay(currentDate, Calendar.getInstance())) {
            // Periods begin at odd hours and 23:00 wraps to index 0: hour 23 gives 24/2%12=0, hour
            // 0 gives 0, hour 1 gives 1, and hour 13 gives 7.
            pos = (currentDate.get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12;
        }
        if (dateText != null && hourAdapter != null && hourList != null) {
            dateText.setText(dateFormat.format(currentDate.getTime()));
            hourAdapter.setItems(hourItems);
            hourAdapter.setCurrentIndex(pos);
            hourAdapter.notifyDataSetChanged();
            // A day other than today has no highlight and scrolls to the first period.
            if (pos < 0) {
                hourList.setSelection(0);
            } else {
                hourList.setSelection(pos);
            }
        }
    }

    private void showDatePicker() {
        DateSelectDialog dateSelectDialog = new DateSelectDialog(this, DateSelectDialog.PickerMode.YEAR_MONTH_DAY);
        dateSelectDialog.setOnDatePickListener(new DateSelectDialog.DatePickerListener() {

            @Override
            public void onDateSelected(DateSelectDialog dialog, DateSelectDialog.PickedDate date) {
                Calendar c = Calendar.getInstance();
                // set() changes only the date fields, so the time of day stays that of now and
                // picking today still highlights the current period.
                c.set(date.getYear(), date.getMonth(), date.getDay());
                currentDate = c;
                refreshHours();
            }

            @Override
            public void onCancel(DateSelectDialog dialog) {

            }

            @Override
            public void onDismiss(DateSelectDialog dialog) {

            }
        });
        dateSelectDialog.setSelectedDate(currentDate);
        dateSelectDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huangli_time);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.ll_title_bar));

        initViews();

        PageStatistics.INSTANCE.recordPageVisit(3);
    }
}
