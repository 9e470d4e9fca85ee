/*
 * Form that creates a birthday reminder by filling one CalendarEvent held in eventData. init gives
 * that event type 1, yearly repeat, a fixed default date at 08:00 and a one-day-before reminder,
 * then binds the views and renders the date and reminder rows. The date and reminder dialogs
 * replace eventData's time and lunar flag, or the remindTypes list, and then re-render the
 * matching row. The confirm button runs saveEvent, which requires a name, copies the title and
 * repeat type into the event, and passes the event with the combined reminder value to
 * EventDealService before the listener is told.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.Analytics;

import com.evtelix.calendar.R;
import com.evtelix.huangli.event.EventDealService;
import com.evtelix.huangli.event.RemindRule;
import com.evtelix.huangli.event.RepeatOptions;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.lunar.LunarConverter;
import com.evtelix.huangli.model.CalendarEvent;
import com.evtelix.huangli.utils.MaxLengthFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.navigation.ActivityNavigator;

public class EditEventBirthdayView extends LinearLayout {

    private EditText nameEdit;
    private TextView solarLunarView;
    private TextView dateView;
    private TextView reminderView;
    private View confirmView;

    private CalendarEvent eventData;
    private EditEventListener viewListener;
    private RepeatOptions.RepeatType repeatType;
    /**
     * These are the choices offered in the reminder dialog. RT_NOT_REMIND is not among them; its
     * label is only shown when the selection is empty.
     */
    private final RemindRule.RemindType[] remindOptions = {
            RemindRule.RemindType.RT_EVENT_HAPPEN,
            RemindRule.RemindType.RT_BEFORE_1_DAY,
            RemindRule.RemindType.RT_BEFORE_3_DAYS,
            RemindRule.RemindType.RT_BEFORE_7_DAYS};
    /**
     * Holds the current selection, starting as one day before. The dialog's result replaces the
     * whole list, and it is turned into a single int only when saving.
     */
    private List<RemindRule.RemindType> remindTypes;


    public EditEventBirthdayView(Context context) {
        super(context);
        init(context);
    }

    public EditEventBirthdayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditEventBirthdayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * For lunar events the stored solar instant is converted by LunarConverter and HH:mm is
     * appended; days[0] is prefixed as the year only for no-repeat events. Solar events show no
     * time and drop the year when the event repeats, so a yearly 1 October 1980 renders as
     * "10月01日". Because init sets repeatType to every year, the yearless forms are what this view
     * renders.
     */
    private String formatDate(CalendarEvent eventData) {
        if (eventData == null) return "";
        long ts = eventData.getTime();
        boolean isLunar = eventData.isLunar();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ts);
        if (isLunar) {
            SimpleDateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            int[] days = LunarConverter.solarToLunar(c);
            String date = CalendarUtil.formatLunarDate(days);
            if (repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                return String.valueOf(days[0]) + "年" + date + "  " + tf.format(c.getTime());
            } else {
                return date + "  " + tf.format(c.getTime());
            }
        } else {
            if (repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                SimpleDateFormat tf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                return tf.format(c.getTime());
            } else {
                SimpleDateFormat tf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                return tf.format(c.getTime());
            }
        }
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_edit_event_birthday, this);
        eventData = new CalendarEvent();
        eventData.setType(1);
        // saveEvent copies this field into eventData, and formatDate reads it to decide whether
        // the year is shown.
        repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_EVERY_YEAR;
        remindTypes = new ArrayList<>();
        remindTypes.add(RemindRule.RemindType.RT_BEFORE_1_DAY);
        eventData.setRepeatType(RepeatOptions.RepeatType.REPEAT_TYPE_EVERY_YEAR);
        // Default birthday: 1 October 1980, 08:00
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so 9 is October. getInstance starts from the current
        // instant and set() keeps its seconds and milliseconds, which is why the next two lines
        // clear them.
        c.set(1980, 9, 1, 8, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        eventData.setTime(c.getTimeInMillis());
        nameEdit = (EditText) findViewById(R.id.edit_event_birthday_name_edit_view);
        nameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(16)});
        nameEdit.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(true);
            }
        }));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // confirmView is assigned further down, after this watcher is added, so the null
                // check covers text callbacks that fire before then.
                if (confirmView != null) confirmView.setEnabled(true);
            }
        });
        solarLunarView = (TextView) findViewById(R.id.edit_event_birthday_solar_lunar_view);
        dateView = (TextView) findViewById(R.id.edit_event_birthday_date_view);
        reminderView = (TextView) findViewById(R.id.edit_event_birthday_reminder_text_view);
        confirmView = findViewById(R.id.edit_event_birthday_confirm_view);
        confirmView.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged on every tap, even when saveEvent rejects an empty
                // name. The listener is notified only after a successful save.
                Analytics.onEvent("remindadd_birth_save_click");
                if ( saveEvent() ) {
                    if (viewListener != null) {
                        viewListener.onEventSaved();
                    }
                }
            }
        }));
        findViewById(R.id.edit_event_birthday_pick_date_layout).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.hideKeyboard(getContext(), nameEdit);
                showDatePicker();
            }
        }));
        findViewById(R.id.edit_event_birthday_reminder_layout).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.hideKeyboard(getContext(), nameEdit);
                showReminderPicker();
            }
        }));
        // The first render has to come after all the findViewById calls, because both refresh
        // methods write to the bound views and to confirmView.
        refreshDateViews();
        refreshReminderText();
    }

    private boolean saveEvent() {
        // Only an empty name is rejected; a name made only of spaces passes TextUtils.isEmpty and
        // is saved. With no listener set, the rejection shows no message.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            if (viewListener != null) {
                viewListener.showToast("请输入寿星名字");
            }
            return false;
        }
        eventData.setTitle(nameEdit.getText().toString());
        eventData.setRepeatType(repeatType);
        // All selected reminder types are merged by RemindRule.toRemindValue into the one int that
        // EventDealService receives with the event.
        int w = RemindRule.toRemindValue(remindTypes);
        EventDealService.startAutoAddUpdateEvent(getContext(), eventData, w);
        return true;
    }

    private void refreshDateViews() {
        solarLunarView.setText(eventData.isLunar() ? R.string.calendar_lunar : R.string.calendar_solar);
        dateView.setText(formatDate(eventData));
        // Every refresh enables the confirm button again.
        confirmView.setEnabled(true);
    }

    private void refreshReminderText() {
        // Labels are joined with a full-width comma, so a selection of one day before and three
        // days before shows as two labels separated by "，". A null or empty list shows the
        // RT_NOT_REMIND label instead.
        if (remindTypes != null && remindTypes.size() > 0) {
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for (RemindRule.RemindType type : remindTypes) {
                if (!first) {
                    sb.append("，");
                }
                sb.append(type.getText());
                first = false;
            }
            reminderView.setText(sb);
        } else {
            reminderView.setText(RemindRule.RemindType.RT_NOT_REMIND.getText());
        }
        confirmView.setEnabled(true);
    }

    private void showReminderPicker() {
        RemindSelectDialog dlg = new RemindSelectDialog(getContext());
        dlg.setListener(new RemindSelectDialog.RemindSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSelected(List<RemindRule.RemindType> options) {
                // A null result keeps the previous selection. A non-null list, even an empty one,
                // replaces it and then renders as the not-remind label.
                if (options != null) {
                    remindTypes = options;
                    refreshReminderText();
                }
            }
        });
        dlg.setOptions(remindOptions);
        dlg.setSelected(remindTypes);
        dlg.show();
    }

    public void showDatePicker() {
        if (eventData == null) return;
        DateSelectDialog dlg = new DateSelectDialog(getContext(), DateSelectDialog.PickerMode.YEAR_MONTH_DAY);
        dlg.setListener(new DateSelectDialog.DatePickerListener() {
            @Override
            public void onCancel(DateSelectDialog dlg) {

            }

            @Override
            public void onDismiss(DateSelectDialog dlg) {

            }

            @Override
            public void onPicked(DateSelectDialog dlg, DateSelectDialog.PickedDate selectedDate) {
                Calendar c = Calendar.getInstance();
                // The picked day is stored at 08:00 with seconds and milliseconds cleared, which
                // matches the time of the default date.
                c.set(selectedDate.year, selectedDate.month, selectedDate.day, 8, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                eventData.setTime(c.getTimeInMillis());
                // The lunar flag is the only record of the calendar choice. The stored time is
                // built from the picked fields as given, and formatDate converts it to lunar text
                // when the flag is set.
                eventData.setLunar(selectedDate.calendarType == DateSelectDialog.CalendarType.LUNAR);
                refreshDateViews();
            }
        });
        // The dialog opens on the stored instant and the stored calendar type, so it shows the
        // current choice.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(eventData.getTime());
        dlg.setCalendar(c);
        dlg.setCalendarType(eventData.isLunar() ? DateSelectDialog.CalendarType.LUNAR : DateSelectDialog.CalendarType.SOLAR);
        dlg.show();
    }

    public void setEditEventViewInterface(EditEventListener listener) {
        viewListener = listener;
    }

    /**
     * Stores the instant exactly as given, without moving it to 08:00 or changing the lunar flag,
     * then re-renders the date row.
     */
    public void setEventTime(long time) {
        if (eventData != null) {
            eventData.setTime(time);
            refreshDateViews();
        }
    }
}
