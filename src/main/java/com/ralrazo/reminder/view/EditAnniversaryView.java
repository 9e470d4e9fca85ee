/*
 * Builds the form for a yearly anniversary reminder: a title, a date shown as solar or lunar, a
 * list of advance alerts and a description. initView fills in missing entity state, inflates the
 * layout, wires the click and touch listeners, and renders the date and advance text. The update
 * methods redraw their text from reminderEntity and advanceList and enable the confirm button.
 * That button starts enabled only for a new reminder.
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
import app.calendar.reminder.listener.AnniversaryAdvanceClick;
import app.calendar.reminder.listener.AnniversaryConfirmClick;
import app.calendar.reminder.listener.AnniversaryDateClick;
import app.calendar.reminder.listener.AnniversaryTouchListener;
import app.calendar.reminder.listener.EditReminderListener;
import app.calendar.reminder.model.ReminderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;

// 编辑「纪念日」提醒
public class EditAnniversaryView extends ScrollView {
    public TextView tipsView;
    public TextView dateView;
    public TextView advanceView;
    public EditText nameEdit;//标题
    public EditText contentEdit;//文字描述
    public TextView confirmView;

    @SuppressLint("ClickableViewAccessibility")
    public final void initView(final Context context) {
        // With no entity passed in, a fresh one is made with type 2. An entity given to the
        // constructor is kept.
        if (reminderEntity == null) {
            reminderEntity = new ReminderEntity();
            reminderEntity.type = 2; // 2：纪念日
        }
        boolean isNew = reminderEntity.isNew();
        // The repeat type is forced to every year on each init, even for a loaded entity.
        reminderEntity.setRepeatType(RepeatHelper.RepeatType.REPEAT_TYPE_EVERY_YEAR);// 「纪念日」固定每年重复
        if (!isNew) {
            // Saved advance alerts are loaded by id only for an existing reminder.
            advanceList = RemindAdvanceHelper.load(context, reminderEntity.id);
        }
        // A null or empty result falls back to a single alert one day before.
        if (advanceList == null || advanceList.size() <= 0) {
            advanceList = new ArrayList<>();
            advanceList.add(RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_1_DAY);
        }
        if (isNew) {
            // New anniversaries default to today at 08:00:00.000 local time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            reminderEntity.setTimeMillis(calendar.getTimeInMillis());
        }
        // Inflation comes after the entity and list are ready, because updateDateText and
        // updateAdvanceText read them as soon as the views are found.
        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_anniversary, this);
        setOnTouchListener(new AnniversaryTouchListener(this, context));
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new ClickListenerWrapper(new AnniversaryConfirmClick(this)));
        nameEdit = findViewById(R.id.et_name); // 「标题」
        final String title = reminderEntity.title;
        nameEdit.setText(title);
        // This watcher is added after setText, so filling in the initial title does not fire it.
        // It compares the text with the title captured at init, so typing the original title back
        // disables confirm.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmView.setEnabled(!TextUtils.equals(title, s)); // 只在修改了「标题」后可重新点击「保存」按钮
            }
        });
        View dateLayout = findViewById(R.id.ll_date);
        dateLayout.setOnClickListener(new ClickListenerWrapper(new AnniversaryDateClick(this, context)));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        updateDateText();
        View advanceLayout = findViewById(R.id.ll_advance); // 「提前提醒」
        advanceLayout.setOnClickListener(new ClickListenerWrapper(new AnniversaryAdvanceClick(this, context)));
        advanceView = findViewById(R.id.tv_advance);
        updateAdvanceText();
        contentEdit = findViewById(R.id.et_content); // 「描述」
        final String content = reminderEntity.content;
        contentEdit.setText(content);
        // The same check runs against the initial description. Each watcher decides from its own
        // field alone, so the last edited field sets the button state.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmView.setEnabled(!TextUtils.equals(content, s));
            }
        });
        // This must run last, because updateDateText and updateAdvanceText both enable the button.
        // An existing reminder therefore starts disabled until something changes.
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
            // A null or empty list shows the no-reminder label instead of blank text.
            advanceView.setText(RemindAdvanceHelper.RemindAdvanceType.RT_NOT_REMIND.label);
        }
        // Any call counts as an edit and enables confirm. This relies on confirmView already being
        // set.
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
            // The time is normalised to 08:00 before lunar conversion, because only the date part
            // is displayed.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (reminderEntity.lunar) {
                int[] lunars = LunarConverter.toLunar(calendar);
                String lunarStr = LunarFormatter.formatLunar(lunars);
                // The first element of the converted array goes before 年, followed by the
                // formatter's lunar text.
                dateStr = lunars[0] + "年" + lunarStr;
            } else {
                // Solar dates use the pattern yyyy年MM月dd日, giving a four-digit year and a
                // two-digit month and day.
                dateStr = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(calendar.getTime());
            }
        }
        dateView.setText(dateStr);
        confirmView.setEnabled(true);
    }

    // 「提前提醒」可选项
    public final RemindAdvanceHelper.RemindAdvanceType[] defaultAdvances = {RemindAdvanceHelper.RemindAdvanceType.RT_EVENT_HAPPEN,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_1_DAY,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_3_DAYS,
            RemindAdvanceHelper.RemindAdvanceType.RT_BEFORE_7_DAYS};
    /**
     * Read by updateAdvanceText. After initView it holds at least one entry.
     */
    public List<RemindAdvanceHelper.RemindAdvanceType> advanceList; // 「提前提醒」选项集

    public ReminderEntity reminderEntity; // 事件实体

    /**
     * 编辑提醒回调
     */
    public EditReminderListener listener; // 编辑提醒回调

    /**
     * 构造
     */
    @SuppressWarnings("unused")
    public EditAnniversaryView(Context context) {
        // Every constructor calls initView, so the layout, listeners and texts exist as soon as
        // the view is built.
        super(context);
        initView(context);
    }

    @SuppressWarnings("unused")
    public EditAnniversaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressWarnings("unused")
    public EditAnniversaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * A null entity is ignored here, so initView creates a new anniversary entity instead.
     */
    public EditAnniversaryView(Context context, final ReminderEntity reminderEntity) {//传进数据event
        super(context);
        if (reminderEntity != null) {
            this.reminderEntity = reminderEntity;
        }
        initView(context);
    }

    @SuppressWarnings("unused")
    public void setEditReminderInterface(EditReminderListener listener) {//编辑提醒回调
        // The listener is only stored here. This class never calls it.
        this.listener = listener;
    }
}
