/*
 * Shows the twelve two-hour periods of a chosen day, each with a name, luck flag, clash text,
 * suitable and unsuitable lists and deity text. launch passes a time in millis, and initViews
 * picks the date and wires the views. refreshContent fills the list from buildHourItems and
 * highlights the current period when the shown date is today. Confirming a date in showDatePicker
 * replaces currentDate and refreshes.
 */
package com.ralrazo.shichen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import adapter.ShiChenAdapter;

import analytics.Analytics;

import app.calendar.db.AlmanacDictionary;
import app.navigation.ActivityNavigator;
import app.navigation.CalendarUtils;
import app.navigation.ThemeUtils;
import app.prefs.LocalPushPrefs;

import click.ClickListenerWrapper;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.timerpicker.SolarLunarDatePicker;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import lunar.HuangLiDayUtils;
import lunar.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import model.ShiChenItem;

public class ShiChenActivity extends BaseActivity {

    /**
     * Formats the title date as year, month and day with Chinese unit characters, under the
     * default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    public Calendar currentDate;
    public TextView titleDateView;
    public ListView hourListView;
    public ShiChenAdapter hourAdapter;

    /**
     * A null context or calendar launches nothing. Only the millis value is passed, under the key
     * initViews reads.
     */
    public static void launch(Context context, Calendar calendar) {
        if (context == null || calendar == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("key_time_in_millis", calendar.getTimeInMillis());
        ActivityNavigator.startActivity(context, ShiChenActivity.class, params);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shichen);
        setupStatusBar(this.findViewById(R.id.activity_title_bar));

        initViews();

        LocalPushPrefs.INSTANCE.recordUserAction(3);
        Analytics.logEvent("shichen_show");
    }

    public final void initViews() {
        Calendar calendar = Calendar.getInstance();

        Intent intent = getIntent();
        if (intent != null) {
            // Long.MIN_VALUE marks a missing extra. In that case, or when the given time falls on
            // today, the date stays at the current moment, which keeps the current time of day for
            // the period highlight.
            long calTimeInMillis = intent.getLongExtra("key_time_in_millis", Long.MIN_VALUE);
            if (calTimeInMillis != Long.MIN_VALUE) {
                boolean notToday = !CalendarUtils.isSameDayMillis(calTimeInMillis, System.currentTimeMillis());
                if (notToday) {
                    calendar.setTimeInMillis(calTimeInMillis);
                }
            }
        }
        currentDate = calendar;

        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setDividerVisibility(View.GONE);
        titleBar.setOnBackClickListener(this::onBackClicked);

        View titleDatePanel = findViewById(R.id.ll_title_date);
        titleDatePanel.setOnClickListener(new ClickListenerWrapper(this::onDateClicked));

        titleDateView = (TextView) findViewById(R.id.tv_title_date);
        ImageView titleDateArrowView = (ImageView) findViewById(R.id.iv_title_date_arrow);
        ThemeUtils.tintMainColor(titleDateArrowView);

        hourListView = (ListView) findViewById(R.id.lv_hour_yiji);
        hourAdapter = new ShiChenAdapter(this);
        hourListView.setAdapter(hourAdapter);

        refreshContent();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onDateClicked(View view) {
        showDatePicker();
    }

    /**
     * Builds the items, then updates the title, adapter and list position together. Nothing
     * changes if currentDate is null or no items come back.
     */
    public final void refreshContent() {
        if (currentDate == null) {
            return;
        }
        List<ShiChenItem> items = buildHourItems();
        if (items == null) {
            return;
        }
        // Index of the current two-hour period, only when the shown date is today
        int currentHourIndex = -1;
        Calendar now = Calendar.getInstance();
        if (CalendarUtils.isSameDay(currentDate, now)) {
            int hour = currentDate.get(Calendar.HOUR_OF_DAY);
            // Each period starts an hour before an even hour. Hour 0 gives 1/2=0 and hour 14 gives
            // 15/2=7. Hour 23 gives 24/2=12, which % 12 wraps to 0, so 23:00 and midnight share
            // period 0.
            currentHourIndex = ((hour + 1) / 2) % 12;
        }

        if (titleDateView != null && hourAdapter != null && hourListView != null) {
            titleDateView.setText(dateFormat.format(currentDate.getTime()));
            hourAdapter.setItems(items);
            hourAdapter.setCurrentIndex(currentHourIndex);
            hourAdapter.notifyDataSetChanged();
            // With no current period the list scrolls to the top; otherwise it jumps to the
            // highlighted row.
            if (currentHourIndex < 0) {
                hourListView.setSelection(0);
            } else {
                hourListView.setSelection(currentHourIndex);
            }
        }
    }

    public final void showDatePicker() {
        SolarLunarDatePicker pickerDialog = new SolarLunarDatePicker(this, SolarLunarDatePicker.PickerMode.YEAR_MONTH_DAY);
        pickerDialog.setListener(new SolarLunarDatePicker.DatePickerListener() {
            @Override public void onCancel() {
            }

            @Override public void onConfirm(SolarLunarDatePicker.SelectedDate selectedDate) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.set changes only year, month and day, so the time of day from
                // getInstance remains. Choosing today then highlights the current period in
                // refreshContent.
                calendar.set(selectedDate.year, selectedDate.month, selectedDate.day);
                setCurrentDate(calendar);
                refreshContent();
            }

            @Override public void onDismiss() {
            }
        });
        // Opens the picker on the date being shown.
        pickerDialog.setDateFromCalendar(currentDate);
        pickerDialog.show();
    }

    private Calendar setCurrentDate(Calendar calendar) {
        currentDate = calendar;
        return currentDate;
    }

    /**
     * Returns null when no date is set; otherwise exactly twelve items in period order.
     */
    public final List<ShiChenItem> buildHourItems() {
        if (currentDate == null) {
            return null;
        }
        int julianDay = LunarCalendar.julianDay(currentDate.get(Calendar.YEAR),
                                                            currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE));

        List<ShiChenItem> items = new ArrayList<>();
        ShiChenItem item;
        // Holds one character per period, indexed by i. A character equal to 吉 marks that period
        // lucky, so the string needs at least twelve characters.
        String realFirstHourBaseDayGanZhiColor = HuangLiDayUtils.getShiChenJiXiong(julianDay);
        for (int i = 0; i < 12; ++i) {
            item = new ShiChenItem();
            // Derived from the day and the period's starting even hour i * 2 (0, 2, ... 22). This
            // index drives the name, clash, sha and deity texts.
            int hourGanzhiIndex = LunarCalendar.monthGanzhiIndex(julianDay, i * 2);
            item.setGanZhiIndex(hourGanzhiIndex);
            item.setTimeRange(HuangLiDayUtils.SHI_CHEN_RANGES[i]);
            item.setLucky(String.valueOf(realFirstHourBaseDayGanZhiColor.charAt(i)).equals("吉"));
            item.setName(LunarCalendar.yearBranch(hourGanzhiIndex) + "时");
            item.setChongSha(HuangLiDayUtils.getChong(hourGanzhiIndex, false) + HuangLiDayUtils.getSha(hourGanzhiIndex));
            // Looked up by period number and julianDay % 60. Empty entries become 无, and a result
            // that is null or not two entries leaves yi and ji unset.
            String[] yiJiArray = AlmanacDictionary.queryHourYiJi(this, i, julianDay % 60);
            if (yiJiArray != null && yiJiArray.length == 2) {
                item.setYi(TextUtils.isEmpty(yiJiArray[0]) ? "无" : yiJiArray[0]);
                item.setJi(TextUtils.isEmpty(yiJiArray[1]) ? "无" : yiJiArray[1]);
            }
            item.setGods("财神-" + HuangLiDayUtils.getCaiShen(hourGanzhiIndex) + "  " + "福神-" + HuangLiDayUtils.getFuShen(hourGanzhiIndex) + "  "
                                     + "生门-" + HuangLiDayUtils.getShengMen(hourGanzhiIndex) + "  " + "喜神-" + HuangLiDayUtils.getXiShen(hourGanzhiIndex));

            items.add(item);
        }
        return items;
    }

}
