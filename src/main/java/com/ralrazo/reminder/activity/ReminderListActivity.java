/*
 * Lists all reminders grouped as upcoming with a past-section header, lets the user add one, and
 * opens the editor for a tapped one. Loading works as on the history screen: an IO-thread read
 * from EventDao, an adapter update on the main thread, then updateEmptyView, which also recomputes
 * the notification banner. Reloads follow reminder-changed broadcasts and date changes seen in
 * onResume. Adding goes through startActivityForResult with request 10001, and an OK result
 * carrying key_show_guide_dialog creates a permission guide. Tapping the banner opens notification
 * settings, after which onResume lets the guide check whether the permission changed.
 */
package com.ralrazo.reminder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.notification.NotiPermGuideManager;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import app.observer.BaseSingleObserver;

import app.navigation.ActivityNavigator;
import app.navigation.CalendarUtils;

import io.reactivex.SingleEmitter;
import rx.RxSingle;

import app.notification.NotificationHelper;

import java.util.Calendar;
import java.util.List;

import app.reminder.list.ReminderListAdapter;
import app.repeat.EventDao;

import analytics.Analytics;

import app.thread.ThreadUtils;

import click.ClickListenerWrapper;
import click.ClickThrottle;

import schedulers.IoScheduler;
import mainthread.MainThreadScheduler;

import reminder.Reminder;

/**
 * 提醒列表页面
 */
public class ReminderListActivity extends BaseActivity {

    /** ListView */
    public ListView listView;
    /** 空布局 */
    public View emptyView;
    /** ListView Adapter */
    public ReminderListAdapter adapter;

    /**
     * Banner asking the user to turn on notifications, shown only while notifications are off and
     * the list has items.
     */
    public View noticeBanner;

    /** 是否正在加载 */
    public boolean isLoading = false;

    /**
     * Day of the last load; onResume reloads when the current date differs.
     */
    public Calendar today;

    /**
     * Set by an add result or a banner tap; updateBanner asks it to check for a permission change
     * on each pass.
     */
    public NotiPermGuideManager permGuide;

    /**
     * Limits the banner-shown event to once per activity instance.
     */
    public boolean bannerShown = false;

    /** 提醒改变广播接收器 */
    public final BroadcastReceiver reminderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reminder-changed action reloads, through the outer loadReminders and its
            // isLoading guard.
            if (intent != null && "com.evtelix.calendar.action.reminder_changed".equals(intent.getAction())) {
                ThreadUtils.post(this::reloadReminders);
            }
        }

        /**
         * 重新加载提醒列表数据
         */
        private void reloadReminders() {
            loadReminders();
        }
    };

    /**
     * 跳转到提醒列表页面
     *
     * @param context    上下文
     */
    public static void start(Context context) {
        ActivityNavigator.start(context, ReminderListActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reminder_list);
        setupStatusBar(findViewById(R.id.activity_title_bar));

        today = Calendar.getInstance();
        initViews();
        updateEmptyView();
        // 初始化广播
        try {
            // Registration failures are swallowed, and the first load below still runs.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evtelix.calendar.action.reminder_changed");
            registerReceiver(reminderChangedReceiver, intentFilter);
        } catch (Throwable ignore) {
        }

        loadReminders();

        Analytics.onEvent("remindlist_show");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10001, the code openAddReminder sends, is handled.
        if (resultCode != Activity.RESULT_OK || requestCode != 10001) {
            return;
        }
        // 添加成功回调处理（需要弹出权限设置弹窗）
        if (data != null && data.getBooleanExtra("key_show_guide_dialog", false)) {
            permGuide = NotiPermGuideManager.Companion.create(this, 4, true, null);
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

    @Override
    public void onResume() {
        super.onResume();

        // 获取当前时间
        Calendar current = Calendar.getInstance();
        // Upcoming and past grouping depend on the date, so a day change since the last load
        // forces a reload.
        if (!CalendarUtils.isSameDay(current, today)) {
            // 更新当前时间
            today = current;
            // 跨天刷新列表
            loadReminders();
        }

        // 通知权限横幅
        updateBanner();
    }

    /**
     * 初始化View
     */
    public final void initViews() {
        // 空布局
        emptyView = findViewById(R.id.view_empty);
        // 添加按钮
        emptyView.findViewById(R.id.tv_add).setOnClickListener(new ClickListenerWrapper(this::onAddClick));

        SimpleTitleBar stb = findViewById(R.id.activity_title_bar);
        // 后退点击
        stb.setOnBackClickListener(this::onBackClick);
        // The empty-view add button and the title-bar plus button both open the add screen, each
        // logging its own event.
        findViewById(R.id.iv_add).setOnClickListener(new ClickListenerWrapper(this::onPlusClick));
        noticeBanner = findViewById(R.id.fl_open_notification);
        noticeBanner.setOnClickListener(new ClickListenerWrapper(this::onBannerClick));

        listView = findViewById(R.id.lv_reminder_list);
        adapter = new ReminderListAdapter(this);
        adapter.setGroupUpcoming(true);
        adapter.setShowPastHeader(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    public final void loadReminders() {
        // Overlapping requests are dropped while a load is running.
        if (isLoading) {
            return;
        }

        isLoading = true;

        RxSingle.create(this::fetchReminders).subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new BaseSingleObserver<List<Reminder>>() {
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
        emitter.onSuccess(EventDao.getAllEvents(this));
        // Cleared after the list is emitted so a later call can fetch again.
        isLoading = false;
    }

    /**
     * 更新通知权限横幅显示状态
     */
    public final void updateBanner() {
        if (noticeBanner == null) {
            return;
        }
        // Example: with notifications off and three reminders the banner shows; with notifications
        // on, or an empty list, it is hidden.
        if (NotificationHelper.isNotificationEnabled() || adapter == null || adapter.getCount() <= 0) {
            noticeBanner.setVisibility(View.GONE);
        } else {
            noticeBanner.setVisibility(View.VISIBLE);
            if (!bannerShown) {
                bannerShown = true;
                Analytics.onEvent("notipermguide_reminderlist_banner_show");
            }
        }
        // Runs on every resume and every load, so a guide created earlier can react once the user
        // returns from settings.
        if (permGuide != null) {
            permGuide.checkPermissionChanged();
        }
    }

    public final void updateEmptyView() {
        // The banner depends on the adapter count, so it is refreshed whenever the list contents
        // may have changed.
        updateBanner();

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
                // The list goes INVISIBLE rather than GONE, keeping its layout space.
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 后退点击
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onAddClick(View view) {
        openAddReminder("remindlist_add_click");
    }
    private void onPlusClick(View view) {
        openAddReminder("remindlist_plus_click");
    }
    private void onBannerClick(View view) {
        // The guide is marked as having opened settings, so the resume that follows the settings
        // screen can check the permission through updateBanner.
        permGuide = new NotiPermGuideManager(this, 4, null);
        permGuide.setSettingsOpened(true);

        NotificationHelper.openNotificationSettings(this);
        Analytics.onEvent("notipermguide_reminderlist_banner_open");
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        long reminderId = -1;

        ReminderListAdapter.ListItem item = adapter.getItem(position);
        if (item != null && item.reminder != null) {
            reminderId = item.reminder.getId();
        }
        // -1 means the row holds no reminder, such as a header, so nothing opens.
        if (reminderId == -1) {
            return;
        }
        EditReminderActivity.launch(this, reminderId);
    }

    public final void openAddReminder(String analyticsEvent) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(ReminderListActivity.this, AddReminderActivity.class);
        // The request code must match the 10001 checked in onActivityResult, or the add result is
        // ignored.
        startActivityForResult(intent, 10001);
        // An empty event name skips logging but still opens the screen.
        if (!TextUtils.isEmpty(analyticsEvent)) {
            Analytics.onEvent(analyticsEvent);
        }
    }
}
