/*
 * Holds the form for creating a plain note-style calendar event: a name field, a date row that can
 * be solar or lunar, a repeat row and a confirm button. One CalendarEvent instance is kept for the
 * life of the view; the date picker writes its time and lunar flag directly, while the chosen
 * repeat type and reminder list stay in fields until saveEvent copies them in and hands the event
 * to EventDealService. Each change redraws the date and repeat rows, and the repeat choice also
 * changes how the date text is formatted. Lunar events may only repeat yearly or not at all, a
 * rule enforced in both refreshRepeat and the date picker.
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

import com.evtelix.calendar.R;
import com.evtelix.huangli.event.EventDealService;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.lunar.LunarConverter;
import com.evtelix.huangli.model.CalendarEvent;
import com.evtelix.huangli.utils.MaxLengthFilter;
import com.evtelix.huangli.event.RemindRule;
import com.evtelix.huangli.event.RepeatOptions;
import com.evtelix.huangli.event.RepeatOptions.RepeatType;
import com.evtelix.huangli.event.RemindRule.RemindType;
import com.evtelix.huangli.view.TimeSelectDialog.TimeValue;
import com.evtelix.huangli.view.TimeSelectDialog.TimeSelectListener;
import com.evtelix.huangli.view.ChoiceDialog.ChoiceListener;
import analytics.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.navigation.ActivityNavigator;

public class EditEventNormalView extends LinearLayout {

    private EditText nameEdit;
    private TextView solarLunarView;
    private TextView dateView;
    private TextView repeatView;
    private View confirmView;

    private EditEventListener editListener;

    /**
     * The single event being edited; the date picker mutates it in place and saveEvent fills in
     * name and repeat before passing it on.
     */
    private CalendarEvent event;
    /**
     * Kept apart from the event and copied into it only in saveEvent; read by formatEventTime,
     * refreshRepeat and both pickers.
     */
    private RepeatType repeatType;
    /**
     * Reminder types converted to a flag int on save, and consulted by showRepeatPicker to choose
     * which repeat options to offer.
     */
    private List<RemindType> reminders;

    public EditEventNormalView(Context context) {
        super(context);
        initView(context);
    }

    public EditEventNormalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditEventNormalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the date row text from the event's millis. Returns "" for a null event. Lunar events
     * show the lunar date from CalendarUtil plus HH:mm; solar events use SimpleDateFormat with the
     * default locale.
     */
    private String formatEventTime(CalendarEvent event) {
        if (event == null) {
            return "";
        }
        long timeMillis = event.getTimeMillis();
        boolean isLunar = event.isLunar();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        String time;
        if (isLunar) {
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
            int[] lunar = LunarConverter.toLunarDate(calendar);
            String lunarString = CalendarUtil.formatLunarDate(lunar);
            // The lunar year (lunar[0] followed by 年) is prefixed only for non-repeating events;
            // repeating lunar events show just the month and day text.
            if (repeatType ==  RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT){
                time = String.valueOf(lunar[0])+"年" + lunarString + "  " + formatTime.format(calendar.getTime());
            }else {
                time = lunarString + "  " + formatTime.format(calendar.getTime());
            }
        } else {
            // A non-repeating solar event gets the full yyyy年MM月dd日 form with weekday and time;
            // any repeating type drops the year, leaving MM月dd日, weekday and time.
            if (repeatType ==  RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                time = new SimpleDateFormat("yyyy年MM月dd日EE HH:mm", Locale.getDefault()).format(calendar.getTime());
            }else {
                time = new SimpleDateFormat("MM月dd日EE HH:mm", Locale.getDefault()).format(calendar.getTime());
            }
        }
        return time;
    }

    /**
     * Inflates the layout, creates the default event and its repeat and reminder state, wires the
     * name field and the three click targets, then draws the date and repeat rows once.
     */
    private void initView(final Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_edit_event_normal, this);

        event = new CalendarEvent();
        event.setType(0);
        // This may be null; refreshRepeat, run at the end of initView, replaces null with
        // no-repeat.
        repeatType = event.getRepeatType();
        reminders = new ArrayList<>();
        // New events start with one reminder, at the moment the event happens.
        reminders.add(RemindType.RT_EVENT_HAPPEN);
        nameEdit = findViewById(R.id.edit_event_normal_name_edit_view);
        // Caps the name input through MaxLengthFilter with the value 120.
        nameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(120)});
        nameEdit.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                nameEdit.setCursorVisible(true);
            }
        }));

        // Any edit to the name re-enables the confirm button; only afterTextChanged does work.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            //只要EditText里面的内容发生改变，就会执行此方法
            public void afterTextChanged(Editable s) {
                // The watcher is registered before confirmView is looked up, so any text change in
                // that window must be guarded against a null field.
                if (confirmView != null) {
                    confirmView.setEnabled(true);
                }
            }
        });

        solarLunarView = findViewById(R.id.edit_event_normal_solar_lunar_view);
        dateView = findViewById(R.id.edit_event_normal_date_view);
        repeatView = findViewById(R.id.edit_event_normal_repeat_text_view);
        confirmView = findViewById(R.id.edit_event_normal_confirm_view);
        confirmView.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                Analytics.track("remindadd_note_save_click");
                // onConfirm fires only when saveEvent succeeds, so an empty name leaves the
                // listener with just the showError message.
                if (saveEvent() && editListener != null) {
                    editListener.onConfirm();
                }
            }
        }));

        findViewById(R.id.edit_event_normal_pick_date_layout).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before each picker dialog opens so it does not cover the
                // dialog.
                ActivityNavigator.hideKeyboard(getContext(), nameEdit);
                showDatePicker();
            }
        }));
        findViewById(R.id.edit_event_normal_repeat_layout).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.hideKeyboard(getContext(), nameEdit);
                showRepeatPicker();
            }
        }));

        // refreshDate runs first, so this first date text uses the repeat value copied from the
        // new event; refreshRepeat then applies its defaults.
        refreshDate();
        refreshRepeat();
    }

    /**
     * True if any of the 1-day, 3-day or 7-day advance reminders is present; false when the list
     * is null.
     */
    private boolean hasAdvanceReminder() {
        if (reminders != null) {
            boolean hasAdvance = reminders.contains(RemindType.RT_BEFORE_3_DAYS) ||
                    reminders.contains(RemindType.RT_BEFORE_7_DAYS) ||
                    reminders.contains(RemindType.RT_BEFORE_1_DAY);
            return hasAdvance;
        }
        return false;
    }

    /**
     * Checks only the 7-day advance reminder. showRepeatPicker tests this before
     * hasAdvanceReminder because a 7-day reminder also counts as advance.
     */
    private boolean hasWeekReminder() {
        if (reminders != null) {
            return reminders.contains(RemindType.RT_BEFORE_7_DAYS);
        }
        return false;
    }

    /**
     * Returns false without saving when the name is empty; otherwise it writes name and repeat
     * type into the event, packs the reminders into flags and starts EventDealService.
     */
    private boolean saveEvent() {

        // TextUtils.isEmpty checks length only, so a name made of spaces passes this check.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            if (editListener != null) {
                editListener.showError("请输入记事内容");
            }
            return false;
        }

        event.setName(nameEdit.getText().toString());

        event.setRepeatType(repeatType);

        int reminder = RemindRule.toFlags(reminders);
        EventDealService.startAutoAddUpdateEvent(getContext(), event, reminder);
        return true;
    }

    /**
     * Shows a solar or lunar label plus the formatted time, and re-enables confirm since the date
     * changed.
     */
    private void refreshDate() {
        solarLunarView.setText(event.isLunar() ? R.string.calendar_lunar : R.string.calendar_solar);
        dateView.setText(formatEventTime(event));
        confirmView.setEnabled(true);
    }

    /**
     * Defaults a null repeat type to no-repeat, then forces no-repeat for a lunar event holding
     * any type other than yearly or none. For example, a weekly repeat becomes no-repeat once the
     * date picker switches the event to lunar and the repeat picker is next used.
     */
    private void refreshRepeat() {

        if (repeatType == null) {
            repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        if (!isYearlyOrNone() && event.isLunar()) {
            repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }

        repeatView.setText(repeatType.getLabel());
        confirmView.setEnabled(true);
    }

    public boolean isYearlyOrNone() {
        return repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_EVERY_YEAR
                || repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
    }

    /**
     * Opens TimeSelectDialog seeded with the event's current time and lunar mode (1 for lunar, 0
     * for solar). The chosen time and lunar flag are written straight into the event.
     */
    public void showDatePicker() {
        if (event == null) {
            return;
        }
        TimeSelectDialog dialog = new TimeSelectDialog(getContext());
        dialog.setTimeSelectListener(new TimeSelectListener() {
            @Override
            public void onCancel(TimeSelectDialog dialog) {

            }

            @Override
            public void onTimeSelected(TimeSelectDialog dialog, TimeValue timeValue) {
                Calendar calendar = Calendar.getInstance();
                // Seconds and milliseconds are cleared so the stored time falls exactly on the
                // picked minute rather than carrying the current clock's seconds.
                calendar.set(timeValue.year, timeValue.month, timeValue.day, timeValue.hour, timeValue.minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                event.setTimeMillis(calendar.getTimeInMillis());
                event.setLunar(timeValue.lunar);
                refreshDate();
            }

            @Override
            public void onDismiss(TimeSelectDialog dialog) {

            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(event.getTimeMillis());
        dialog.setDate(calendar);
        dialog.setLunarMode(event.isLunar() ? 1 : 0);
        // Blocking the lunar switch here keeps a lunar event from ending up with a repeat type
        // other than yearly or none.
        if (!isYearlyOrNone()) {
            // 非按年重复，农历不能切换
            dialog.setLunarSwitchEnabled(false);
        }
        dialog.show();
    }

    /**
     * Offers repeat choices from RepeatOptions and maps the picked label back to a RepeatType.
     */
    public void showRepeatPicker() {
        if (event == null) {
            return;
        }
        // Option sets are chosen in priority order: lunar events get the lunar list, then a 7-day
        // reminder, then any advance reminder, otherwise the default list.
        String[] opts = RepeatOptions.getDefaultOptions();
        if(event.isLunar()) {
            opts = RepeatOptions.getLunarOptions();
        } else if(hasWeekReminder()) {
            opts = RepeatOptions.getWeekOptions();
        } else if(hasAdvanceReminder()) {
            opts = RepeatOptions.getAdvanceOptions();
        }
        ChoiceDialog dialog = new ChoiceDialog(getContext());
        dialog.setItems(opts);
        dialog.setChoiceListener(new ChoiceListener() {
            @Override
            public void onChoiceSelected(int index, String label) {
                repeatType = RepeatOptions.fromLabel(label);
                // refreshDate follows refreshRepeat because the date format depends on whether the
                // event repeats.
                refreshRepeat();
                refreshDate();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // Preselects the option whose label equals the current repeat type's label; if none
        // matches, or repeatType is null, the first option is selected.
        int index = 0;
        if (repeatType != null) {
            for (int i = 0; i < opts.length; i++) {
                if (repeatType.getLabel().equals(opts[i])) {
                    index = i;
                    break;
                }
            }
        }
        dialog.setSelectedIndex(index);
        dialog.show();
    }

    public void setEditEventViewInterface(EditEventListener editListener) {
        this.editListener = editListener;
    }

    /**
     * Replaces only the event's millis and redraws the date; the lunar flag and repeat type are
     * unchanged. Does nothing if event is null.
     */
    public void setEventTime(long day) {
        if (event != null) {
            event.setTimeMillis(day);
            refreshDate();
        }
    }

}
