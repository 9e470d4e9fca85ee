/*
 * Builds the form for a yearly birthday reminder: a name, a date shown as solar or lunar without a
 * year, and a list of advance alerts. initView fills in missing entity state, inflates the layout,
 * wires the click and touch listeners, and renders the date and advance text. The update methods
 * redraw their text from reminderEntity and advanceList and enable the confirm button. That button
 * starts enabled only for a new reminder.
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
import app.calendar.reminder.listener.BirthdayAdvanceClick;
import app.calendar.reminder.listener.BirthdayConfirmClick;
import app.calendar.reminder.listener.BirthdayDateClick;
import app.calendar.reminder.listener.BirthdayTouchListener;
import app.calendar.reminder.listener.EditReminderListener;
import app.calendar.reminder.model.ReminderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;

// 编辑「生日」提醒，「生日」只能每年重复
public class EditBirthdayView extends ScrollView {//滚动视图
    public TextView tipsView;
    public TextView dateView;
    public TextView advanceView;
    public EditText nameEdit;
    public TextView confirmView;

    /**
     * 页面初始化函数
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initView(final Context context) {
        if (reminderEntity == null) {//没有传入数据时，创建新的reminderEntity
            reminderEntity = new ReminderEntity();
            reminderEntity.type = 1; // 1：生日
        }
        boolean isNew = reminderEntity.isNew();
        reminderEntity.setRepeatType(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR);// 「生日」固定每年重复
        // Saved advance alerts are loaded by id only for an existing reminder.
        if (!isNew) {
            advanceList = RemindAdvanceHelper.load(context, reminderEntity.id);
        }
        // A null or empty result falls back to a single alert one day before.
        if (advanceList == null || advanceList.size() <= 0) {
            advanceList = new ArrayList<>();
            advanceList.add(RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_1_DAY);
        }
        if (isNew) {
            Calendar calendar = Calendar.getInstance();
            // The new entity gets a fixed default year, month and day at 08:00. The month argument
            // is 10 - 1 because Calendar months count from zero, so 9 means the tenth month.
            calendar.set(1980, 10 - 1, 1, 8, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            reminderEntity.setTimeMillis(calendar.getTimeInMillis());
        }
        // Inflation comes after the entity and list are ready, because the update methods read
        // them as soon as the views are found.
        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_birthday, this);
        setOnTouchListener(new BirthdayTouchListener(this, context));
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new ClickListenerWrapper(new BirthdayConfirmClick(this)));
        nameEdit = findViewById(R.id.et_name);
        final String title = reminderEntity.title;
        nameEdit.setText(title);
        // This watcher is added after setText, so filling in the initial name does not fire it. It
        // compares the text with the name captured at init.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmView.setEnabled(!TextUtils.equals(title, s)); // 如果文本没有改变，保存按钮不可点击
            }
        });
        View dateLayout = findViewById(R.id.ll_date);
        dateLayout.setOnClickListener(new ClickListenerWrapper(new BirthdayDateClick(this, context)));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        updateDateText();
        View advanceLayout = findViewById(R.id.ll_advance);
        advanceLayout.setOnClickListener(new ClickListenerWrapper(new BirthdayAdvanceClick(this, context)));
        advanceView = findViewById(R.id.tv_advance);
        updateAdvanceText();//更新提前提醒内容
        // This must run last, because updateDateText and updateAdvanceText both enable the button.
        // An existing birthday therefore starts disabled until something changes.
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
            advanceView.setText(RemindAdvanceHelper.RemindAdvanceType.RT_NOT_REMIND.label);//没有提醒
        }
        // Any call counts as an edit and enables confirm.
        confirmView.setEnabled(true);
    }

    // 更新「日期」
    public final void updateDateText() {
        if (tipsView == null || dateView == null) {
            return;
        }
        tipsView.setText(reminderEntity.lunar ? R.string.lunar : R.string.solar);//设置农历公历
        String dateStr = "";
        if (reminderEntity != null) {
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(reminderEntity.timeMillis);
            // The time is normalised to 08:00 before lunar conversion, because only the date part
            // is displayed.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            //显示农历或公历
            if (reminderEntity.lunar) {//如果是农历
                int[] lunars = LunarConverter.toLunar(calendar);//calendar是当前的公历，lunars农历数据数组
                String lunarStr = LunarFormatter.formatLunar(lunars); // 农历日期
                // A lunar birthday shows only the formatter's text. Unlike the anniversary form,
                // the year from the first array element is not added.
                dateStr = lunarStr;
            } else {
                // Solar birthdays also omit the year, using the pattern MM月dd日.
                dateStr = new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(calendar.getTime());
            }
        }
        dateView.setText(dateStr);
        confirmView.setEnabled(true);
    }

    // 「提前提醒」可选项
    public static final RemindAdvanceHelper.RemindAdvanceType[] defaultAdvances = {RemindAdvanceHelper.RemindAdvanceType.RT_EVENT_HAPPEN,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_1_DAY,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_3_DAYS,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_7_DAYS};
    /**
     * After initView it holds at least one entry.
     */
    public List<RemindAdvanceHelper.RemindAdvanceType> advanceList;  // 实际显示的「提前提醒」列表
    public ReminderEntity reminderEntity;//事件实体

    /**
     * 编辑提醒回调
     */
    public EditReminderListener listener;
    /**
     * Every constructor calls initView, so the layout, listeners and texts exist as soon as the
     * view is built.
     */
    public EditBirthdayView(Context context) {
        super(context);
        initView(context);
    }

    @SuppressWarnings("unused")
    public EditBirthdayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressWarnings("unused")
    public EditBirthdayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 构造
     */
    public EditBirthdayView(Context context, final ReminderEntity reminderEntity) {
        super(context);
        // A null entity is ignored here, so initView creates a new birthday entity instead.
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
