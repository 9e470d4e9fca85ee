/*
 * Shows a bottom-anchored dialog with year, month and day wheels for picking a date in either the
 * solar or the lunar calendar. The current choice lives in year, month, day, pil and calType; the
 * month is 0-based in solar mode and 1-based in lunar mode, with pil marking a leap month. The
 * constructor builds the wheel lists and starts at today, and the dialog's onCreate binds those
 * lists to the wheels on first show. Wheel changes flow through onValueChange, clampToRange, the
 * list rebuilds and syncPickerValues, then updateDateText. On confirm a lunar choice is converted
 * to solar before the listener is called.
 */
package com.ralrazo.timerpicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtelix.huangli.view.TabSelectorView;
import com.evtelix.calendar.R;
import app.navigation.CalendarUtils;
import lunar.LunarCalendar;
import picker.PickerItem;
import app.util2.DensityUtils;
import app.util.ActivityUtils;
import app.util.TextUtilsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickCallback;
import click.ClickListenerWrapper;

/**
 * Solar + Lunar Date Picker
 */
public class SolarLunarDatePicker implements ClickCallback,
        TinyNumberPicker.OnValueChangeListener<PickerItem>, TabSelectorView.OnTabSelectedListener {

    /**
     * Receives the picker's outcome; onConfirm and onCancel fire after the dialog has been
     * dismissed, and onDismiss is wired only if a listener exists when the dialog is first
     * created.
     */
    public interface DatePickerListener {
        void onConfirm(SelectedDate date);

        void onCancel();

        void onDismiss();
    }

    /**
     * Chooses which wheels and header texts the constructor shows; MONTH_DAY hides the year wheel
     * and the calendar tabs, and YEAR_MONTH hides the day wheel.
     */
    public enum PickerMode {
        YEAR_MONTH_DAY, YEAR_MONTH, MONTH_DAY;

        /**
         * Returns a new array on each call, so callers may modify it freely.
         */
        public static PickerMode[] all() {
            return new PickerMode[]{YEAR_MONTH_DAY, YEAR_MONTH, MONTH_DAY};
        }
    }

    /**
     * Date handed to onConfirm; the fields are always solar with a 0-based month as in
     * Calendar.MONTH, while calType only records which tab was active.
     */
    public static class SelectedDate {
        public int year;
        public int month;
        public int day;
        public CalendarType calType;
    }

    public enum CalendarType {
        SOLAR, LUNAR;

        public static CalendarType[] all() {
            return new CalendarType[]{SOLAR, LUNAR};
        }
    }

    public final Context context;
    public final PickerMode mode;
    public final Dialog dialog;
    public final TextView tvDate, tvMonthDay;
    public final TabSelectorView tabSelectorView;
    public final TinyNumberPicker<PickerItem> yearPicker, monthPicker, dayPicker;
    public final TextView tvConfirm, tvCancel;
    /**
     * Index 0 holds the solar label and index 1 the lunar label, matching the tab index mapping
     * used in onTabSelected and in onCreate.
     */
    public final List<String> calendarTypeLabels = new ArrayList<>();
    public DatePickerListener listener;
    /**
     * Read only in the dialog's onCreate, so changing it after the first show has no effect.
     */
    public boolean cancelable = true;
    public CalendarType calType = CalendarType.SOLAR;
    /**
     * Solar mode stores a 0-based month; lunar mode stores a 1-based lunar month, and day is the
     * day within that month.
     */
    public int year, month, day;
    // whether the selected lunar month is a leap month
    public boolean pil;
    /**
     * Each PickerItem carries a label and an int value; the wheels are positioned by label in
     * syncPickerValues and read back by value in onValueChange.
     */
    public List<PickerItem> yearList = new ArrayList<>();
    public List<PickerItem> monthList = new ArrayList<>();
    public List<PickerItem> dayList = new ArrayList<>();
    /**
     * Formats the converted solar date for the header when the lunar tab is active, for example
     * "2024年 03月05日".
     */
    public final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年 MM月dd日", Locale.getDefault());
    public final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    /**
     * Inflates the layout and starts at today within 1901–2099; the dialog itself is built last,
     * and its onCreate does the wheel binding on the first show() call.
     */
    public SolarLunarDatePicker(Context context, PickerMode mode) {
        this.context = context;
        this.mode = mode;
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert_time_picker, null);
        tvDate = layout.findViewById(R.id.tv_date);
        tvMonthDay = layout.findViewById(R.id.tv_date2);
        tabSelectorView = layout.findViewById(R.id.tab_selector_view);
        yearPicker = layout.findViewById(R.id.tiny_number_picker_year);
        monthPicker = layout.findViewById(R.id.tiny_number_picker_month);
        dayPicker = layout.findViewById(R.id.tiny_number_picker_day);
        tvConfirm = layout.findViewById(R.id.tv_confirm);
        tvCancel = layout.findViewById(R.id.tv_cancel);
        // Layout variants: YEAR_MONTH removes only the day wheel, while MONTH_DAY also pads the
        // title by 15dp horizontally and 12dp vertically and swaps the main date text for the
        // month-day text.
        if (mode == PickerMode.YEAR_MONTH) {
            dayPicker.setVisibility(View.GONE);
        } else if (mode == PickerMode.MONTH_DAY) {
            int maxMargin = DensityUtils.dpToPx(15.0F);
            int maxPv = DensityUtils.dpToPx(12.0F);
            layout.findViewById(R.id.ll_title).setPadding(maxMargin, maxPv, maxMargin, maxPv);
            tabSelectorView.setVisibility(View.GONE);
            tvDate.setVisibility(View.GONE);
            tvMonthDay.setVisibility(View.VISIBLE);
            yearPicker.setVisibility(View.GONE);
        }
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        calendarTypeLabels.add(context.getString(R.string.solar));
        calendarTypeLabels.add(context.getString(R.string.lunar));
        // The year list must exist before onCreate binds it; 1901..2099 yields 199 entries.
        setYearRange(1901, 2099);
        // Starts from today's date; in lunar mode setDate converts it before the lists are built.
        setDateFromCalendar(Calendar.getInstance());
        dialog = new Dialog(context, R.style.ThemeForPicker) {
            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(layout);
                Window window = getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = DensityUtils.screenWidth();
                    window.setAttributes(lp);
                }
                // Listener, cancelable and calType are read here, so setListener, cancelable and
                // setCalendarType must be set before the first show to take effect.
                setCanceledOnTouchOutside(cancelable);
                setCancelable(cancelable);
                tvConfirm.setOnClickListener(new ClickListenerWrapper(SolarLunarDatePicker.this));
                tvCancel.setOnClickListener(new ClickListenerWrapper(SolarLunarDatePicker.this));
                if (listener != null) {
                    setOnDismissListener(dialogInterface -> listener.onDismiss());
                }
                tabSelectorView.setTabArray(calendarTypeLabels);
                tabSelectorView.setOnTabSelectedListener(SolarLunarDatePicker.this);
                tabSelectorView.setCurrentPosition(calType == CalendarType.LUNAR ? 1 : 0);
                // Each wheel's bounds are index positions 0..size-1 in its list, so every list
                // must be non-empty before this runs.
                yearPicker.setMaxValue(yearList.size() - 1);
                yearPicker.setMinValue(0);
                yearPicker.setDisplayedValues(yearList);
                monthPicker.setMaxValue(monthList.size() - 1);
                monthPicker.setMinValue(0);
                monthPicker.setDisplayedValues(monthList);
                dayPicker.setMaxValue(dayList.size() - 1);
                dayPicker.setMinValue(0);
                dayPicker.setDisplayedValues(dayList);
                // Positions the wheels on the stored date only after their display lists are set,
                // because positioning matches against those labels.
                syncPickerValues();
            }
        };
    }

    /**
     * Applies to the year wheel only; the month and day wheels keep their own wrap setting.
     */
    public void setYearWrapSelectorWheel(boolean flag) {
        TinyNumberPicker<PickerItem> picker = this.yearPicker;
        if (picker != null) {
            picker.setWrapSelectorWheel(flag);
        }
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }

    /**
     * Positions each wheel by rebuilding the label it should show; solar month needs +1 because
     * the field is 0-based while its label is 1-based, e.g. month 2 becomes "03月".
     */
    public final void syncPickerValues() {
        if (calType == CalendarType.LUNAR) {
            yearPicker.setValue(formatLunar(year, 0, pil));
            monthPicker.setValue(formatLunar(month, 1, pil));
            dayPicker.setValue(formatLunar(day, 2, pil));
        } else {
            yearPicker.setValue(formatSolar(year, 0));
            monthPicker.setValue(formatSolar(month + 1, 1));
            dayPicker.setValue(formatSolar(day, 2));
        }
    }

    /**
     * Switches calendars while keeping the same real day: the current state is first turned into a
     * solar Calendar, then re-read in the new mode, and both lists and wheels are rebuilt.
     */
    @Override
    public void onTabSelected(int tabIndex) {
        CalendarType type = (tabIndex == 1) ? CalendarType.LUNAR : CalendarType.SOLAR;
        // The tab is reset even when the type is unchanged, so a tap on the active tab still
        // leaves it highlighted.
        tabSelectorView.setCurrentPosition(type == CalendarType.SOLAR ? 0 : 1);
        if (type == calType) return;
        // In solar mode the current fields are copied onto a fresh Calendar; all three are set
        // before any get, so the date is only recomputed once they are in place.
        Calendar cal = Calendar.getInstance();
        if (calType == CalendarType.LUNAR) {
            cal = LunarCalendar.lunarToCalendar(year, month, day, pil);
        } else {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
        }
        // calType must change before setDateFromCalendar, because setDate decides from it whether
        // to convert solar to lunar.
        calType = type;
        setDateFromCalendar(cal);
        refreshMonthPicker();
        refreshDayPicker();
        syncPickerValues();
    }

    /**
     * Both buttons dismiss the dialog before notifying the listener, so listener code sees a
     * closed dialog.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_confirm:
                dismiss();
                if (listener != null) {
                    int year = this.year;
                    int month = this.month;
                    int day = this.day;
                    if (calType == CalendarType.LUNAR) {
                        // In YEAR_MONTH mode the lunar day is pinned to 1, so the reported solar
                        // date is the first day of the chosen lunar month.
                        if (mode == PickerMode.YEAR_MONTH) {
                            day = 1;
                        }
                        // Lunar choices are converted here, so SelectedDate always holds a solar
                        // date with a 0-based month.
                        Calendar cal = LunarCalendar.lunarToCalendar(year, month, day, pil);
                        year = cal.get(Calendar.YEAR);
                        month = cal.get(Calendar.MONTH);
                        day = cal.get(Calendar.DAY_OF_MONTH);
                    }
                    SelectedDate date = new SelectedDate();
                    date.year = year;
                    date.month = month;
                    date.day = day;
                    date.calType = calType;
                    listener.onConfirm(date);
                }
                break;
        }
    }

    /**
     * Failures during dismissal are swallowed so that closing a dialog whose window is already
     * gone does not crash.
     */
    public void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows only when the context is an Activity that ActivityUtils reports as alive; with any
     * other context nothing appears.
     */
    public void show() {
        try {
            if (context instanceof Activity && ActivityUtils.isAlive((Activity) context)) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * dt selects the field: 0 gives a four-digit year label such as "2024年", 1 a lunar month name
     * that honours the leap flag pd, and 2 a lunar day name.
     */
    public final String formatLunar(int value, int dt, boolean pd) {
        if (dt == 0) {
            // year
            return String.format(Locale.getDefault(), "%04d年", value);
        } else if (dt == 1) {
            // month
            return LunarCalendar.formatMonthName(value, pd);
        } else if (dt == 2) {
            // day
            return LunarCalendar.formatDayNumber(value);
        }
        // Any other dt falls back to a plain two-digit number, e.g. 7 gives "07".
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * Solar labels: dt 0 formats 2024 as "2024年", dt 1 formats 3 as "03月", and dt 2 formats 5 as
     * "05日".
     */
    public final String formatSolar(int value, int dt) {
        if (dt == 0) {
            return String.format(Locale.getDefault(), "%04d年", value);
        } else if (dt == 1) {
            return String.format(Locale.getDefault(), "%02d月", value);
        } else if (dt == 2) {
            return String.format(Locale.getDefault(), "%02d日", value);
        }
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * Copies the changed wheel's item value into state, clamps it to the supported range, rebuilds
     * the dependent lists and repositions the wheels when needed; exceptions are swallowed, but
     * the header text is refreshed regardless.
     */
    @Override
    public void onValueChange(TinyNumberPicker<PickerItem> picker, PickerItem oldVal, PickerItem newVal) {
        if (newVal == null) return;
        try {
            if (picker == yearPicker) {
                year = newVal.getValue();
                boolean modified = clampToRange();
                // A new lunar year may have no leap month or a different one, so the leap flag is
                // cleared.
                if (calType == CalendarType.LUNAR) pil = false;
                refreshMonthPicker();
                refreshDayPicker();
                // Day values run from 1 to the list size; for example, solar 2024-02-29 moved to
                // 2023 gives a list of 28 entries, so day becomes 28.
                if (day > dayList.size()) {
                    day = dayList.size();
                    modified = true;
                }
                // In lunar mode the wheels are always resynced, because inserting or removing a
                // leap month shifts month positions.
                if (modified || calType == CalendarType.LUNAR) syncPickerValues();
            } else if (picker == monthPicker) {
                month = newVal.getValue();
                boolean modified = clampToRange();
                // Item type 1 marks the inserted leap-month entry built in rebuildMonthList.
                if (calType == CalendarType.LUNAR) pil = newVal.getType() == 1;
                refreshDayPicker();
                if (modified) syncPickerValues();
                else {
                    // The day is not clamped here; after its list is replaced, it is read back
                    // from whatever the day wheel now shows.
                    PickerItem val = dayPicker.getCurrentValue();
                    if (val != null) day = val.getValue();
                }
            } else if (picker == dayPicker) {
                day = newVal.getValue();
                boolean modified = clampToRange();
                if (modified) syncPickerValues();
            }
        } catch (Exception ignored) {
        }
        updateDateText();
    }

    /**
     * Builds the header text. MONTH_DAY shows month and day, marked 今天 when they match today in
     * any year. Other modes show the date converted to the other calendar, and compare the solar
     * date with today to append 今天 or a relative day.
     */
    @SuppressLint("SetTextI18n")
    public final void updateDateText() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        if (mode == PickerMode.MONTH_DAY) {
            String monthDayText = monthDayFormat.format(cal.getTime());
            Calendar today = Calendar.getInstance();
            // Giving today the selected year makes the comparison depend only on month and day.
            today.set(Calendar.YEAR, year);
            if (CalendarUtils.isSameDay(cal, today)) {
                monthDayText = "今天" + "  " + monthDayText;
            }
            tvMonthDay.setText(monthDayText);
        } else {
            String text;
            if (calType == CalendarType.LUNAR) {
                // cal is replaced by the solar equivalent, so the today check below always
                // compares solar dates.
                cal = LunarCalendar.lunarToCalendar(year, month, day, pil);
                text = "公历 " + sdf.format(cal.getTime());
            } else {
                // The converted array holds year, month and day, with the leap flag at index 3;
                // the lunar year is prefixed only when that fourth element is present.
                int[] lunar = LunarCalendar.solarToLunar(year, month, day);
                text = "农历 " + (lunar.length >= 4 ? (lunar[0] + "年 ") : "") + LunarCalendar.formatLunarDate(lunar);
            }
            if (mode == PickerMode.YEAR_MONTH) {
                // Keeps the text up to and including the first 月, dropping the day part for
                // year-month selection.
                tvDate.setText(TextUtilsKt.substringClamped(text, 0, text.indexOf("月") + 1));
            } else {
                if (CalendarUtils.isSameDay(cal, Calendar.getInstance())) {
                    text += " " + "今天";
                } else {
                    text += " " + CalendarUtils.formatRelativeDay(cal, 1);
                }
                tvDate.setText(text);
            }
        }
    }

    /**
     * Rebuilds the day list and re-binds it to the wheel, updating its 0..size-1 bounds; the wheel
     * is not repositioned here, and syncPickerValues does that.
     */
    public final void refreshDayPicker() {
        rebuildDayList();
        dayPicker.setMaxValue(dayList.size() - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayList);
        dayPicker.postInvalidate();
    }

    /**
     * Same rebind as refreshDayPicker for months; in lunar mode the list may have 13 entries when
     * the year has a leap month.
     */
    public final void refreshMonthPicker() {
        rebuildMonthList();
        monthPicker.setMaxValue(monthList.size() - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(monthList);
        monthPicker.postInvalidate();
    }

    /**
     * Null is ignored; the Calendar's 0-based month is passed straight through to setDate.
     */
    public void setDateFromCalendar(Calendar calendar) {
        if (calendar == null) return;
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        setDate(year, month, day);
    }

    /**
     * Expects a solar date with a 0-based month, converting it when in lunar mode; it rebuilds
     * lists and text but not the wheels, so an open dialog also needs the refresh methods and
     * syncPickerValues.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (calType == CalendarType.LUNAR) {
            int[] lunar = LunarCalendar.solarToLunar(year, month, day);
            this.year = lunar[0];
            this.month = lunar[1];
            this.day = lunar[2];
            pil = lunar[3] > 0;
        }
        rebuildMonthList();
        rebuildDayList();
        updateDateText();
    }

    public final void rebuildDayList() {
        if (dayList == null) dayList = new ArrayList<>();
        dayList.clear();
        if (calType == CalendarType.LUNAR) {
            // A leap month takes its length from leapMonthDays for the year, otherwise from the
            // regular month's length.
            int dc = !pil ? LunarCalendar.lunarMonthDays(year, month) : LunarCalendar.leapMonthDays(year);
            for (int i = 1; i <= dc; i++) {
                dayList.add(new PickerItem(formatLunar(i, 2, pil), i));
            }
        } else {
            // Solar days are labelled from a Calendar walked one day at a time from the 1st, with
            // item values running 1..maxDayOfMonth.
            int maxDayOfMonth = LunarCalendar.solarMonthDays(year, month);
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, 1);
            for (int i = 1; i <= maxDayOfMonth; i++) {
                dayList.add(new PickerItem(formatSolar(cal.get(Calendar.DAY_OF_MONTH), 2), i));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Lunar lists have item values 1..12; solar lists have values 0..11 with labels 01月..12月,
     * matching the 0-based field.
     */
    public final void rebuildMonthList() {
        if (monthList == null) monthList = new ArrayList<>();
        monthList.clear();
        if (calType == CalendarType.LUNAR) {
            int leapMonth = LunarCalendar.leapMonth(year);
            // The leap entry goes straight after its base month with the same value and type 1;
            // for example, a leap month of 4 yields 4, leap 4, 5 and so on.
            for (int month = 1; month <= 12; month++) {
                String sMonth = formatLunar(month, 1, false);
                monthList.add(new PickerItem(sMonth, month));
                if (leapMonth == month) {
                    sMonth = formatLunar(month, 1, true);
                    monthList.add(new PickerItem(sMonth, month, 1));
                }
            }
        } else {
            for (int month = 1; month <= 12; month++) {
                String sMonth = formatSolar(month, 1);
                monthList.add(new PickerItem(sMonth, month - 1));
            }
        }
    }

    /**
     * An inverted range leaves the list unchanged; only the list is rebuilt, so the year wheel's
     * bounds follow it only when onCreate or later binding runs.
     */
    public void setYearRange(int startYear, int endYear) {
        if (startYear > endYear) return;
        if (yearList == null) yearList = new ArrayList<>();
        yearList.clear();
        for (int year = startYear; year <= endYear; year++) {
            String strYear = formatSolar(year, 0);
            yearList.add(new PickerItem(strYear, year));
        }
    }

    /**
     * Converts the stored date into the other calendar without touching the tabs or wheels, so it
     * is meant to be called before show, when onCreate binds them.
     */
    public void setCalendarType(CalendarType type) {
        if (type == calType) return;
        calType = type;
        if (type == CalendarType.LUNAR) {
            int[] lunar = LunarCalendar.solarToLunar(year, month, day);
            year = lunar[0];
            month = lunar[1];
            day = lunar[2];
            pil = lunar[3] > 0;
        } else {
            Calendar cal = LunarCalendar.lunarToCalendar(year, month, day, pil);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        }
        rebuildMonthList();
        rebuildDayList();
        updateDateText();
    }

    /**
     * Keeps the date within the supported span and returns true when it changed anything, which
     * tells callers to resync the wheels.
     */
    public final boolean clampToRange() {
        int startYear = 1901;
        // The solar lower bound is 1901-02-19 with a 0-based month, so Calendar.FEBRUARY is 1.
        int startMonth = Calendar.FEBRUARY;
        int startDay = 19;

        if (calType == CalendarType.SOLAR) {
            if (year < 1901) {
                year = 1901;
                month = startMonth;
                day = startDay;
                return true;
            } else if (year == 1901 && (month < 1 || (month == 1 && day < 19))) {
                year = startYear;
                month = startMonth;
                day = startDay;
                return true;
            } else if (year > 2099) {
                year = 2099;
                return true;
            }
        } else if (calType == CalendarType.LUNAR) {
            if (year < 1901) {
                year = 1901;
                return true;
            } else if (year > 2099 || (year == 2099 && (month > 11 || (month == 11 && day > 20)))) {
                year = 2099;
                month = 11;
                day = 20;
                return true;
            }
        }
        return false;
    }
}
