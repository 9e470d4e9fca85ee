/*
 * Screen for editing one stored reminder, opened with its id through launch. loadReminder reads
 * the id and fetches the reminder from EventDao. refreshContent then rebuilds the title, the
 * delete button and a single edit view for the reminder's type. onNewIntent repeats both steps so
 * a reused screen shows the new reminder. Deleting asks for confirmation, and finishing an edit
 * closes the screen.
 */
package com.ralrazo.reminder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import app.navigation.ActivityNavigator;
import app.repeat.EventDao;
import app.util2.ToastUtils;
import dialog.DialogBuilder;
import appbase.AppContextHolder;
import reminder.Reminder;
import reminder.ui.AnniversaryEditView;
import reminder.ui.BirthdayEditView;
import reminder.ui.EditReminderListener;
import reminder.ui.ScheduleEditView;
import click.ClickListenerWrapper;

import java.util.HashMap;

public class EditReminderActivity extends BaseActivity implements EditReminderListener {

    /** 提醒数据 */
    public Reminder mReminder;
    /** 标题栏 */
    public SimpleTitleBar mTitleBar;
    /**
     * Delete button, shown only for a loaded reminder that is not read-only.
     */
    public View deleteView;
    public ViewGroup container;

    /**
     * 跳转到提醒编辑页面
     *
     * @param context    上下文
     * @param remindId   要编辑的提醒id
     */
    public static void launch(Context context, long remindId) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("key_reminder_id", remindId);

        ActivityNavigator.startWithParams(context, EditReminderActivity.class, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_reminder);
        setupStatusBar(findViewById(R.id.activity_title_bar));

        loadReminder(getIntent());
        // 初始化View
        initViews();
        // 刷新数据
        refreshContent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadReminder(intent);
        // 刷新数据
        refreshContent();
    }

    /**
     * 加载提醒信息
     */
    public final void loadReminder(Intent intent) {
        // Ids of 0 or less, including the -1 default for a missing extra, leave mReminder as it
        // was, so a new intent without a valid id keeps the previous reminder.
        if (intent == null) {
            return;
        }
        // 要编辑的提醒id
        long remindId = intent.getLongExtra("key_reminder_id", -1L);
        // 提醒id合法时
        if (remindId > 0) {
            // 从数据中加载数据
            mReminder = EventDao.getEventById(this, remindId);
        }
    }

    public final void initViews() {
        mTitleBar = findViewById(R.id.activity_title_bar);
        mTitleBar.setOnBackClickListener(this::onBackClick);

        deleteView = findViewById(R.id.iv_delete);
        deleteView.setOnClickListener(new ClickListenerWrapper(this::onDeleteClick));

        container = findViewById(R.id.fl_container);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onDeleteClick(View view) {
        // Read-only or missing reminders never reach the confirmation dialog.
        if (mReminder == null || mReminder.isReadOnly()) {
            return;
        }
        new DialogBuilder(EditReminderActivity.this).setMessage(AppContextHolder.getContext().getString(R.string.reminder_delete_desc)).setGravity(Gravity.CENTER)
                .setOnConfirmListener(this::onDeleteConfirmed).show();
    }

    private void onDeleteConfirmed(DialogBuilder dialog) {
        // The toast appears only when deleteEvent reports success, but the screen closes either
        // way.
        if(EventDao.deleteEvent(EditReminderActivity.this, mReminder.getId())) {
            ToastUtils.show(R.string.reminder_deleted);
        }
        finish();
    }

    public final void refreshContent() {
        // Returns early until initViews has found both views, which is why onCreate calls it last.
        if (deleteView == null || container == null) {
            return;
        }
        // 无提醒数据或提醒不可删除
        if (mReminder == null || mReminder.isReadOnly()) {
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(View.VISIBLE);
        }

        // Clearing first keeps exactly one edit view in the container after each refresh.
        container.removeAllViews();
        // With no reminder the type falls back to 0 and so to the schedule view, built with a null
        // reminder.
        int type = mReminder != null ? mReminder.getType() : 0;
        switch (type) {
            // Types 1 and 1001 both use the birthday editor, 2 uses the anniversary editor, and
            // every other type uses the schedule editor.
            case 1:
            case 1001:
                mTitleBar.setTitleText(AppContextHolder.getContext().getString(R.string.reminder_birthday));
                BirthdayEditView birthdayView = new BirthdayEditView(this, mReminder);
                birthdayView.setEditReminderInterface(this);
                container.addView(birthdayView);
                break;
            case 2:
                mTitleBar.setTitleText(AppContextHolder.getContext().getString(R.string.reminder_anniversary));
                AnniversaryEditView anniversaryView = new AnniversaryEditView(this, mReminder);
                anniversaryView.setEditReminderInterface(this);
                container.addView(anniversaryView);
                break;
            default:
                mTitleBar.setTitleText(AppContextHolder.getContext().getString(R.string.reminder_schedule));
                ScheduleEditView scheduleView = new ScheduleEditView(this, mReminder);
                scheduleView.setEditReminderInterface(this);
                container.addView(scheduleView);
                break;
        }
    }

    @Override
    public void onEditFinished() {
        // 提醒编辑完成回调
        finish();
    }
}
