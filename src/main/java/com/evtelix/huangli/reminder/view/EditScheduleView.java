/*
 * Builds a scrolling form for creating or editing one schedule reminder: its content text, date
 * and time, repeat type and advance-reminder choices. Each constructor leads to initView, which
 * fills in defaults, inflates the layout, wires the click handlers and draws every label. The
 * date, repeat and advance dialogs write into the shared reminder, repeatType and remindTypes
 * fields, set settingsChanged and call the matching refresh method, which redraws a label and
 * enables the save button. Saving requires non-empty content, copies the content and repeat type
 * into the reminder, passes it to EventDealService.saveEvent and then notifies the
 * EditReminderListener.
 */
package com.evtelix.huangli.reminder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.reminder.helper.EventDealService;
import com.evtelix.huangli.reminder.helper.ReminderHelper2;
import com.evtelix.huangli.reminder.helper.RepeatHelper;
import com.evtelix.huangli.reminder.widget.AdvancePickerDialog;
import com.evtelix.huangli.reminder.widget.DatePickerDialog;
import com.evtelix.huangli.reminder.widget.RepeatPickerDialog;
import com.umeng.umzid.pro.bq;
import com.umeng.umzid.pro.cq;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.oq;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import app.util2.ToastUtils;

/**
 * 添加日程View
 *
 */

public class EditScheduleView extends ScrollView {

    /**
     * 提前时间选项
     */
    private static final ReminderHelper2.RemindType[] ADVANCE_OPTIONS = new ReminderHelper2.RemindType[] {
            ReminderHelper2.RemindType.RT_EVENT_HAPPEN,
            ReminderHelper2.RemindType.RT_BEFORE_5_MINUTES,
            ReminderHelper2.RemindType.RT_BEFORE_15_MINUTES,
            ReminderHelper2.RemindType.RT_BEFORE_30_MINUTES,
            ReminderHelper2.RemindType.RT_BEFORE_1_HOUR,
            ReminderHelper2.RemindType.RT_BEFORE_1_DAY,
            ReminderHelper2.RemindType.RT_BEFORE_3_DAYS,
            ReminderHelper2.RemindType.RT_BEFORE_7_DAYS,
    };

    /**
     * The reminder being edited; initView creates a fresh one with e(0) when none is passed, so it
     * is non-null once construction finishes.
     */
    private oq reminder;

    private TextView dateView;//日期文字
    private TextView tipsView;//日期标志（公历/农历）
    private TextView repeatView;//重复文字
    /**
     * Kept apart from the reminder until save; formatReminderTime and isRepeatFixed read it, and
     * refreshRepeatText may reset it to no-repeat.
     */
    private RepeatHelper.RepeatType repeatType;//重复类型
    private TextView advanceView;//提前文字
    /**
     * initView always leaves this as a non-empty list; the advance dialog can later replace it
     * with any non-null list, and an empty one is shown with the not-remind label.
     */
    private List<ReminderHelper2.RemindType> remindTypes;//提醒类型
    private EditText contentEdit;//内容文字
    private TextView confirmView;//保存按钮文字

    private EditReminderListener editListener;//事件处理Listener

    /**
     * Set to true by any dialog selection and never cleared, so once set the text watcher keeps
     * the save button enabled even when the text matches the original again.
     */
    private boolean settingsChanged;//日期/重复/提前是否已修改

    /**
     * 构造
     *
     * @param context Context
     */
    public EditScheduleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 构造
     *
     * @param context Context
     * @param attrs AttributeSet
     */
    public EditScheduleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 构造
     *
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr 默认样式属性
     */
    public EditScheduleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 构造
     *
     * @param context Context
     * @param reminder 日程提醒对象
     */
    public EditScheduleView(Context context, oq reminder) {
        super(context);
        // A null reminder is left unset so that initView builds the default one.
        if (null != reminder) {
            this.reminder = reminder;
        }
        initView(context);
    }

    /**
     * 格式化提醒时间
     *
     * @param reminderEvent 日程提醒对象
     * @return 用于显示的时间字符串
     */
    private String formatReminderTime(oq reminderEvent) {
        if (null == reminderEvent) {
            return "";
        }
        // The timestamp from d() is cut down to the whole minute, matching the minute fields of
        // the date dialog.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderEvent.d());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (reminderEvent.r()) {//如果是农历事件
            // The first element of the array from cq.a is printed before 年 for non-repeating
            // events, and bq.a turns the array into the text that follows.
            int[] lunarTime = cq.a(calendar);
            String lunarText = bq.a(lunarTime);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Only the no-repeat type includes the year; any other type, including a null
            // repeatType, falls through to the shorter form.
            if(repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT){
                return  lunarTime[0] + "年" + lunarText + "  " + format.format(calendar.getTime());
            }
            return lunarText + "  " + format.format(calendar.getTime());
        } else {
            if(repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT){
                return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(calendar.getTime());
            }
            // Repeating solar events show a two-digit month and day followed by 24-hour HH:mm,
            // with no year.
            return new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(calendar.getTime());
        }
    }

    /**
     * 初始化View
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        // Runs from every constructor; a missing reminder becomes a new oq with e(0) applied
        // before any of its values are read.
        if (null == reminder) {
            reminder = new oq();
            reminder.e(0);
        }

        // When s() is true the repeat type is forced to no-repeat and the stored remind types are
        // not loaded, so the on-time default below applies; the same flag decides the save
        // button's state at the end.
        boolean isFixed = reminder.s();
        repeatType = isFixed ? RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT : reminder.l();
        if (!isFixed){
            remindTypes = ReminderHelper2.getRemindTypes(context, reminder.f());
        }

        // A null or empty result falls back to a single on-time reminder, so the advance label and
        // dialog always start with a selection.
        if (null == remindTypes || remindTypes.size() <= 0) {
            remindTypes = new ArrayList<>();
            remindTypes.add(ReminderHelper2.RemindType.RT_EVENT_HAPPEN);////默认：准时提醒
        }
        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_schedule, this);
        // Returns false so the touch still reaches the scroll and child views; on finger lift mr.a
        // is called with the content field, as the row handlers do before opening a dialog.
        setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                mr.a(context, contentEdit);
            }
            return false;
        });

        //保存按钮点击事件
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new vr(v -> {
            // Disabled before saving so repeated taps cannot save twice; it is re-enabled only
            // when validation fails, and sr.a runs for either outcome.
            confirmView.setEnabled(false);
            if (saveReminder()) {
                if (null != editListener) {
                    editListener.onSaved();
                }
            } else {
                confirmView.setEnabled(true);
            }
            sr.a("remindadd_schedule_save");
        }));

        contentEdit = findViewById(R.id.et_content);
        // The save button tracks whether the text differs from this value. Typing back to the
        // original text disables it again, unless a date, repeat or advance change was made.
        final String originalContent = reminder.o();
        // The text is set before the watcher is attached, so loading the original content does not
        // change the button.
        contentEdit.setText(originalContent);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmView.setEnabled(settingsChanged || !TextUtils.equals(originalContent, s));
            }
        });

        //日期点击事件（打开日期选择）
        findViewById(R.id.ll_date).setOnClickListener(new vr(v -> {
            mr.a(context, contentEdit);
            showDatePicker();
        }));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        // confirmView is already assigned above, which the refresh methods need because they
        // enable it without a null check.
        refreshDateText();

        //重复点击事件（打开重复设置）
        findViewById(R.id.ll_repeat).setOnClickListener(new vr(v -> {
            mr.a(context, contentEdit);
            showRepeatPicker();
        }));
        repeatView = findViewById(R.id.tv_repeat);
        refreshRepeatText();
        // Drawn a second time because refreshRepeatText can change repeatType: a lunar reminder
        // whose stored repeat is neither yearly nor none first shows no year, becomes no-repeat,
        // and the date text then gains the year.
        refreshDateText();

        //提前时间点击事件（设置提前时间）
        findViewById(R.id.ll_advance).setOnClickListener(new vr(v -> {
            mr.a(context, contentEdit);
            showAdvancePicker();
        }));
        advanceView = findViewById(R.id.tv_advance);
        refreshAdvanceText();

        // Each refresh call above enabled the button, so this last call sets the real starting
        // state: enabled only for an s() reminder, otherwise waiting for an edit.
        confirmView.setEnabled(isFixed);
    }

    /**
     * 是否包含提前7天
     */
    private boolean hasWeekAdvance() {
        // Tested before hasDayAdvance in showRepeatPicker, because a 7-day advance also satisfies
        // the day test.
        return null != remindTypes && (remindTypes.contains(ReminderHelper2.RemindType.RT_BEFORE_7_DAYS));
    }

    /**
     * 是否包含提前1天及以上
     */
    private boolean hasDayAdvance() {
        return null != remindTypes
                && (remindTypes.contains(ReminderHelper2.RemindType.RT_BEFORE_1_DAY)
                || remindTypes.contains(ReminderHelper2.RemindType.RT_BEFORE_3_DAYS)
                || remindTypes.contains(ReminderHelper2.RemindType.RT_BEFORE_7_DAYS));
    }

    /**
     * 是否为每年重复或不重复
     */
    private boolean isRepeatFixed() {
        // Yearly and no-repeat are the only types kept for a lunar date; refreshRepeatText and
        // showDatePicker both rely on this test.
        return repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR
                || repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
    }

    /**
     * 刷新提前时间显示文字
     */
    private void refreshAdvanceText() {
        if (null == advanceView) {
            return;
        }

        if (null != remindTypes && remindTypes.size() > 0) {

            // Joins the display names in list order with a full-width comma; for example, on-time
            // plus one-day-before gives the two names separated by '，'.
            StringBuffer stringBuffer = new StringBuffer();
            boolean first = true;
            for (ReminderHelper2.RemindType remindType : remindTypes) {
                if (!first) {
                    stringBuffer.append("，");
                }
                stringBuffer.append(remindType.getDisplayName());
                first = false;
            }
            advanceView.setText(stringBuffer);
        } else {
            advanceView.setText(ReminderHelper2.RemindType.RT_NOT_REMIND.getDisplayName());
        }
        confirmView.setEnabled(true);
    }

    /**
     * 刷新日期显示文字（公历/农历）
     */
    private void refreshDateText() {
        if (null == tipsView || null == dateView) {
            return;
        }
        // The lunar or solar label follows r(), which the date dialog updates.
        tipsView.setText(reminder.r() ? R.string.lunar : R.string.solar);
        dateView.setText(formatReminderTime(reminder));
        confirmView.setEnabled(true);
    }

    /**
     * 刷新重复显示文字
     */
    private void refreshRepeatText() {
        if (null == repeatView) {
            return;
        }

        // A null type, for example one read from l() in initView, becomes no-repeat before its
        // display name is read.
        if (null == repeatType) {
            repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }

        // 农历日程只保留每年重复或不重复，其他重复类型改为不重复
        boolean isFixed = isRepeatFixed();
        if (!isFixed && reminder.r()) {
            repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        repeatView.setText(repeatType.getDisplayName());
        confirmView.setEnabled(true);
    }

    /**
     * 保存日程信息
     *
     * @return false：保存失败，true：保存成功
     */
    private boolean saveReminder() {
        String content = contentEdit.getText().toString();
        // Empty content fails before anything is written to the reminder, and the click handler
        // then re-enables the save button.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.reminder_schedule_content_hint);
            return false;
        }
        reminder.g(content);
        // The view's repeat type reaches the reminder only here, so dialog choices stay local
        // until save; the remind types go through convertRemindTypes before
        // EventDealService.saveEvent.
        reminder.a(repeatType);//重复类型
        //事件处理service
        EventDealService.saveEvent(getContext(), reminder, ReminderHelper2.convertRemindTypes(remindTypes));
        return true;
    }

    /**
     * 定义DatePickerListener事件处理
     */
    private class DatePickerListenerImpl implements DatePickerDialog.DatePickerListener {

        @Override
        public void onSelected(DatePickerDialog.DateSelection dateSelection) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.set takes a zero-based month, so dateSelection.month is used in that form;
            // seconds and milliseconds keep the current time's values until they are cleared next.
            calendar.set(dateSelection.year, dateSelection.month, dateSelection.day, dateSelection.hour, dateSelection.minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The minute-aligned millis and the selection's lunar flag go to the reminder's two c
            // overloads before the date label is redrawn.
            reminder.c(calendar.getTimeInMillis());
            reminder.c(dateSelection.lunar);
            settingsChanged = true;
            refreshDateText();
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * 显示提前选择dilalog
     */
    private void showAdvancePicker() {
        AdvancePickerDialog dialog = new AdvancePickerDialog(getContext());
        dialog.setListener(new AdvancePickerDialog.AdvancePickerListener() {
            @Override
            public void onSelected(List<ReminderHelper2.RemindType> newRemindTypes) {
                // A null result leaves the current list and the changed flag untouched.
                if (null != newRemindTypes) {
                    remindTypes = newRemindTypes;
                    settingsChanged = true;
                    refreshAdvanceText();
                }
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setOptions(ADVANCE_OPTIONS);
        // The current list is preselected, so reopening the dialog shows the earlier choices.
        dialog.setSelected(remindTypes);
        dialog.show();
    }

    /**
     * 显示重复选择dialog
     */
    public void showRepeatPicker() {
        if (null == reminder) {
            return;
        }
        // The item set is chosen by priority: a lunar date first, then a 7-day advance, then any
        // advance of one day or more, otherwise the full list.
        String[] allRepeatItems = RepeatHelper.getAllRepeatItems();//所有重复类型
        //农历日程使用农历的重复选项
        if (reminder.r()) {
            allRepeatItems = RepeatHelper.getLunarRepeatItems();
        } else if (hasWeekAdvance()) {//根据提前时间，显示相应选择类型
            allRepeatItems = RepeatHelper.getWeekAdvanceRepeatItems();
        } else if (hasDayAdvance()) {
            allRepeatItems = RepeatHelper.getDayAdvanceRepeatItems();
        }
        final String[] repeatItems = allRepeatItems;

        RepeatPickerDialog repeatPickerDialog = new RepeatPickerDialog(getContext());
        repeatPickerDialog.setItems(repeatItems);
        repeatPickerDialog.setListener(new RepeatPickerDialog.RepeatPickerListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSelected(int which, String result) {
                // The picked text is parsed back into a type; the date label is redrawn first so
                // that it uses the year or no-year form for that type, and then refreshRepeatText
                // may still reset it for lunar dates.
                repeatType = RepeatHelper.parseRepeatType(result);
                settingsChanged = true;
                refreshDateText();
                refreshRepeatText();
            }
        });

        // The current type is matched by display name; when it is absent from the chosen list,
        // index 0 is preselected.
        int defaultChoice = 0;
        if (repeatType != null) {
            for (int i = 0; i < repeatItems.length; i++) {
                if (repeatType.getDisplayName().equals(repeatItems[i])) {
                    defaultChoice = i;
                    break;
                }
            }
        }
        repeatPickerDialog.setSelectedIndex(defaultChoice);
        repeatPickerDialog.show();
    }

    /**
     * 显示日期选择窗口
     */
    public void showDatePicker() {
        if (null == reminder) {
            return;
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext());
        dialog.setListener(new DatePickerListenerImpl());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.d());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dialog.setCalendar(calendar);
        // 1 is passed when r() is true, 0 otherwise.
        dialog.setCalendarType(reminder.r() ? 1 : 0);

        if (!isRepeatFixed()) { // 非每年重复/不重复时不显示公历/农历切换入口
            // This keeps lunar dates paired only with yearly or no repeat, the same rule that
            // refreshRepeatText enforces.
            dialog.setLunarSwitchEnabled(false);
        }

        dialog.show();
    }

    /**
     * 设置事件处理Listener
     *
     * @param editListener EditReminderListener
     */
    public void setEditReminderInterface(EditReminderListener editListener) {
        // The listener is optional; without it a successful save still stores the event and runs
        // sr.a.
        this.editListener = editListener;
    }

}
