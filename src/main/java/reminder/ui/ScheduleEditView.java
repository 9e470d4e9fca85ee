/*
 * Hosts a scrolling form for creating or editing a scheduled reminder: the content text, date and
 * time, repeat rule and advance-notice types. init fills the fields from a Reminder, inflates the
 * layout, wires the click handlers and draws each summary line. Each picker writes back into the
 * shared state (reminder, repeatType, remindTypes) and then calls a refresh method, which redraws
 * its line and enables the confirm button. saveReminder copies the content and repeat rule into
 * the reminder and enqueues it with flags built from the chosen advance types.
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

import analytics.Analytics;
import reminder.Reminder;
import app.navigation.ActivityNavigator;
import app.repeat.Reminders;
import app.repeat.RepeatTypes;
import app.reminder.RepeatPickerDialog;
import app.reminder.ReminderTimePicker;
import app.reminder.SingleChoiceDialog;
import app.util2.ToastUtils;
import com.ralrazo.reminder.helper.EventDealService;
import com.evtelix.calendar.R;
import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;

public class ScheduleEditView extends ScrollView {

    /**
     * Built by init when none is given. The date picker writes its time and lunar flag here, and
     * saveReminder writes the content and repeat rule before enqueueing.
     */
    public Reminder reminder;
    /**
     * Never left empty by init: an empty or missing list falls back to the single RT_EVENT_HAPPEN
     * entry.
     */
    public List<Reminders.ReminderType> remindTypes;
    public RepeatTypes.RepeatType repeatType;
    public EditReminderListener editListener;

    public EditText contentInput;
    public TextView tipsView;
    public TextView dateView;
    public TextView repeatView;
    public TextView advanceView;
    public TextView confirmView;
    /**
     * The eight choices offered by the advance-notice picker, in the order they are shown.
     */
    public static final Reminders.ReminderType[] REMIND_OPTIONS = new Reminders.ReminderType[]{
            Reminders.ReminderType.RT_EVENT_HAPPEN,
            Reminders.ReminderType.RT_BEFORE_5_MINUTES,
            Reminders.ReminderType.RT_BEFORE_15_MINUTES,
            Reminders.ReminderType.RT_BEFORE_30_MINUTES,
            Reminders.ReminderType.RT_BEFORE_1_HOUR,
            Reminders.ReminderType.RT_BEFORE_1_DAY,
            Reminders.ReminderType.RT_BEFORE_3_DAYS,
            Reminders.ReminderType.RT_BEFORE_7_DAYS,
    };

    /**
     * Hides the keyboard when a touch on the form ends. It returns false so the touch is not
     * consumed and scrolling still works.
     */
    private boolean onEditTouch(Context context, View v, MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    ActivityNavigator.hideKeyboard(context, contentInput);
                    break;
                }
            }
        }
        return false;
    }

    private void onConfirmClick(View v) {
        // Disabled before saving so a second tap cannot enqueue the reminder twice. It is
        // re-enabled only when validation fails.
        confirmView.setEnabled(false);
        if (saveReminder()) {
            if (editListener != null) {
                editListener.onEditFinished();
            }
        } else {
            confirmView.setEnabled(true);
        }
        // analytics
        Analytics.logEvent("remindadd_save", "schedule");
    }

    private void onDateClick(Context context, View v) {
        ActivityNavigator.hideKeyboard(context, contentInput);
        showDatePicker();
    }

    private void onRepeatClick(Context context, View v) {
        ActivityNavigator.hideKeyboard(context, contentInput);
        showRepeatPicker();
    }

    private void onAdvanceClick(Context context, View v) {
        ActivityNavigator.hideKeyboard(context, contentInput);
        showRemindTypePicker();
    }

    public final void showRemindTypePicker() {
        RepeatPickerDialog picker = new RepeatPickerDialog(getContext());
        picker.setListener(new RepeatPickerDialog.RepeatListener() {
            @Override
            public void onConfirm(List<Reminders.ReminderType> list) {
                // A null list leaves the previous selection as it was. An empty list is stored and
                // then shown as the not-remind label.
                if (list != null) {
                    remindTypes = list;
                    refreshAdvanceText();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        picker.setOptions(REMIND_OPTIONS);
        picker.setSelectedOptions(remindTypes);
        picker.showDialog();
    }

    public void showRepeatPicker() {
        if (reminder == null) {
            return;
        }
        // The allowed repeat labels narrow with the other settings. The 7-day check must come
        // before the day check, because hasDayBefore is also true for RT_BEFORE_7_DAYS. For
        // example, a solar reminder with RT_BEFORE_3_DAYS gets getUpToWeekLabels.
        String[] types = RepeatTypes.getAllRepeatLabels();
        if (reminder.isLunar()) {
            types = RepeatTypes.getYearRepeatLabels();
        } else if (hasWeekBefore()) {
            types = RepeatTypes.getUpToMonthLabels();
        } else if (hasDayBefore()) {
            types = RepeatTypes.getUpToWeekLabels();
        }
        SingleChoiceDialog picker = new SingleChoiceDialog(getContext());
        picker.setOptions(types);
        picker.setListener(new SingleChoiceDialog.ChoiceListener() {
            @Override
            public void onConfirm(int index, String value) {
                repeatType = RepeatTypes.fromLabel(value);
                // Both lines are redrawn because the repeat rule decides whether the date shows
                // its year.
                refreshTipsAndDate();
                refreshRepeatText();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        // Falls back to the first option when there is no current rule or its label is not in the
        // narrowed list.
        int selected = 0;
        if (repeatType != null) {
            for (int i = 0; i < types.length; i++) {
                if (repeatType.getLabel().equals(types[i])) {
                    selected = i;
                    break;
                }
            }
        }
        picker.setSelectedIndex(selected);
        picker.showDialog();
    }

    public void showDatePicker() {
        if (reminder == null) {
            return;
        }
        ReminderTimePicker picker = new ReminderTimePicker(getContext());
        picker.setListener(new ReminderTimePicker.DateSelectionListener() {
            @Override
            public void onConfirm(ReminderTimePicker.SelectedDate selectedDate) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(selectedDate.year, selectedDate.month, selectedDate.day, selectedDate.hour, selectedDate.minute);
                // Seconds and milliseconds are zeroed so the stored time lands exactly on the
                // chosen minute.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                reminder.setTime(calendar.getTimeInMillis());
                reminder.setLunar(selectedDate.lunar);
                refreshTipsAndDate();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(reminder.getTime());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        picker.setCalendar(time);
        // Calendar type 1 opens the picker on the lunar calendar and 0 on the solar one.
        picker.setCalendarType(reminder.isLunar() ? 1 : 0);
        // 仅不重复和每年重复的提醒可切换阴阳历
        if (!isSingleOrYearly()) {
            picker.setShowTabs(false);
        }
        picker.show();
    }

    /**
     * Null-safe, and true only when the 7-day advance notice is chosen.
     */
    public final boolean hasWeekBefore() {
        return remindTypes != null && remindTypes.contains(Reminders.ReminderType.RT_BEFORE_7_DAYS);
    }

    /**
     * True when any advance notice of one day or more is chosen.
     */
    public final boolean hasDayBefore() {
        return remindTypes != null && (remindTypes.contains(Reminders.ReminderType.RT_BEFORE_1_DAY)
                || remindTypes.contains(Reminders.ReminderType.RT_BEFORE_3_DAYS)
                || remindTypes.contains(Reminders.ReminderType.RT_BEFORE_7_DAYS));
    }

    public final String formatReminderTime(Reminder reminder) {
        if (reminder == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.getTime());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Both branches show the year only for a reminder that does not repeat. A repeating
        // reminder shows just the month, day and 24-hour time.
        if (reminder.isLunar()) {
            // The lunar year, month and day come back in an int array, and index 0 holds the year
            // that is shown for a one-off reminder.
            int[] ymd = LunarCalendar2.toLunar(calendar);
            String formattedLunar = LunarCalendar.formatLunarDate(ymd);
            DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            if (repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                return ymd[0] + "年" + formattedLunar + "  " + timeFormat.format(calendar.getTime());
            } else {
                return formattedLunar + "  " + timeFormat.format(calendar.getTime());
            }
        } else {
            if (repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                DateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                return dateTimeFormat.format(calendar.getTime());
            } else {
                DateFormat dateTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
                return dateTimeFormat.format(calendar.getTime());
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void init(Context context) {
        // A missing reminder is replaced by a fresh one of type 0, so the rest of init can assume
        // it is non-null.
        if (reminder == null) {
            reminder = new Reminder();
            reminder.setType(0);
        }
        // A new reminder starts with no repeat and an enabled confirm button. An existing one
        // loads its stored repeat rule and advance types, and stays disabled until something
        // changes.
        boolean needSave = reminder.isNew();
        repeatType = needSave ? RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT : reminder.getRepeatType();
        // query remind types
        if (!needSave) {
            remindTypes = Reminders.queryReminders(context, reminder.getId());
        }
        if (remindTypes == null || remindTypes.size() <= 0) {
            remindTypes = new ArrayList<>();
            remindTypes.add(Reminders.ReminderType.RT_EVENT_HAPPEN);
        }
        final ScheduleEditView screen = this;
        // inflate view
        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_schedule, this);
        this.setOnTouchListener((v, event) -> screen.onEditTouch(context, v, event));
        // Must be looked up before any refresh method runs, because each of them dereferences
        // confirmView.
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new ClickListenerWrapper(v -> screen.onConfirmClick(v)));
        contentInput = findViewById(R.id.et_content);
        final String content = reminder.getContent();
        contentInput.setText(content);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares against the content captured when the view opened. Text that differs
                // enables the button; restoring the original text leaves it as it is, so a picker
                // change can still be saved.
                if (!TextUtils.equals(content, s)) {
                    confirmView.setEnabled(true);
                }
            }
        });
        findViewById(R.id.ll_date).setOnClickListener(new ClickListenerWrapper(v -> screen.onDateClick(context, v)));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        // tipsView and dateView must be assigned before this call, since refreshTipsAndDate
        // returns early while either is null.
        refreshTipsAndDate();
        findViewById(R.id.ll_repeat).setOnClickListener(new ClickListenerWrapper(v -> screen.onRepeatClick(context, v)));
        repeatView = findViewById(R.id.tv_repeat);
        refreshRepeatText();
        // Redrawn because refreshRepeatText may have reset repeatType, which decides the year part.
        refreshTipsAndDate();
        findViewById(R.id.ll_advance).setOnClickListener(new ClickListenerWrapper(v -> screen.onAdvanceClick(context, v)));
        advanceView = findViewById(R.id.tv_advance);
        refreshAdvanceText();
        // Overrides the enabling done by the refresh calls above, so an existing reminder opens
        // with the button disabled.
        confirmView.setEnabled(needSave);
    }

    /**
     * Only these two rules allow the solar/lunar tabs in the date picker, and refreshRepeatText
     * allows only them on a lunar reminder.
     */
    public final boolean isSingleOrYearly() {
        return repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_EVERY_YEAR
                || repeatType == RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT;
    }

    /**
     * init runs inside the constructor, so the listener and any other setter can only take effect
     * after the form is built.
     */
    public ScheduleEditView(Context context) {
        super(context);
        init(context);
    }

    public ScheduleEditView(Context context, Reminder reminder) {
        super(context);
        // A null argument leaves the field null, so init creates a new reminder.
        if (reminder != null) {
            this.reminder = reminder;
        }
        init(context);
    }

    /**
     * The listener is told only when a save succeeds.
     */
    public void setEditReminderInterface(EditReminderListener l) {
        editListener = l;
    }

    public final void refreshAdvanceText() {
        // Returns early while init has not yet found the view.
        if (advanceView == null) {
            return;
        }
        // Advance labels are joined with a separator between entries. For example, two chosen
        // types give "label1，label2".
        if (remindTypes == null || remindTypes.size() <= 0) {
            advanceView.setText(Reminders.ReminderType.RT_NOT_REMIND.getLabel());
        } else {
            boolean isFirst = true;
            StringBuffer types = new StringBuffer();
            for (Reminders.ReminderType type : remindTypes) {
                if (!isFirst) {
                    types.append("，");
                }
                isFirst = false;
                types.append(type.getLabel());
            }
            advanceView.setText(types);
        }
        // Like every refresh method, this treats the redraw as an edit and enables saving.
        confirmView.setEnabled(true);
    }

    public final void refreshTipsAndDate() {
        if (tipsView == null || dateView == null) {
            return;
        }
        tipsView.setText(reminder.isLunar() ? R.string.lunar : R.string.solar);
        dateView.setText(formatReminderTime(reminder));
        confirmView.setEnabled(true);
    }

    public final void refreshRepeatText() {
        if (repeatView == null) {
            return;
        }
        // A null rule, possible for a stored reminder, is treated as no repeat.
        if (repeatType == null) {
            repeatType = RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        // A lunar reminder only supports single or yearly repeats, so any other rule is reset to
        // no repeat. For example, a stored lunar reminder with a weekly rule is shown and saved as
        // no repeat.
        if (!isSingleOrYearly()) {
            if (reminder.isLunar()) {
                repeatType = RepeatTypes.RepeatType.REPEAT_TYPE_NO_REPEAT;
            }
        }
        repeatView.setText(repeatType.getLabel());
        confirmView.setEnabled(true);
    }

    /**
     * Empty content shows a hint toast and returns false without touching the reminder. The time
     * and lunar flag were already written by the date picker.
     */
    public final boolean saveReminder() {
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.reminder_schedule_content_hint);
            return false;
        }
        reminder.setContent(content);
        reminder.setRepeatType(repeatType);
        // The chosen advance types are turned into flags that are passed along with the reminder
        // when it is enqueued.
        EventDealService.enqueueReminder(getContext(), reminder, Reminders.toFlags(remindTypes));
        return true;
    }
}
