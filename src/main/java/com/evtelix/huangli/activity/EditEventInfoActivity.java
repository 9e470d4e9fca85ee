/*
 * Provides the screen that creates, edits and deletes a calendar event of one of several types: a
 * plain note (type 0), birthdays (types 1 and 1001) and anniversaries (type 2). Callers start it
 * through the static open overloads, which pack an id, a time and a cursor flag into intent
 * extras. loadFromIntent turns these into the shared event, repeatType and remindTypes fields,
 * initViews chooses which inputs and rows are shown for the event type, and refreshAll copies that
 * state into the views. The date, repeat and reminder dialogs write back into those fields and
 * call the matching update method, and saveEvent reads the inputs plus those fields when the
 * confirm button is tapped.
 */
package com.evtelix.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import analytics.Analytics;
import common.base.task.TaskRunner;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.model.CalendarEvent;
import com.evtelix.huangli.event.EventDealService;
import com.evtelix.huangli.event.EventManager;
import com.evtelix.huangli.event.RemindRule;
import com.evtelix.huangli.event.RepeatOptions;
import com.evtelix.huangli.home.HomeActivity;
import com.evtelix.huangli.calendar.CalendarUtil;
import com.evtelix.huangli.calendar.LunarConverter;
import com.evtelix.huangli.utils.MaxLengthFilter;
import com.evtelix.huangli.view.ChoiceDialog;
import com.evtelix.huangli.view.ConfirmDialog;
import com.evtelix.huangli.view.DateSelectDialog;
import com.evtelix.huangli.view.RemindSelectDialog;
import com.evtelix.huangli.view.TimeSelectDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.util2.ToastUtils;
import app.navigation.ActivityNavigator;
import app.ui.DateUtils2;

public class EditEventInfoActivity extends BaseActivity {
    private EditText normalNameEdit;

    private EditText extraNameEdit;
    
    private TextView titleDateView;
    
    private TextView nameTitleView;

    private View extraView;
    
    private EditText descEdit;
    
    /**
     * Set from the "event_hide_cursor" extra; when true and the event already exists, the delayed
     * task in initViews clears focus from the name field and hides its cursor.
     */
    private boolean hideCursor = true;

    private View normalDivider;

    private View extraDivider;

    private View descDivider;
    
    /**
     * The name field chosen by updateInputViews for the event type; the delayed focus task in
     * initViews acts on this field.
     */
    private EditText currentInput;

    private TextView solarLunarView;

    private TextView dateView;

    private TextView reminderView;

    private TextView repeatView;

    private View confirmButton;

    private CalendarEvent event;

    /**
     * After refreshAll this is never null: updateRepeatText falls back to no repeat, and for lunar
     * events only yearly or no repeat is kept.
     */
    private RepeatOptions.RepeatType repeatType;

    /**
     * New events start with a single RT_NOT_REMIND entry, existing events load their stored rules,
     * the reminder dialog replaces the list, and saveEvent converts it to a flag.
     */
    private List<RemindRule.RemindType> remindTypes;

    /**
     * Read from the "backToMain" extra on every intent; exitPage then opens the home screen before
     * finishing.
     */
    protected boolean backToMain = false;

    /**
     * Shared by the description and name fields; any change enables saving, including the
     * programmatic setText done by updateTitleAndInput.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            confirmButton.setEnabled(true);
        }
    };

    /**
     * The four choices offered by the reminder dialog; hasAdvanceReminder and hasSevenDayReminder
     * test the list built from these.
     */
    private final RemindRule.RemindType[] remindOptions = {
            RemindRule.RemindType.RT_EVENT_HAPPEN,
            RemindRule.RemindType.RT_BEFORE_1_DAY,
            RemindRule.RemindType.RT_BEFORE_3_DAYS,
            RemindRule.RemindType.RT_BEFORE_7_DAYS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event_info);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        // loadFromIntent must run before initViews, because initViews reads the event type and
        // whether the event is new; refreshAll comes last because it writes into the views.
        loadFromIntent(getIntent());
        initViews();
        refreshAll();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the state and the texts are refreshed here; initViews is not called again, so the
        // visible inputs, the delete button visibility and the row listeners keep the setup made
        // in onCreate.
        loadFromIntent(intent);
        refreshAll();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Lunar events may only repeat yearly or not at all; this check drives that restriction in
     * loadFromIntent, updateRepeatText and the time picker.
     */
    public boolean isYearlyOrNoRepeat() {
        return repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_EVERY_YEAR || repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
    }

    private void initViews() {
        findViewById(R.id.title_back).setOnClickListener(new ClickListenerWrapper(v -> onTitleBack()));
        View deleteView = findViewById(R.id.title_delete);
        deleteView.setOnClickListener(new ClickListenerWrapper(v -> {
            // The analytics name depends on the event type; type 1001 logs the same birthday name
            // as type 1, and new events log nothing.
            if (event != null&&!event.isNew()){
                switch (event.getType()) {
                    case 0:
                        Analytics.onEvent("remindedit_note_del_click");
                        break;
                    case 1:
                        Analytics.onEvent("remindedit_birth_del_click");
                        break;
                    case 2:
                        Analytics.onEvent("remindedit_anniversary_del_click");
                        break;
                    case 1001:
                        Analytics.onEvent("remindedit_birth_del_click");
                        break;
                }
            }
            // confirmDelete repeats the new-event check, so tapping delete on a new event does
            // nothing.
            confirmDelete();
        }));
        // Deleting is only offered for stored events; INVISIBLE keeps the button's space in the
        // title bar.
        if (event != null && !event.isNew()) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.INVISIBLE);
        }
        titleDateView = (TextView) findViewById(R.id.title_date_text_view);
        // 普通名称
        normalNameEdit = (EditText) findViewById(R.id.edit_event_info_name_normal_edit_view);
        nameTitleView = (TextView) findViewById(R.id.edit_event_info_name_title);
        extraNameEdit = (EditText) findViewById(R.id.edit_event_info_name_extra_edit_view);
        extraView = findViewById(R.id.edit_event_info_extra_view);
        descEdit = (EditText) findViewById(R.id.edit_event_info_desc_view);
        descEdit.addTextChangedListener(textWatcher);
        normalDivider = findViewById(R.id.edit_event_info_divider_normal);
        extraDivider = findViewById(R.id.edit_event_info_divider_extra);
        descDivider = findViewById(R.id.edit_event_info_divider_desc);
        // 更新输入框
        updateInputViews();
        solarLunarView = (TextView) findViewById(R.id.edit_event_info_solar_lunar_view);
        dateView = (TextView) findViewById(R.id.edit_event_info_date_view);

        reminderView = (TextView) findViewById(R.id.edit_event_info_reminder_text_view);
        repeatView = (TextView) findViewById(R.id.edit_event_info_repeat_text_view);

        // 保存按钮
        confirmButton = findViewById(R.id.edit_event_info_confirm_view);
        confirmButton.setOnClickListener(new ClickListenerWrapper(v -> {
            Analytics.onEvent("remindedit_save_click");
            // Disabled before saving so a second tap cannot save twice; on success the screen
            // closes, and on failed validation the button is enabled again.
            confirmButton.setEnabled(false);
            if (saveEvent()) {
                finish();
            } else {
                confirmButton.setEnabled(true);
            }
        }));

        findViewById(R.id.event_scroll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityNavigator.hideKeyboard(EditEventInfoActivity.this, EditEventInfoActivity.this.getCurrentFocus());
                // Returning false leaves the touch to the scroll view, so scrolling still works
                // while the keyboard is hidden.
                return false;
            }
        });
        // 日期选择布局
        findViewById(R.id.edit_event_info_pick_date_layout).setOnClickListener(new ClickListenerWrapper(v -> {
            ActivityNavigator.hideKeyboard(EditEventInfoActivity.this, EditEventInfoActivity.this.getCurrentFocus());
            showDatePicker();
        }));

        // Notes show the repeat row and hide the reminder row; every other type shows only the
        // reminder row, so the repeat dialog is reached only for notes and the reminder dialog
        // only for the other types.
        if (getEventType() == 0) {
            findViewById(R.id.edit_event_info_reminder_layout).setVisibility(View.GONE);
            View repeatLayout = findViewById(R.id.edit_event_info_repeat_layout);
            repeatLayout.setVisibility(View.VISIBLE);
            repeatLayout.setOnClickListener(new ClickListenerWrapper(v -> {
                ActivityNavigator.hideKeyboard(EditEventInfoActivity.this, EditEventInfoActivity.this.getCurrentFocus());
                showRepeatDialog();
            }));
        } else {
            findViewById(R.id.edit_event_info_repeat_layout).setVisibility(View.GONE);
            View reminderLayout = findViewById(R.id.edit_event_info_reminder_layout);
            reminderLayout.setVisibility(View.VISIBLE);
            reminderLayout.setOnClickListener(new ClickListenerWrapper(v -> {
                ActivityNavigator.hideKeyboard(EditEventInfoActivity.this, EditEventInfoActivity.this.getCurrentFocus());
                showRemindDialog();
            }));
        }
        // 延迟处理输入框的焦点和光标
        TaskRunner.postDelayed(() -> {
            if (event != null && event.isNew()) {
                if (currentInput != null) {
                    currentInput.requestFocus();
                    ActivityNavigator.showKeyboard(EditEventInfoActivity.this, EditEventInfoActivity.this.getCurrentFocus());
                }
            } else {
                if (hideCursor && currentInput != null) {
                    currentInput.clearFocus();
                    currentInput.setCursorVisible(false);
                }
            }
        }, 300);
    }

    private void exitPage() {
        if (backToMain) {
            // The 0 argument is passed straight to HomeActivity.start before this screen finishes.
            HomeActivity.start(EditEventInfoActivity.this, 0);
        }
        finish();
    }

    private void refreshAll() {
        if (event == null) {
            return;
        }
        // setTextSafely in updateTitleAndInput fires the text watcher, and the three update calls
        // each enable the confirm button.
        updateTitleAndInput();
        updateDisplay();
        updateRemindText();
        updateRepeatText();
        // Placed last so it overrides the enabling done above: an existing event opens with saving
        // disabled until the user edits something, while a new event can be saved at once.
        confirmButton.setEnabled(event.isNew() ? true :false );
    }

    /**
     * Writes the title and name for the event type; only anniversaries (type 2) also fill the
     * description field.
     */
    private void updateTitleAndInput() {
        EditText editText = null;
        switch (getEventType()) {
            case 2:
                titleDateView.setText(R.string.event_memorise);
                editText = extraNameEdit;
                setTextSafely(editText, event.getName());
                descEdit.setText(event.getDescription());
                break;
            case 1:
                titleDateView.setText(R.string.event_birthday);
                editText = extraNameEdit;
                setTextSafely(editText, event.getName());
                break;
            case 1001:
                titleDateView.setText(R.string.event_birthday);
                editText = extraNameEdit;
                setTextSafely(editText, event.getName());
                break;
            default:
                titleDateView.setText(R.string.event_normal);
                editText = normalNameEdit;
                setTextSafely(editText, event.getName());
                break;
        }
    }

    private void updateInputViews() {
        EditText editText;
        // Everything is hidden first, then the switch shows the views for the type; types 1 and
        // 1001 share one layout, and the default branch covers type 0 and any other value.
        normalNameEdit.setVisibility(View.GONE);
        extraView.setVisibility(View.GONE);
        descEdit.setVisibility(View.GONE);
        normalDivider.setVisibility(View.GONE);
        extraDivider.setVisibility(View.GONE);
        descDivider.setVisibility(View.GONE);
        switch (getEventType()) {
            case 2:
                extraView.setVisibility(View.VISIBLE);
                extraDivider.setVisibility(View.VISIBLE);
                descEdit.setVisibility(View.VISIBLE);
                descDivider.setVisibility(View.VISIBLE);
                extraNameEdit.setHint(R.string.event_memorise_build_remind_tips);
                nameTitleView.setText(R.string.event_memorise);

                editText = currentInput = extraNameEdit;
                // setFilters replaces any earlier filters; extra names get a limit of 16 here,
                // while note text gets 120 in the default branch.
                editText.setFilters(new InputFilter[]{new MaxLengthFilter(16)});
                // Restores the cursor that the delayed task in initViews may have hidden.
                extraNameEdit.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        extraNameEdit.setCursorVisible(true);
                    }
                }));
                extraNameEdit.addTextChangedListener(textWatcher);

                break;
            case 1:
            case 1001:
                extraView.setVisibility(View.VISIBLE);
                extraDivider.setVisibility(View.VISIBLE);
                extraNameEdit.setHint(R.string.event_birthday_build_remind_tips);
                nameTitleView.setText(R.string.event_birthday);

                editText = currentInput = extraNameEdit;
                editText.setFilters(new InputFilter[]{new MaxLengthFilter(16)});
                extraNameEdit.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        extraNameEdit.setCursorVisible(true);
                    }
                }));
                extraNameEdit.addTextChangedListener(textWatcher);

                break;
            default:
                normalNameEdit.setVisibility(View.VISIBLE);
                normalDivider.setVisibility(View.VISIBLE);
                normalNameEdit.setHint(R.string.event_normal_build_remind_tips);

                editText = currentInput = normalNameEdit;
                editText.setFilters(new InputFilter[]{new MaxLengthFilter(120)});
                normalNameEdit.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        normalNameEdit.setCursorVisible(true);
                    }
                }));
                normalNameEdit.addTextChangedListener(textWatcher);

                break;
        }
    }

    private void updateDisplay() {
        // Called after each date pick, so it also enables saving.
        solarLunarView.setText(event.isLunar() ? R.string.calendar_lunar : R.string.calendar_solar);
        dateView.setText(formatDateText(event));
        confirmButton.setEnabled(true);
    }

    private void updateRemindText() {
        // Types are joined with a full-width comma, for example two selected types give
        // "text1，text2" from their getText values; a null or empty list shows the not-remind text.
        if (remindTypes != null && remindTypes.size() > 0) {
            StringBuffer remindText = new StringBuffer();

            boolean isFirst = true;
            for (RemindRule.RemindType rt : remindTypes) {
                if (!isFirst) {
                    remindText.append("，");
                }
                remindText.append(rt.getText());
                isFirst = false;
            }
            reminderView.setText(remindText);
        } else {
            reminderView.setText(RemindRule.RemindType.RT_NOT_REMIND.getText());
        }
        confirmButton.setEnabled(true);

    }

    private void updateRepeatText() {
        // A null type falls back to no repeat; a lunar event with any repeat other than yearly or
        // none is shown and kept as no repeat.
        if (repeatType == null) {
            repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        if (!isYearlyOrNoRepeat()) {
            if (event.isLunar()) {
                repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
            }
        }
        repeatView.setText(repeatType.getText());
        confirmButton.setEnabled(true);
    }

    private void showDatePicker() {
        if (event == null) {
            return;
        }

        // Notes use the full picker with a time of day; lunar mode is disabled there when the
        // repeat is neither yearly nor none, matching the rule that lunar events keep only those
        // two repeats.
        if (getEventType() == 0) {
            TimeSelectDialog picker = new TimeSelectDialog(this);
            picker.setListener(new TimeSelectDialog.TimeSelectListener() {
                @Override
                public void onCancel(TimeSelectDialog dialog) {
                }

                @Override
                public void onConfirm(TimeSelectDialog dialog, TimeSelectDialog.TimeValue value) {
                    Calendar instance = Calendar.getInstance();
                    instance.set(value.year, value.month, value.day, value.hour, value.minute);
                    // Seconds and milliseconds are zeroed so the stored time is a whole minute.
                    instance.set(Calendar.SECOND, 0);
                    instance.set(Calendar.MILLISECOND, 0);
                    event.setTime(instance.getTimeInMillis());
                    event.setLunar(value.isLunar);
                    updateDisplay();
                }

                @Override
                public void onDismiss(TimeSelectDialog dialog) {

                }
            });
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(event.getTime());
            picker.setCalendar(calendar);
            picker.setCalendarMode(event.isLunar() ? 1:0);
            if (!isYearlyOrNoRepeat()) {
                picker.setLunarEnabled(false);
            }
            picker.show();
        } else {
            // 非普通事件只选择年月日
            DateSelectDialog picker = new DateSelectDialog(this, DateSelectDialog.PickerMode.YEAR_MONTH_DAY);
            picker.setListener(new DateSelectDialog.DatePickerListener() {
                @Override
                public void onCancel(DateSelectDialog dialog) {
                }

                @Override
                public void onConfirm(DateSelectDialog dialog, DateSelectDialog.PickedDate picked) {
                    Calendar instance = Calendar.getInstance();
                    // Non-note events store only a date, so the time is fixed at 08:00:00.000 on
                    // the picked day.
                    instance.set(picked.getYear(), picked.getMonth(), picked.getDay(), 8, 0);
                    instance.set(Calendar.SECOND, 0);
                    instance.set(Calendar.MILLISECOND, 0);
                    event.setTime(instance.getTimeInMillis());
                    event.setLunar(picked.getCalendarType() == DateSelectDialog.CalendarType.LUNAR);
                    updateDisplay();
                }

                @Override
                public void onDismiss(DateSelectDialog dialog) {
                }
            });
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(event.getTime());
            picker.setCalendar(calendar);
            picker.setCalendarType(event.isLunar() ? DateSelectDialog.CalendarType.LUNAR : DateSelectDialog.CalendarType.SOLAR);
            picker.show();
        }
    }

    private void showRemindDialog() {
        RemindSelectDialog dialog = new RemindSelectDialog(this);
        dialog.setListener(new RemindSelectDialog.RemindSelectListener() {
            @Override
            public void onSelected(List<RemindRule.RemindType> remindTypesRet) {
                // A null result keeps the previous selection unchanged.
                if (remindTypesRet != null) {
                    remindTypes = remindTypesRet;
                    updateRemindText();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.setOptions(remindOptions);
        dialog.setSelected(remindTypes);
        dialog.show();
    }

    private void showRepeatDialog() {
        if (event == null) {
            return;
        }
        // The first matching case wins: lunar options, then the seven-day set when a 7-day
        // reminder is chosen, then the advance set for any 1-, 3- or 7-day reminder, otherwise the
        // defaults.
        String[] options = RepeatOptions.getDefaultOptions();
        if (event.isLunar()) {
            options = RepeatOptions.getLunarOptions();
        } else if (hasSevenDayReminder()) {
            options = RepeatOptions.getSevenDayRemindOptions();
        } else if (hasAdvanceReminder()) {
            options = RepeatOptions.getAdvanceRemindOptions();
        }

        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setItems(options);
        dialog.setListener(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(int which, String text) {
                repeatType = RepeatOptions.fromText(text);
                updateRepeatText();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // Preselects the option whose text equals the current repeat type's text; if none matches,
        // the first option (index 0) is selected.
        int index = 0;
        if (repeatType != null) {
            for (int i = 0; i < options.length; i++) {
                if (repeatType.getText().equals(options[i])) {
                    index = i;
                    break;
                }
            }
        }
        dialog.setSelectedIndex(index);
        dialog.show();
    }

    private boolean hasAdvanceReminder() {
        // True when any of the 1-, 3- or 7-day advance reminders is chosen; a null list gives
        // false.
        return remindTypes != null && (remindTypes.contains(RemindRule.RemindType.RT_BEFORE_3_DAYS) || remindTypes.contains(RemindRule.RemindType.RT_BEFORE_7_DAYS) || remindTypes.contains(RemindRule.RemindType.RT_BEFORE_1_DAY));
    }

    private boolean hasSevenDayReminder() {
        return remindTypes != null ? remindTypes.contains(RemindRule.RemindType.RT_BEFORE_7_DAYS) : false;
    }

    /**
     * Returns an empty string for a null event; lunar and solar dates are formatted differently.
     */
    private String formatDateText(CalendarEvent event) {
        if (event == null) {
            return "";
        }
        long milliseconds = event.getTime();
        boolean isLunar = event.isLunar();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        String format = null;
        if (isLunar) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // The converted lunar date is formatted by CalendarUtil, and date[0] is put in front
            // as the year only when the event does not repeat; repeating lunar events show no
            // year.
            int[] date = LunarConverter.solarToLunar(calendar);
            String text = CalendarUtil.formatLunarDate(date);
            if (repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                format = date[0] + "年" + text + "  " + timeFormat.format(calendar.getTime());
            } else {
                format = text + "  " + timeFormat.format(calendar.getTime());
            }
        } else {
            SimpleDateFormat format1 = null;
            // Solar anniversaries show year, month and day; birthdays show month and day only;
            // notes add the weekday and time, with the year only when they do not repeat.
            switch (getEventType()) {
                case 2:
                    format1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                    break;
                case 1:
                case 1001:
                    format1 = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                    break;
                default:
                    format1 = repeatType == RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT ?
                                new SimpleDateFormat("yyyy年MM月dd日EE HH:mm", Locale.getDefault()) :
                                new SimpleDateFormat("MM月dd日EE HH:mm", Locale.getDefault());
                    break;
            }
            format = format1.format(calendar.getTime());
        }
        return format;
    }

    public static void open(Context context, long id) {
        // Defaults to hiding the cursor on existing events.
        open(context, id, true);
    }

    public static void open(Context context, long id, boolean hideCursor) {
        // Uses the current time as the time of a new event; for an existing event it is ignored by
        // loadFromIntent.
        open(context, id, System.currentTimeMillis(), hideCursor);
    }

    public static void open(Context context, long id, long eventTime, boolean hideCursor) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_id", id);
        params.put("event_time", eventTime);
        params.put("event_hide_cursor", hideCursor);
        // The extra keys here must match the ones read back in loadFromIntent.
        DateUtils2.startActivity(context, EditEventInfoActivity.class, params);
    }

    private void loadFromIntent(Intent intent) {
        long id = -1;
        // -1 and Long.MIN_VALUE are the "not given" markers for the id and the time.
        long newEventTime = Long.MIN_VALUE;
        if (intent != null) {
            id = intent.getLongExtra("event_id", -1);
            newEventTime = intent.getLongExtra("event_time", Long.MIN_VALUE);

            // Cleared on every intent so a new intent never keeps the previous event; only ids
            // above zero are looked up, so open(context, 0) creates a new event.
            event = null;
            if (id > 0) {
                event = EventManager.getEvent(this, id);
            }

            if (intent.hasExtra("event_notification")) {
                Analytics.onEvent("notification_reminder_click");
                Analytics.onEvent("all_notification_click");
                // Removed after logging so a later read of the same intent does not count the
                // notification click again.
                intent.removeExtra("event_notification");
            }

            if (intent.hasExtra("event_hide_cursor")) {
                hideCursor = intent.getBooleanExtra("event_hide_cursor", true);
            }
            backToMain = intent.getBooleanExtra("backToMain", false);
        }

        // From here on event is never null: a missing or unknown id gives a new event.
        if (event == null) {
            event = new CalendarEvent();
        }

        if (!event.isNew()) {
            repeatType = event.getRepeatType();
            // 农历事件只保留每年重复或不重复
            if (!isYearlyOrNoRepeat()) {
                if (event.isLunar()) {
                    repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
                    event.setRepeatType(repeatType);
                }
            }
            // Existing reminders are read by event id, so the reminder text and the repeat options
            // match what was stored.
            remindTypes = RemindRule.getRemindTypes(this, event.getId());
        } else {
            repeatType = RepeatOptions.RepeatType.REPEAT_TYPE_NO_REPEAT;
            remindTypes = new ArrayList<>();
            remindTypes.add(RemindRule.RemindType.RT_NOT_REMIND);
            // A new event keeps its default time unless a time was passed, such as the current
            // time supplied by open(context, id).
            if (newEventTime > Long.MIN_VALUE) {
                event.setTime(newEventTime);
            }
        }
    }

    private void confirmDelete() {
        if (event != null && !event.isNew()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(EditEventInfoActivity.this);
            confirmDialog.setMessage("确定要删除该条提醒吗？");
            confirmDialog.setMessageGravity(Gravity.CENTER);
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    // The toast appears only when deletion succeeds, but the screen closes in
                    // either case.
                    if (EventManager.deleteEvent(EditEventInfoActivity.this, event.getId())) {
                        ToastUtils.show("已删除");
                    }
                    Analytics.onEvent("remindedit_del_confirm");
                    EditEventInfoActivity.this.finish();
                }
            });

            confirmDialog.show();
        }
    }

    private boolean saveEvent() {
        String name = null;
        String tips = null;
        // The field to read and the prompt shown when it is empty depend on the event type, in the
        // same way as updateInputViews.
        switch (getEventType()) {
            case 2:
                tips = "请输入纪念日名字";
                name = extraNameEdit.getText().toString();
                break;
            case 1:
            case 1001:
                tips = "请输入寿星名字";
                name = extraNameEdit.getText().toString();
                break;
            default:
                tips = "请输入记事内容";
                name = normalNameEdit.getText().toString();
                break;
        }

        // Only a truly empty name is rejected; text made of spaces passes and is saved as typed.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(tips);
            return false;
        }
        event.setName(name);
        // The description is saved for every type, although its field is shown only for
        // anniversaries.
        event.setDescription(descEdit.getText().toString());
        event.setRepeatType(repeatType);

        // Reminders are stored as a single flag built from the selected types and handed with the
        // event to EventDealService.
        int remindFlag = RemindRule.toRemindFlag(remindTypes);
        EventDealService.saveEvent(this, event, remindFlag);

        return true;
    }

    private void onTitleBack() {
        exitPage();
    }

    private int getEventType() {
        // A null event is treated as a note (type 0).
        return event == null ? 0 : event.getType();
    }

    /**
     * Sets the text and puts the cursor at its end, or at 0 for null text; any exception is
     * printed and swallowed so the screen keeps running.
     */
    private void setTextSafely(EditText editText, String text) {
        try {
            editText.setText(text);
            editText.setSelection(text == null ? 0:text.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
