/*
 * Builds the form for a general reminder: a text, a date and time shown as solar or lunar, a
 * selectable repeat type and a list of advance alerts. initView prepares repeatType and
 * advanceList, inflates the layout, wires the listeners, and renders the date, repeat and advance
 * text in that order. The repeat choice is held on this view, and updateRepeatText limits lunar
 * reminders to yearly or no repeat. The confirm button starts enabled only for a new reminder.
 */
package com.ralrazo.reminder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;

import lunar.LunarConverter;
import app.calendar.lunar.LunarFormatter;
import app.calendar.reminder.helper.RemindAdvanceHelper;
import app.calendar.reminder.helper.RepeatHelper;
import app.calendar.reminder.listener.EditReminderListener;
import app.calendar.reminder.listener.ScheduleAdvanceClick;
import app.calendar.reminder.listener.ScheduleConfirmClick;
import app.calendar.reminder.listener.ScheduleDateClick;
import app.calendar.reminder.listener.ScheduleRepeatClick;
import app.calendar.reminder.listener.ScheduleTouchListener;
import app.calendar.reminder.model.ReminderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;

// 编辑「事件」提醒
public class EditScheduleView extends ScrollView {
    public TextView tipsView;
    public TextView dateView;
    public TextView repeatView;
    public TextView advanceView;
    public EditText contentEdit;
    public TextView confirmView;

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(final Context context) {
        if (reminderEntity == null) {
            // A new entity gets type 0 and no default time is set, so it keeps whatever timeMillis
            // ReminderEntity starts with.
            reminderEntity = new ReminderEntity();
            reminderEntity.type = 0; // 0：日程
        }

        boolean isNew = reminderEntity.isNew();
        // Repeat is selectable here. A new reminder starts with no repeat and an existing one
        // takes its stored type. initView does not write the value back to the entity.
        repeatType = isNew ? RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT : reminderEntity.getRepeatType();
        if (!isNew) {
            // Saved advance alerts are loaded by id only for an existing reminder.
            advanceList = RemindAdvanceHelper.load(context, reminderEntity.id);
        }

        // A null or empty result falls back to a single alert at the event time itself.
        if (advanceList == null || advanceList.size() <= 0) {
            advanceList = new ArrayList<>();
            advanceList.add(RemindAdvanceHelper.RemindAdvanceType.RT_EVENT_HAPPEN);
        }

        // Inflation comes after repeatType and advanceList are ready, because the update methods
        // below read them.
        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_schedule, this);
        setOnTouchListener(new ScheduleTouchListener(this, context));

        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new ClickListenerWrapper(new ScheduleConfirmClick(this)));

        contentEdit = findViewById(R.id.et_content);
        // The entity's title is shown in the content field. The watcher is added after setText, so
        // filling it in does not fire the watcher. The watcher compares later text with this
        // captured title.
        final String title = reminderEntity.title;
        contentEdit.setText(title);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmView.setEnabled(!TextUtils.equals(title, s));
            }
        });

        View dateLayout = findViewById(R.id.ll_date);
        dateLayout.setOnClickListener(new ClickListenerWrapper(new ScheduleDateClick(this, context)));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        // The date is rendered before updateRepeatText runs, so it uses the repeat type set above,
        // before any lunar correction.
        updateDateText();

        View repeatLayout = findViewById(R.id.ll_repeat);
        repeatLayout.setOnClickListener(new ClickListenerWrapper(new ScheduleRepeatClick(this, context)));
        repeatView = findViewById(R.id.tv_repeat);
        updateRepeatText();

        View advanceLayout = findViewById(R.id.ll_advance);
        advanceLayout.setOnClickListener(new ClickListenerWrapper(new ScheduleAdvanceClick(this, context)));
        advanceView = findViewById(R.id.tv_advance);
        updateAdvanceText();

        // This must run last, because each update method enables the button. An existing reminder
        // therefore starts disabled until something changes.
        confirmView.setEnabled(isNew);
    }

    // 更新「提前提醒」
    public final void updateAdvanceText() {
        // Returns early while the view is not yet looked up, so a call before initView finds it
        // does nothing.
        if (advanceView == null) {
            return;
        }

        if (advanceList != null && advanceList.size() > 0) {
            // Joins the labels in list order with a full-width comma; two entries give
            // "label1，label2".
            StringBuffer advanceBuff = new StringBuffer();
            boolean isFirst = true;
            for (RemindAdvanceHelper.RemindAdvanceType advanceType : advanceList) {
                if (!isFirst) {
                    advanceBuff.append("，");
                }

                advanceBuff.append(advanceType.label);
                isFirst = false;
            }

            advanceView.setText(advanceBuff);
        } else {
            advanceView.setText(RemindAdvanceHelper.RemindAdvanceType.RT_NOT_REMIND.label);
        }

        // Any call counts as an edit and enables confirm.
        confirmView.setEnabled(true);
    }

    // 更新「日期」
    public final void updateDateText() {
        if (tipsView == null || dateView == null) {
            return;
        }

        // The tip switches between the lunar and solar strings based on the entity's lunar flag.
        tipsView.setText(reminderEntity.lunar ? R.string.lunar : R.string.solar);
        String dateStr = "";
        if (reminderEntity != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderEntity.timeMillis);
            // Only seconds and milliseconds are cleared. Hour and minute are kept, because the
            // text shows them as HH:mm.
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (reminderEntity.lunar) {
                int[] lunars = LunarConverter.toLunar(calendar);
                String lunarStr = LunarFormatter.formatLunar(lunars); // 农历日期
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                // A non-repeating lunar reminder puts the first array element before 年, then the
                // lunar text, two spaces and the time.
                if (repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT) {
                    dateStr = lunars[0] + "年" + lunarStr + "  " + timeFormat.format(calendar.getTime());
                } else {// 重复时省略年份
                    dateStr = lunarStr + "  " + timeFormat.format(calendar.getTime());
                }
            } else {
                // 不重复时显示年份，重复时省略年份
                SimpleDateFormat simpleDateFormat = repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT ? new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()) : new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
                // Non-repeating solar reminders use yyyy年MM月dd日 HH:mm; repeating ones drop the
                // year and use MM月dd日 HH:mm.
                dateStr = simpleDateFormat.format(calendar.getTime());
            }
        }

        dateView.setText(dateStr);
        // Any call counts as an edit and enables confirm.
        confirmView.setEnabled(true);
    }

    // 更新「重复」
    public final void updateRepeatText() {
        if (repeatView == null) {
            return;
        }
        // A null repeat type is treated as no repeat before its label is read.
        if (repeatType == null) {
            repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        }

        // 农历事件仅支持「每年」和「永不」
        final boolean isPermit = repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR
                || repeatType == RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT;
        // For a lunar entity, any type other than every year or no repeat is reset to no repeat.
        // This updates the field itself, not just the label.
        if (!isPermit && reminderEntity.lunar) {
            repeatType = RepeatHelper.RepeatType.REPEAT_TYPE_NO_REPEAT; // 修改为「不重复」
        }
        // The label of the possibly reset type is shown, and confirm is enabled as for any edit.
        repeatView.setText(repeatType.label);
        confirmView.setEnabled(true);
    }

    // 「提前提醒」可选项
    public static final RemindAdvanceHelper.RemindAdvanceType[] defaultAdvances = {
            RemindAdvanceHelper.RemindAdvanceType.RT_EVENT_HAPPEN,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_5_MINUTES,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_15_MINUTES,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_30_MINUTES,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_1_HOUR,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_1_DAY,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_3_DAYS,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_7_DAYS};

    public ReminderEntity reminderEntity; // 提醒实体
    /**
     * After initView it holds at least one entry.
     */
    public List<RemindAdvanceHelper.RemindAdvanceType> advanceList; // 实际显示的「提前提醒」列表
    /**
     * Never null after updateRepeatText runs. Read by updateDateText to decide whether the year is
     * shown.
     */
    public RepeatHelper.RepeatType repeatType; // 事件重复的选项类型


    /**
     * 编辑提醒回调
     */
    public EditReminderListener listener; // 编辑提醒回调

    /**
     * 构造
     */
    @SuppressWarnings("unused")
    public EditScheduleView(Context context) {
        // Every constructor calls initView, so the layout, listeners and texts exist as soon as
        // the view is built.
        super(context);
        initView(context);
    }

    @SuppressWarnings("unused")
    public EditScheduleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressWarnings("unused")
    public EditScheduleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EditScheduleView(Context context, final ReminderEntity reminderEntity) {
        super(context);
        // A null entity is ignored here, so initView creates a new entity of type 0 instead.
        if (reminderEntity != null) {
            this.reminderEntity = reminderEntity;
        }
        initView(context);
    }

    @SuppressWarnings("unused")
    public void setEditReminderInterface(EditReminderListener listener) {
        // The listener is only stored here. This class never calls it.
        this.listener = listener;
    }
}
