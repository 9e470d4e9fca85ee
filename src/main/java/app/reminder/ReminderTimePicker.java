/*
 * Shows a bottom-anchored dialog for picking a reminder date and time in either the solar (type 0)
 * or the lunar (type 1) calendar, with five wheel pickers plus a solar/lunar tab strip. The picked
 * date is held in the year/month/day/hour/minute fields, and the item lists that feed the wheels
 * are rebuilt from those fields whenever the year, month or calendar type changes. The constructor
 * builds the lists from the current time, but the wheels, tabs, buttons and dismiss hook are wired
 * only in the dialog's onCreate, which runs on first show. So setShowTabs, setListener and
 * cancelable must be set before show(). On confirm, a lunar selection is converted to solar and
 * passed to the listener.
 */
package app.reminder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import picker.PickerItem;

import com.ralrazo.timerpicker.TinyNumberPicker;
import com.evtelix.huangli.view.TabSelectorView;
import com.evtelix.calendar.R;

import click.ClickCallback;
import click.ClickListenerWrapper;
import app.navigation.CalendarUtils;
import app.util.ActivityUtils;
import app.util2.DensityUtils;
import lunar.LunarCalendar;

import picker.PickerValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click handler, wheel value listener and tab listener, so every user action
 * funnels into onClick, onValueChange or onTabSelected.
 */
public class ReminderTimePicker implements ClickCallback, TinyNumberPicker.OnValueChangeListener<PickerItem>, TabSelectorView.OnTabSelectedListener {

    public final Dialog dialog;
    public final Context context;
    public final TextView dateText;
    public final TabSelectorView tabSelector;
    public final TinyNumberPicker<PickerItem> yearPicker;
    public final TinyNumberPicker<PickerItem> monthPicker;
    public final TinyNumberPicker<PickerItem> dayPicker;
    public final TinyNumberPicker<PickerItem> hourPicker;
    public final TinyNumberPicker<PickerItem> minutePicker;
    public final TextView cancelButton;
    public final TextView confirmButton;
    /**
     * Tab labels, solar first and lunar second, so that a tab position equals the calendarType
     * value it selects.
     */
    public final List<String> calendarTypeNames = new ArrayList<String>();
    /**
     * Read only in the dialog's onCreate, so changing it after the first show has no effect.
     */
    public boolean cancelable = true;
    public boolean showTabs = true;
    /**
     * 0 means solar, 1 means lunar. In solar mode month is 0-based like Calendar.MONTH; in lunar
     * mode it is the 1-based lunar month number.
     */
    public int calendarType = 0;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    /**
     * True when the lunar month held in month is that year's leap (intercalary) month; it is kept
     * false in solar mode.
     */
    public boolean leapMonth;
    public List<PickerItem> years = new ArrayList<PickerItem>();
    public List<PickerItem> months = new ArrayList<PickerItem>();
    public List<PickerItem> days = new ArrayList<PickerItem>();
    public List<PickerItem> hours = new ArrayList<PickerItem>();
    public List<PickerItem> minutes = new ArrayList<PickerItem>();
    /**
     * Formats the solar date shown in the header while the lunar tab is active.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年 MM月dd日", Locale.getDefault());
    public DateSelectionListener listener;

    /**
     * Inflates the layout and fills the year, hour and minute lists and the month and day lists
     * for the current time before any dialog exists. This lets callers adjust state with
     * setCalendar or setCalendarType before show().
     */
    public ReminderTimePicker(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_reminder_time_picker, null);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        tabSelector = (TabSelectorView) view.findViewById(R.id.tab_selector_view);
        yearPicker = (TinyNumberPicker<PickerItem>) view.findViewById(R.id.tiny_number_picker_year);
        monthPicker = (TinyNumberPicker<PickerItem>) view.findViewById(R.id.tiny_number_picker_month);
        dayPicker = (TinyNumberPicker<PickerItem>) view.findViewById(R.id.tiny_number_picker_day);
        hourPicker = (TinyNumberPicker<PickerItem>) view.findViewById(R.id.tiny_number_picker_hour);
        minutePicker = (TinyNumberPicker<PickerItem>) view.findViewById(R.id.tiny_number_picker_minute);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);

        // Both names are always added here; onCreate cuts the list down to solar alone when
        // showTabs is false.
        calendarTypeNames.add(context.getString(R.string.solar));
        calendarTypeNames.add(context.getString(R.string.lunar));
        // Year items span 1901 to 2099, which matches the bounds that clampDate enforces.
        buildYears(1901, 2099);
        buildHours();
        buildMinutes();
        setCalendar(Calendar.getInstance());

        // The subclass defers wiring to onCreate, so the five wheels get their ranges and labels
        // only when the dialog is first shown.
        dialog = new Dialog(context, R.style.ThemeForPicker) {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(view);
                Window window = getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = DensityUtils.getScreenWidth();
                    window.setAttributes(lp);
                }
                // Tapping outside and pressing Back follow the same cancelable flag.
                setCanceledOnTouchOutside(cancelable);
                setCancelable(cancelable);
                confirmButton.setOnClickListener(new ClickListenerWrapper(ReminderTimePicker.this));
                cancelButton.setOnClickListener(new ClickListenerWrapper(ReminderTimePicker.this));
                // The dismiss hook is installed only if a listener was already set when the dialog
                // is created; a listener set later will still get confirm and cancel, but not
                // dismiss.
                if (listener != null) {
                    this.setOnDismissListener(dialog -> notifyDismiss(dialog));
                }

                if (!showTabs) {
                    calendarTypeNames.clear();
                    calendarTypeNames.add(getContext().getString(R.string.solar));
                }
                tabSelector.setTabArray(calendarTypeNames);
                tabSelector.setOnTabSelectedListener(ReminderTimePicker.this);
                // Any calendarType other than 1 selects the solar tab.
                tabSelector.setCurrentPosition(calendarType == 1 ? 1 : 0);
                // Each wheel is indexed from 0 to size-1 over its item list, so an index is a list
                // position, not a calendar value.
                yearPicker.setMaxValue(years.size() - 1);
                yearPicker.setMinValue(0);
                yearPicker.setDisplayedValues(years);
                monthPicker.setMaxValue(months.size() - 1);
                monthPicker.setMinValue(0);
                monthPicker.setDisplayedValues(months);
                dayPicker.setMaxValue(days.size() - 1);
                dayPicker.setMinValue(0);
                dayPicker.setDisplayedValues(days);
                hourPicker.setMaxValue(hours.size() - 1);
                hourPicker.setMinValue(0);
                hourPicker.setDisplayedValues(hours);
                minutePicker.setMaxValue(minutes.size() - 1);
                minutePicker.setMinValue(0);
                minutePicker.setDisplayedValues(minutes);
                // Must run after the displayed values are set, because the wheels are positioned
                // by label text.
                updatePickers();
            }

            private void notifyDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }

        };
    }

    /**
     * Builds labels for lunar-mode items: type 0 gives a year with the 年 suffix, type 1 a lunar
     * month name (marking a leap month when isLeap), type 2 a lunar day name, and any other type a
     * two-digit number.
     */
    public static String formatValue(int value, int type, boolean isLeap) {
        if (type == 0) {
            return String.format(Locale.getDefault(), "%04d年", value);
        } else if (type == 1) {
            return LunarCalendar.formatMonthName(value, isLeap);
        } else if (type == 2) {
            return LunarCalendar.formatDayNumber(value);
        } else {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    }

    /**
     * Builds solar and time labels with unit suffixes. For example, value 7 with type 3 gives
     * "07时", and 2024 with type 0 gives "2024年", the same year text that formatValue produces.
     */
    public static String formatUnit(int value, int type) {
        if (type == 0) {
            return String.format(Locale.getDefault(), "%04d年", value);
        } else if (type == 1) {
            return String.format(Locale.getDefault(), "%02d月", value);
        } else if (type == 2) {
            return String.format(Locale.getDefault(), "%02d日", value);
        } else if (type == 3) {
            return String.format(Locale.getDefault(), "%02d时", value);
        } else if (type == 4) {
            return String.format(Locale.getDefault(), "%02d分", value);
        } else {
            return String.format(Locale.getDefault(), "%02d", value);
        }
    }

    /**
     * Rebuilds the day list for the current year and month and resizes the wheel to match. This is
     * needed after a month or year change, because month lengths differ.
     */
    public final void refreshDays() {
        buildDays();
        dayPicker.setMaxValue(days.size() - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(days);
        dayPicker.postInvalidate();
    }

    public final void refreshMonths() {
        buildMonths();
        monthPicker.setMaxValue(months.size() - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(months);
        monthPicker.postInvalidate();
    }

    /**
     * Copies the fields of a solar Calendar into the state. If the lunar tab is active, it
     * converts them to lunar first. It rebuilds only the lists, not the wheels, so a caller that
     * shows the change must also call the refresh methods and updatePickers.
     */
    public void setCalendar(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        if (calendarType == 1) {
            int[] ld = LunarCalendar.solarToLunar(year, month, day);
            year = ld[0];
            month = ld[1];
            day = ld[2];
            leapMonth = ld[3] > 0;
        }
        buildMonths();
        buildDays();
        refreshDateText();
    }

    /**
     * Day items carry values 1 to n; only the label differs between the two calendars.
     */
    public final void buildDays() {
        if (days == null) {
            days = new ArrayList<PickerItem>();
        }
        days.clear();
        if (calendarType == 1) {
            // A leap month has its own length, so it is looked up separately from the regular
            // month of the same number.
            final int daysInMonth = leapMonth ? LunarCalendar.leapMonthDays(year)
                    : LunarCalendar.lunarMonthDays(year, month);
            for (int d = 1; d <= daysInMonth; d++) {
                days.add(new PickerItem(formatValue(d, 2, leapMonth), d));
            }
        }
        else {
            final int daysInMonth = LunarCalendar.solarMonthDays(year, month);
            // Walks a Calendar from the 1st of the month and labels each item with its
            // day-of-month, so item d is labelled with d.
            Calendar tmp = Calendar.getInstance();
            tmp.set(year, month, 1);
            for (int d = 1; d <= daysInMonth; d++) {
                days.add(new PickerItem(formatUnit(tmp.get(Calendar.DAY_OF_MONTH), 2), d));
                tmp.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Hours are 0 to 23 and minutes are 0 to 59; these lists never depend on the date.
     */
    public final void buildHours() {
        if (hours == null) {
            hours = new ArrayList<PickerItem>();
        }
        hours.clear();
        for (int d = 0; d <= 23; d++) {
            hours.add(new PickerItem(formatUnit(d, 3), d));
        }
    }

    public final void buildMinutes() {
        if (minutes == null) {
            minutes = new ArrayList<PickerItem>();
        }
        minutes.clear();
        for (int d = 0; d <= 59; d++) {
            minutes.add(new PickerItem(formatUnit(d, 4), d));
        }
    }

    /**
     * Changes calendar mode without touching the tab strip or the wheel positions; it refreshes
     * only the lists and the header text.
     */
    public void setCalendarType(int type) {
        if (type == calendarType) {
            return;
        }
        // Captured before calendarType is overwritten, so lunar-to-solar conversion happens only
        // when the old mode really was lunar.
        final boolean wasLunar = calendarType == 1;
        calendarType = type;
        if (calendarType == 1) {
            int[] ld = LunarCalendar.solarToLunar(year, month, day);
            year = ld[0];
            month = ld[1];
            day = ld[2];
            leapMonth = ld[3] > 0;
        }
        else if (wasLunar) {
            Calendar cal = LunarCalendar.lunarToCalendar(year, month, day, leapMonth);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            leapMonth = false;
        }
        // The stored fields are converted into the new calendar system in either direction.
        buildMonths();
        buildDays();
        refreshDateText();
    }

    /**
     * Lunar items hold the 1-based month number and insert a second entry with type 1 right after
     * the leap month. For example, with leapMonth(year) == 4, the order is 1,2,3,4,leap 4,5,…,
     * which gives 13 items.
     */
    public final void buildMonths() {
        if (months == null) {
            months = new ArrayList<PickerItem>();
        }
        months.clear();
        if (calendarType == 1) {
            final int leapMonthNum = LunarCalendar.leapMonth(year);
            for (int m = 1; m <= 12; m++) {
                months.add(new PickerItem(formatValue(m, 1, false), m));
                if (leapMonthNum == m) {
                    months.add(new PickerItem(formatValue(m, 1, true), m, 1));
                }
            }
        }
        else {
            // Solar item values are 0-based to match Calendar.MONTH, while labels stay 1-based
            // ("01月" has value 0).
            for (int m = 1; m <= 12; m++) {
                months.add(new PickerItem(formatUnit(m, 1), m - 1));
            }
        }
    }

    /**
     * Must be called before the first show() for the dismiss callback to be hooked up.
     */
    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Moves each wheel to the item whose label matches the current state. The label is rebuilt
     * with the same formatter that built the list, so the two must stay in sync.
     */
    public final void updatePickers() {
        if (calendarType == 1) {
            yearPicker.setValue(formatValue(year, 0, leapMonth));
            monthPicker.setValue(formatValue(month, 1, leapMonth));
            dayPicker.setValue(formatValue(day, 2, leapMonth));
        }
        else {
            yearPicker.setValue(formatUnit(year, 0));
            // Adds 1 to turn the 0-based solar month into its "MM月" label.
            monthPicker.setValue(formatUnit(month + 1, 1));
            dayPicker.setValue(formatUnit(day, 2));
        }
        hourPicker.setValue(formatUnit(hour, 3));
        minutePicker.setValue(formatUnit(minute, 4));
    }

    /**
     * Takes effect only if called before the dialog is first created.
     */
    public void setShowTabs(boolean showTabs) {
        this.showTabs = showTabs;
    }

    /**
     * Does nothing if start is after end, and leaves any existing list unchanged.
     */
    public final void buildYears(int start, int end) {
        if (start > end) {
            return;
        }
        if (years == null) {
            years = new ArrayList<PickerItem>();
        }
        years.clear();
        for (int y = start; y <= end; y++) {
            years.add(new PickerItem(formatUnit(y, 0), y));
        }
    }

    /**
     * Clamp the current date to the supported picker range.
     *
     * @return true when the date was adjusted
     */
    public final boolean clampDate() {
        // In solar mode, a date before the lower bound snaps to year 1901, month 1, day 19. Above
        // 2099 only the year is reset. The day and month are kept.
        if (calendarType == 0) {
            int sy = year;
            int sm = month;
            int sd = day;
            if (sy < 1901) {
                year = 1901;
                month = 1;
                day = 19;
                return true;
            }
            // This catches dates inside 1901 that fall before month 1, day 19, using the same
            // 0-based month field.
            if (sy == 1901
                    && (sm < 1
                    || (sm == 1 && sd < 19))) {
                year = 1901;
                month = 1;
                day = 19;
                return true;
            }
            if (sy > 2099) {
                year = 2099;
                return true;
            }
        } else if (calendarType == 1) {
            int ly = year;
            if (ly < 1901) {
                year = 1901;
                return true;
            }
            // Lunar example: year 2099 with month 12 satisfies month > 11, so the date becomes
            // 2099, month 11, day 20, and the method returns true.
            if (ly > 2099
                    || (ly == 2099
                    && (month > 11
                    || (month == 11 && day > 20)))) {
                year = 2099;
                month = 11;
                day = 20;
                return true;
            }
        }
        return false;
    }

    /**
     * Shows only when the context is an Activity that ActivityUtils reports alive. Any Throwable
     * from showing is swallowed, so a failed show leaves no trace.
     */
    public void show() {
        try {
            if (context instanceof Activity && ActivityUtils.isAlive((Activity) context)) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Any position other than 1 is treated as solar. The tab is re-highlighted even when the
        // type does not change.
        final int type = (position == 1) ? 1 : 0;
        tabSelector.setCurrentPosition(type);
        if (type == calendarType) {
            return;
        }
        // Rebuilds a solar Calendar from the current state, converting from lunar first if needed.
        // It keeps hour and minute, then hands the Calendar to setCalendar, which reconverts to
        // the new type.
        Calendar cal = Calendar.getInstance();
        if (calendarType == 1) {
            cal = LunarCalendar.lunarToCalendar(year, month, day, leapMonth);
        }
        else {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
        }
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // Must be set before setCalendar, since setCalendar decides whether to convert to lunar by
        // reading calendarType.
        calendarType = type;
        setCalendar(cal);
        refreshMonths();
        refreshDays();
        updatePickers();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog before notifying the listener, so the listener's
        // onDismiss, if hooked, fires as well.
        final int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
        else if (id == R.id.tv_confirm) {
            dismiss();
            if (listener != null) {
                int sy = year;
                int sm = month;
                int sd = day;
                // The listener always receives a solar date with a 0-based month; the lunar flag
                // only records which tab was active.
                if (calendarType == 1) {
                    Calendar cal = LunarCalendar.lunarToCalendar(sy, sm, sd, leapMonth);
                    sy = cal.get(Calendar.YEAR);
                    sm = cal.get(Calendar.MONTH);
                    sd = cal.get(Calendar.DAY_OF_MONTH);
                }
                SelectedDate d = new SelectedDate();
                d.year = sy;
                d.month = sm;
                d.day = sd;
                d.hour = hour;
                d.minute = minute;
                d.lunar = calendarType == 1;
                listener.onConfirm(d);
            }
        }
    }

    /**
     * Safe to call when the dialog is not showing; exceptions are swallowed, as in show().
     */
    public void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Each wheel updates its own field, and the header text is refreshed after every change.
     * Exceptions in the date branches are swallowed, so a failed conversion leaves the fields as
     * they were at that point.
     */
    @Override
    public void onValueChange(TinyNumberPicker picker, PickerItem oldVal, PickerItem newVal) {
        if (newVal == null) {
            return;
        }
        if (picker == yearPicker) {
            try {
                year = newVal.getValue();
                final boolean needUpdate = clampDate();
                if (calendarType == 1) {
                    leapMonth = false;
                }
                refreshMonths();
                refreshDays();
                // Keeps day within the rebuilt list. For example, day 29 with a 28-item list
                // becomes 28, and the wheels are then re-synced.
                final boolean dayClamped = day > days.size();
                if (dayClamped) {
                    day = days.size();
                }
                if (needUpdate || dayClamped || calendarType == 1) {
                    updatePickers();
                }
            } catch (Exception e) {
            }
        }
        else if (picker == monthPicker) {
            try {
                month = newVal.getValue();
                final boolean needUpdate = clampDate();
                if (calendarType == 1) {
                    // The leap flag comes from the item's type, because a leap month and its
                    // regular twin carry the same month value.
                    leapMonth = newVal.getType() == 1;
                }
                refreshDays();
                if (needUpdate) {
                    updatePickers();
                }
                else {
                    // If nothing was clamped, the day is taken from wherever the day wheel settled
                    // after its list was replaced.
                    final PickerValue pi = dayPicker.getCurrentValue();
                    if (pi != null) {
                        day = pi.getValue();
                    }
                }
            } catch (Exception e) {
            }
        }
        else if (picker == dayPicker) {
            try {
                day = newVal.getValue();
                if (clampDate()) {
                    updatePickers();
                }
            } catch (Exception e) {
            }
        }
        else if (picker == hourPicker) {
            // Hour and minute changes need no clamping or list rebuild.
            hour = newVal.getValue();
        }
        else if (picker == minutePicker) {
            minute = newVal.getValue();
        }
        refreshDateText();
    }

    // The header shows the selected date in the other calendar system
    @SuppressLint("SetTextI18n")
    public final void refreshDateText() {
        // In lunar mode, cal is replaced by the solar conversion; otherwise it is the solar date
        // itself. So the today check below always compares solar days.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        String calText;
        if (calendarType == 1) {
            cal = LunarCalendar.lunarToCalendar(year, month, day, leapMonth);
            calText = "公历 " + dateFormat.format(cal.getTime());
        } else {
            int[] info = LunarCalendar.solarToLunar(year, month, day);
            String y = "";
            // The lunar year is prefixed only when the conversion returns at least four entries.
            if (info.length >= 4) {
                y = info[0] + "年 ";
            }
            calText = "农历 " + y + LunarCalendar.formatLunarDate(info);
        }
        // Appends "今天" for today's date, or otherwise CalendarUtils' formatted date, followed by
        // the hour and minute labels.
        boolean today = CalendarUtils.isSameDay(cal, Calendar.getInstance());
        String todayInfoText = today ? "今天" : CalendarUtils.formatDate(cal, 1);
        dateText.setText(calText + " " + todayInfoText
                + " " + formatUnit(hour, 3) + formatUnit(minute, 4));
    }

    /**
     * Receives the outcome. onConfirm gets the solar date; onCancel follows the cancel button;
     * onDismiss follows any dismissal once hooked.
     */
    public interface DateSelectionListener {

        public void onConfirm(SelectedDate date);

        public void onCancel();

        public void onDismiss();

    }

    /**
     * Always a solar date, with month 0-based as in Calendar.MONTH. The lunar flag tells whether
     * the user picked it on the lunar tab.
     */
    public static class SelectedDate {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int minute;
        public boolean lunar;
    }

}
