/*
 * A scrolling form for creating or editing a yearly birthday reminder, with a name, a solar or
 * lunar date and advance reminders. It follows the same flow as the anniversary editor: init
 * prepares the event and the reminder list, then wires the views. The pickers update the event and
 * the reminders field, and confirm hands them to EventDealService.saveReminder as flags. It
 * differs in the event type, in a fixed default day, in a date label without a year, and in having
 * no content field.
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
import com.evtelix.huangli.reminder.helper.RemindTypeHelper;
import com.evtelix.huangli.reminder.helper.RemindTypeHelper.RemindType;
import com.evtelix.huangli.reminder.helper.RepeatHelper.RepeatType;
import com.evtelix.huangli.reminder.widget.AdvancePickerDialog;
import com.evtelix.huangli.timerpicker.CalendarPickerDialog;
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

public class EditBirthdayView extends ScrollView {

    /**
     * Passed to e() when a new event is created; the anniversary editor uses 2.
     */
    private static final int REMINDER_TYPE_BIRTHDAY = 1;

    /**
     * Static, so every instance hands the same array to the picker. It holds the same four choices
     * as the anniversary editor.
     */
    private static final RemindType[] advanceOptions = new RemindType[]{
            RemindType.RT_EVENT_HAPPEN,
            RemindType.RT_BEFORE_1_DAY,
            RemindType.RT_BEFORE_3_DAYS,
            RemindType.RT_BEFORE_7_DAYS,
    };

    private EditReminderListener listener;

    private oq event;
    private List<RemindType> reminders;

    private TextView confirmView;
    private EditText nameInput;
    private TextView tipsView;
    private TextView dateView;
    private TextView advanceView;

    public EditBirthdayView(Context context) {
        super(context);
        init(context);
    }

    public EditBirthdayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditBirthdayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * A non-null event is kept for editing; with null, init creates a new birthday event.
     */
    public EditBirthdayView(Context context, oq event) {
        super(context);
        if (event != null) {
            this.event = event;
        }
        init(context);
    }

    private String formatDate(oq e) {
        if (e == null) {
            return "";
        }
        Calendar epochTimeCal = Calendar.getInstance();
        // Time pinned to 08:00:00.000 local, as in init and the picker, so the same day always
        // gives the same millis.
        epochTimeCal.setTimeInMillis(e.d());
        epochTimeCal.set(Calendar.HOUR_OF_DAY, 8);
        epochTimeCal.set(Calendar.MINUTE, 0);
        epochTimeCal.set(Calendar.SECOND, 0);
        epochTimeCal.set(Calendar.MILLISECOND, 0);
        // Unlike the anniversary editor, no year is printed. Lunar dates show only the bq.a text,
        // and solar dates use the month-day pattern.
        if (e.r()) {
            return bq.a(cq.a(epochTimeCal));
        } else {
            return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(epochTimeCal.getTime());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        if (event == null) {
            event = new oq();
            event.e(REMINDER_TYPE_BIRTHDAY);
        }
        // Read before the event is changed. It decides whether stored reminders are loaded and
        // whether confirm starts enabled.
        boolean isAdd = event.s();
        // Birthdays, new or edited, are always set to repeat yearly.
        event.a(RepeatType.REPEAT_TYPE_EVERY_YEAR);
        if (!isAdd) {
            reminders = RemindTypeHelper.loadRemindTypes(context, event.f());
        }
        // With no stored reminders, or for a new event, one day before is selected.
        if (reminders == null || reminders.size() <= 0) {
            reminders = new ArrayList<>();
            reminders.add(RemindType.RT_BEFORE_1_DAY);
        }
        if (isAdd) {
            Calendar epochTimeCal = Calendar.getInstance();
            // A new birthday defaults to day 1 of month index 9 in 1980 at 08:00. Calendar months
            // start at 0, so index 9 is the tenth month.
            epochTimeCal.set(1980, 9, 1, 8, 0);
            epochTimeCal.set(Calendar.SECOND, 0);
            epochTimeCal.set(Calendar.MILLISECOND, 0);
            event.c(epochTimeCal.getTimeInMillis());
        }

        LayoutInflater.from(context).inflate(R.layout.view_reminder_edit_birthday, this);

        //隐藏键盘
        setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                mr.a(context, nameInput);
            }
            return false;
        });

        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new vr(v -> {
            // Disabling first blocks a repeat tap. A rejected save turns it back on, and sr.a is
            // called with the tag in both cases.
            confirmView.setEnabled(false);
            if (save()) {
                if (listener != null) {
                    listener.onSaved();
                }
            } else {
                confirmView.setEnabled(true);
            }
            sr.a("remindadd_birthday_save");
        }));

        nameInput = findViewById(R.id.et_name);
        String name = event.o();
        nameInput.setText(name);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change from the initial name enables confirm. Nothing disables it again if
                // the text is typed back.
                if (!TextUtils.equals(name, editable)) {
                    confirmView.setEnabled(true);
                }
            }
        });

        //日期
        findViewById(R.id.ll_date).setOnClickListener(new vr(v -> {
            mr.a(context, nameInput);
            showDatePicker();
        }));
        tipsView = findViewById(R.id.tv_tips);
        dateView = findViewById(R.id.tv_date);
        // confirmView is already assigned here, which both refresh methods need because they
        // enable it.
        refreshDateText();

        //提前提醒
        findViewById(R.id.ll_advance).setOnClickListener(new vr(v -> {
            mr.a(context, nameInput);
            showAdvancePicker();
        }));
        advanceView = findViewById(R.id.tv_advance);
        refreshAdvanceText();

        // Undoes the enabling from the refresh calls: new birthdays start savable, and edited ones
        // wait for a change.
        confirmView.setEnabled(isAdd);
    }

    private void refreshAdvanceText() {
        if (advanceView == null) {
            return;
        }
        if (reminders == null || reminders.size() <= 0) {
            advanceView.setText(RemindType.RT_NOT_REMIND.getLabel());
        } else {
            // Several labels are joined with the full-width comma "，".
            StringBuffer remindOptionsString = new StringBuffer();
            boolean first = true;
            for (RemindType type : reminders) {
                if (!first) {
                    remindOptionsString.append("，");
                }
                remindOptionsString.append(type.getLabel());
                first = false;
            }
            advanceView.setText(remindOptionsString);
        }
        confirmView.setEnabled(true);
    }

    private void refreshDateText() {
        if (tipsView == null || dateView == null) {
            return;
        }
        tipsView.setText(event.r() ? R.string.lunar : R.string.solar);
        dateView.setText(formatDate(event));
        confirmView.setEnabled(true);
    }

    private boolean save() {
        String name = nameInput.getText().toString();
        // An empty name returns false, so the click handler re-enables confirm and the view stays
        // open.
        if (TextUtils.isEmpty(name)) {
            if (listener != null) {
                ToastUtils.showRes(R.string.reminder_name_hint);
            }
            return false;
        }

        // There is no content field here, so only the name is written before handing off. The
        // service's toast reports the actual outcome.
        event.g(name);
        EventDealService.saveReminder(getContext(), event, RemindTypeHelper.toReminderFlags(reminders));
        return true;
    }

    private void showAdvancePicker() {
        AdvancePickerDialog dialog = new AdvancePickerDialog(getContext());
        dialog.setListener(new AdvancePickerDialog.AdvancePickerListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSelected(List<RemindType> remindTypes) {
                // Null keeps the current selection. An empty list shows the RT_NOT_REMIND label
                // and saves no reminder flags from this list.
                if (remindTypes != null) {
                    reminders = remindTypes;
                    refreshAdvanceText();
                }
            }
        });
        dialog.setOptions(advanceOptions);
        dialog.setSelected(reminders);
        dialog.show();
    }

    public void showDatePicker() {
        if (event == null) return;
        CalendarPickerDialog dialog;
        dialog = new CalendarPickerDialog(getContext(), CalendarPickerDialog.PickerType.YEAR_MONTH_DAY);
        dialog.setListener(new CalendarPickerDialog.DateSelectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onDateSelected(CalendarPickerDialog.PickedDate pickedDate) {
                Calendar c = Calendar.getInstance();
                // The picked month is passed to Calendar.set unchanged, which expects a zero-based
                // month. The time is pinned to 08:00.
                c.set(pickedDate.year, pickedDate.month, pickedDate.day, 8, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                event.c(c.getTimeInMillis());
                // The picker's lunar or solar mode is passed to the boolean overload of c.
                // refreshDateText reads it back through r().
                event.c(pickedDate.calendarType == CalendarPickerDialog.CalendarType.LUNAR);
                refreshDateText();
            }
        });
        // The dialog opens on the stored day at 08:00, in the mode that r() reports.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(event.d());
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        dialog.setDate(c);
        dialog.setCalendarType(event.r() ? CalendarPickerDialog.CalendarType.LUNAR : CalendarPickerDialog.CalendarType.SOLAR);
        dialog.show();
    }

    public void setEditReminderInterface(EditReminderListener l) {
        listener = l;
    }
}
