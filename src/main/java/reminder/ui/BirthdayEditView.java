/*
 * Builds a scrollable birthday form bound to the shared reminder object, with a name, a solar or
 * lunar date and advance-notice choices. initView fills in defaults, inflates the layout and wires
 * the listeners. The date and advance pickers write back into reminder or remindList and refresh
 * the matching label, which also enables confirm. Confirm checks the name, copies it into
 * reminder, and queues it with EventDealService along with flags built from remindList before
 * telling the listener. Unlike the anniversary form, there is no free-text field and the date is
 * shown without a year.
 */
package reminder.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrazo.reminder.helper.EventDealService;
import com.ralrazo.timerpicker.SolarLunarDatePicker;
import com.evtelix.calendar.R;

import app.navigation.ActivityNavigator;

import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import reminder.Reminder;

import app.repeat.Reminders;
import app.repeat.RepeatTypes;
import app.reminder.RepeatPickerDialog;
import analytics.Analytics;
import app.util2.ToastUtils;
import click.ClickListenerWrapper;

/**
 * 生日页面
 * input & output to {@link Reminder}
 */
public class BirthdayEditView extends ScrollView {

    /**
     * Told only after a successful save. While it is null, an empty name fails without a toast.
     */
    public EditReminderListener listener;

    /**
     * Shared by the date picker, the labels and saveReminder, all of which read or write this one
     * object.
     */
    public Reminder reminder;

    public EditText nameEdit;
    public TextView tipsView;
    public TextView dateView;  //value date
    public TextView advanceView;   //value advance

    /**
     * Its enabled state marks unsaved changes. The name watcher and both update methods turn it
     * on, and initView resets it to isNew at the very end.
     */
    public TextView confirmView;

    //提醒列表
    public List<Reminders.ReminderType> remindList;

    //options for advance display
    public static final Reminders.ReminderType[] ADVANCE_OPTIONS = new Reminders.ReminderType[] {
            Reminders.ReminderType.RT_EVENT_HAPPEN,
            Reminders.ReminderType.RT_BEFORE_1_DAY,
            Reminders.ReminderType.RT_BEFORE_3_DAYS,
            Reminders.ReminderType.RT_BEFORE_7_DAYS
    };

    public BirthdayEditView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * A null reminder leaves the field unset, so initView creates a new one.
     */
    public BirthdayEditView(Context context, Reminder reminder) {
        super(context);
        if (reminder != null) {
            this.reminder = reminder;
        }
        initView(context);
    }

    public void setEditReminderInterface(EditReminderListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(final Context context) {
        if (reminder == null) {
            this.reminder = new Reminder();
            reminder.setType(1);
        }

        final boolean isNew = reminder.isNew();

        // Applied on every open, whether the reminder is loaded or new, because there is no repeat
        // choice on this form.
        reminder.setRepeatType(RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR);
        if (!isNew) {
            remindList = Reminders.queryReminders(context, reminder.getId());
        }
        // A null or empty query result, or a new reminder, gets a single one-day-before entry, so
        // remindList is never null or empty after this point.
        if (remindList == null || remindList.size() <= 0) {
            remindList = new ArrayList<>();
            remindList.add(Reminders.ReminderType.RT_BEFORE_1_DAY);
        }

        // A new birthday starts on a fixed past day rather than today, at 08:00:00.000.
        if (isNew) {
            //default date: 1980-10-01
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, 1980);
            c.set(Calendar.MONTH, Calendar.OCTOBER);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 8);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            reminder.setStartTime(c.getTimeInMillis());
        }

        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_birthday, this);

        setOnTouchListener(((v, event) -> onEditTouch(context,v, event)));

        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new ClickListenerWrapper(v -> onConfirmClick(v)));

        nameEdit = findViewById(R.id.et_name);
        final String name = reminder.getName();
        // Filled in before the watcher is added, so showing the saved name does not enable
        // confirm.
        nameEdit.setText(name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A name that differs from its loaded value enables confirm. Typing it back leaves
                // it as it is, so a date or advance change can still be saved.
                if (!TextUtils.equals(name, s)) {
                    confirmView.setEnabled(true);
                }
            }
        });

        final View dateBox = findViewById(R.id.ll_date);
        dateBox.setOnClickListener(new ClickListenerWrapper(v -> onDateClick(context,v)));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        // This call and updateAdvanceText below enable confirm, which the final setEnabled(isNew)
        // reverses for an existing reminder.
        updateDateText();

        View advanceBox = findViewById(R.id.ll_advance);
        advanceBox.setOnClickListener(new ClickListenerWrapper(v -> onAdvanceClick(context,v)));
        advanceView = findViewById(R.id.tv_advance);
        updateAdvanceText();

        // Must run after the update calls above, or confirm would always start enabled.
        confirmView.setEnabled(isNew);
    }

    /**
     * Returns false so the ScrollView still receives the touch and scrolls. The keyboard is hidden
     * only on ACTION_UP.
     */
    private boolean onEditTouch(final Context context, final View v, final MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            ActivityNavigator.hideSoftInput(context, nameEdit);
        }
        return false;
    }

    /**
     * Confirm is off while saving so a double tap cannot queue the reminder twice, and it returns
     * only if the save fails. The analytics event is logged in both cases.
     */
    private void onConfirmClick(final View v) {
        confirmView.setEnabled(false);
        if (saveReminder()) {
            if (listener != null) {
                listener.onEditFinished();
            }
        } else {
            confirmView.setEnabled(true);
        }
        Analytics.logEvent("remindadd_save", "birthday");
    }

    private void onDateClick(final Context context, final View v) {
        ActivityNavigator.hideSoftInput(context, nameEdit);
        showDatePicker();
    }

    private void onAdvanceClick(final Context context, final View v) {
        ActivityNavigator.hideSoftInput(context, nameEdit);
        showAdvancePicker();
    }

    /**
     * Labels are joined in list order with a full-width comma between them. An empty list shows
     * the RT_NOT_REMIND label instead. It returns early if the view has not been found yet.
     */
    public final void updateAdvanceText() {
        if (advanceView == null) {
            return;
        }

        if (remindList != null && remindList.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            boolean first = true;
            for (Reminders.ReminderType reminderType : remindList) {
                if (!first) {
                    stringBuffer.append("，");
                }
                stringBuffer.append(reminderType.getLabel());
                first = false;
            }
            advanceView.setText(stringBuffer);
        } else {
            advanceView.setText(Reminders.ReminderType.RT_NOT_REMIND.getLabel());
        }

        // Reached even if the selection did not change.
        confirmView.setEnabled(true);
    }

    public final void updateDateText() {
        if (tipsView == null || dateView == null) {
            return;
        }

        tipsView.setText(reminder.isLunar() ? R.string.lunar : R.string.solar);
        dateView.setText(formatDate(reminder));

        confirmView.setEnabled(true);
    }

    /**
     * The time is forced to 08:00 on the stored day before formatting. Solar mode shows only the
     * two-digit month and day, so the fifth of March shows as 03月05日. Lunar mode shows only
     * LunarCalendar.formatLunarDate of the converted date, with no year in either case.
     */
    public final String formatDate(final Reminder reminder) {
        if (reminder == null) {
            return "";
        }

        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(reminder.getStartTime());

        //normalize hour
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        if (reminder.isLunar()) {
            int[] lunarDate =
                    LunarCalendar2.toLunarDate(c);
            return LunarCalendar.formatLunarDate(lunarDate);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
            return format.format(c.getTime());
        }
    }

    /**
     * 保存提醒
     */
    public final boolean saveReminder() {
        // An empty name returns false before anything is copied or queued.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            if (listener != null) {
                ToastUtils.show(R.string.reminder_name_hint);
            }
            return false;
        }
        // Only the name is copied; the date was already written into reminder by the date picker.
        // Reminders.toFlags turns remindList into the flags passed with it.
        reminder.setName(name);

        EventDealService.enqueueReminder(getContext(), reminder, Reminders.toFlags(remindList));

        return true;
    }

    /**
     * 选择提前提醒弹框
     */
    public final void showAdvancePicker() {
        // A fresh dialog each time, showing ADVANCE_OPTIONS with the current remindList checked.
        RepeatPickerDialog picker = new RepeatPickerDialog(getContext());
        picker.setListener(new RepeatPickerDialog.RepeatListener() {

            @Override
            public void onConfirm(List<Reminders.ReminderType> list) {
                // A null result is ignored. An empty list is kept and shows as no reminder.
                if (list != null) {
                    remindList = list;
                    updateAdvanceText();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });

        picker.setOptions(ADVANCE_OPTIONS);
        picker.setSelectedOptions(remindList);
        picker.showDialog();
    }

    /**
     * 选择日期弹框
     */
    public void showDatePicker() {
        if (reminder == null) {
            return;
        }
        SolarLunarDatePicker picker = new SolarLunarDatePicker(getContext(), SolarLunarDatePicker.PickerMode.YEAR_MONTH_DAY);
        picker.setListener(new SolarLunarDatePicker.DatePickerListener() {

            @Override
            public void onConfirm(SolarLunarDatePicker.SelectedDate date) {
                // The picked day is saved at 08:00:00.000, as for a new birthday, and the lunar
                // flag follows the calendar type chosen in the picker.
                final Calendar c = Calendar.getInstance();
                c.set(date.year, date.month, date.day,
                        8, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);

                reminder.setStartTime(c.getTimeInMillis());
                reminder.setLunar(date.calType == SolarLunarDatePicker.CalendarType.LUNAR);
                updateDateText();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });

        //reference date
        final Calendar c = Calendar.getInstance();
        // The picker starts on the stored day, in solar or lunar mode to match the reminder.
        c.setTimeInMillis(reminder.getStartTime());
        //normalize hour
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        picker.setDateFromCalendar(c);
        picker.setCalendarType(reminder.isLunar() ? SolarLunarDatePicker.CalendarType.LUNAR : SolarLunarDatePicker.CalendarType.SOLAR);

        picker.show();
    }
}
