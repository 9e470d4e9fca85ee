/*
 * Lists all reminders with past ones grouped and no switches, and opens the editor for a tapped
 * reminder. Reminders are read from EventDao on an IO thread and handed to the adapter on the main
 * thread, after which updateEmptyView toggles between the list and the empty view. The list
 * reloads on a reminder-changed broadcast and when onResume finds that the date has moved to
 * another day. The receiver registered in onCreate is removed in onDestroy.
 */
package com.ralrazo.reminder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import app.observer.BaseSingleObserver;

import app.navigation.ActivityNavigator;
import app.navigation.CalendarUtils;

import io.reactivex.SingleEmitter;
import rx.RxSingle;

import java.util.Calendar;
import java.util.List;

import app.reminder.list.ReminderListAdapter;
import app.repeat.EventDao;

import app.thread.ThreadUtils;

import click.ClickThrottle;

import schedulers.IoScheduler;
import mainthread.MainThreadScheduler;

import reminder.Reminder;

public class ReminderHistoryActivity extends BaseActivity {

    /** ListView */
    public ListView listView;
    /** 空View */
    public View emptyView;
    /** ListView Adapter */
    public ReminderListAdapter adapter;
    /** 是否正在加载 */
    public boolean isLoading = false;
    /** 当前时间 */
    public Calendar currentDate;
    /** 提醒改变广播接收器 */
    public final BroadcastReceiver reminderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reminder-changed action triggers a reload, which is posted through
            // ThreadUtils rather than run inside onReceive.
            if (intent != null && "com.evtelix.calendar.action.reminder_changed".equals(intent.getAction())) {
                ThreadUtils.post(this::reloadHistory);
            }
        }

        /**
         * 重新获取提醒列表
         */
        private void reloadHistory() {
            // Calls the outer activity's loadReminders, so its isLoading guard applies.
            loadReminders();
        }
    };

    /**
     * 跳转到提醒历史页面
     *
     * @param context    上下文
     */
    public static void start(Context context) {
        ActivityNavigator.start(context, ReminderHistoryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_history);
        setupStatusBar(findViewById(R.id.activity_title_bar));

        // Day of the last load, compared in onResume to detect a date change.
        currentDate = Calendar.getInstance();
        initViews();
        updateEmptyView();
        // Registration failures are swallowed; the list still loads below but will not follow
        // change broadcasts.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evtelix.calendar.action.reminder_changed");
            registerReceiver(reminderChangedReceiver, intentFilter);
        } catch (Throwable ignore) {
        }

        loadReminders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取当前时间
        Calendar current = Calendar.getInstance();
        // Past grouping depends on today's date, so a day change forces a reload, while a resume
        // on the same day keeps the current list.
        if (!CalendarUtils.isSameDay(current, currentDate)) {
            // 更新当前时间
            currentDate = current;
            // 跨天刷新列表
            loadReminders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(reminderChangedReceiver);
        } catch (Throwable ignore) {
        }
    }

    public final void initViews() {
        emptyView = findViewById(R.id.view_empty);
        ((TextView) emptyView.findViewById(R.id.tv_desc)).setText("暂无历史提醒");
        // 隐藏添加按钮
        emptyView.findViewById(R.id.tv_add).setVisibility(View.GONE);

        SimpleTitleBar stb = findViewById(R.id.activity_title_bar);
        stb.setOnBackClickListener(this::onBackClick);

        listView = findViewById(R.id.lv_reminder_list);
        adapter = new ReminderListAdapter(this);
        adapter.setGroupPast(true);
        // 历史提醒页面，不显示开关
        adapter.setShowSwitch(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    public final void loadReminders() {
        // While a load is in flight, further calls return, so overlapping broadcasts and resumes
        // fold into the running load.
        if (isLoading) {
            return;
        }

        isLoading = true;

        // Fetching runs on the IO scheduler, and results arrive on the main thread, where the
        // adapter is updated and the empty state is recomputed.
        RxSingle.create(this::fetchReminders).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new BaseSingleObserver<List<Reminder>>() {
            @Override
            public void onSuccess(List<Reminder> reminders) {
                if (adapter != null) {
                    adapter.setReminders(reminders);
                    adapter.notifyDataSetChanged();
                }
                updateEmptyView();
            }
        });
    }

    private void fetchReminders(SingleEmitter<List<Reminder>> emitter) throws Exception {
        // 获取所有提醒
        emitter.onSuccess(EventDao.getAllEvents(this));
        // The flag is cleared once the list has been emitted, letting the next loadReminders call
        // start a new fetch.
        isLoading = false;
    }

    public final void updateEmptyView() {
        // An empty or missing adapter shows the empty view; the list becomes INVISIBLE rather than
        // GONE, so it keeps its layout space.
        if (adapter != null && adapter.getCount() > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (listView != null) {
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeated taps are ignored.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // -1 marks a row without a reminder, such as a group header, which opens nothing.
        long reminderId = -1;

        ReminderListAdapter.ListItem item = adapter.getItem(position);
        if (item != null && item.reminder != null) {
            reminderId = item.reminder.getId();
        }
        if (reminderId == -1) {
            return;
        }
        EditReminderActivity.launch(this, reminderId);
    }
}
