/*
 * Lists all reminders with the same create, broadcast and resume reload flow as the history
 * screen, and adds entry points to AddReminderActivity plus a notification banner. Add actions
 * start AddReminderActivity for a result under FROM_ADD_REMINDER, and a RESULT_OK reply with
 * key_show_guide_dialog opens the notification guide. updateEmptyState calls updateBanner first,
 * so every data refresh also rechecks the banner, and onResume rechecks it again. mNotiPermGuide
 * holds whichever guide was created last, by the banner or by the add result, and updateBanner
 * refreshes it.
 */
package com.evtelix.huangli.reminder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.notification.NotiPermHelper;
import com.evtelix.huangli.reminder.helper.ReminderHelper;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.nq;
import com.umeng.umzid.pro.oe0;
import com.umeng.umzid.pro.oq;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.sh0;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.ss;
import com.umeng.umzid.pro.tr;
import com.umeng.umzid.pro.ue0;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xr;

import java.util.Calendar;
import java.util.List;

/**
 * 全部提醒列表
 *
 */
public class ReminderListActivity extends xh {

    /**
     * Request code matched in onActivityResult to recognise replies from AddReminderActivity.
     */
    private static final int FROM_ADD_REMINDER = 10001;

    private ListView mListView;
    private View mEmptyView;
    private nq mAdapter;
    private Calendar mLastDate;
    private boolean mLoading = false;
    private NotiPermGuideManager mNotiPermGuide;
    private View mNotifBanner;
    /**
     * Ensures sr.a receives the banner show string at most once per activity instance, however
     * often the banner becomes visible again.
     */
    private boolean mBannerShown = false;

    public static void start(Context context) {
        mr.b(context, ReminderListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        a(findViewById(R.id.activity_title_bar));
        mLastDate = Calendar.getInstance();
        initViews();
        updateEmptyState();

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evtelix.calendar.action.reminder_changed");
            registerReceiver(mReminderChangedReceiver, intentFilter);
        } catch (Throwable ignored) {
        }

        loadReminders();
        sr.a("remindlist_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(mReminderChangedReceiver);
        } catch (Throwable ignored) {
        }
    }

    private BroadcastReceiver mReminderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if ("com.evtelix.calendar.action.reminder_changed".equals(action)) {
                    tr.b(new Runnable() {
                        @Override
                        public void run() {
                            loadReminders();
                        }
                    });
                }
            }
        }
    };

    /**
     * Sends no tab extra, so AddReminderActivity opens on its default tab 0. An empty analyticsId
     * skips the sr.a call.
     */
    private void openAddReminder(String analyticsId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, AddReminderActivity.class);
        startActivityForResult(intent, FROM_ADD_REMINDER);
        if (!TextUtils.isEmpty(analyticsId)) {
            sr.a(analyticsId);
        }
    }

    private void initViews() {
        mEmptyView = findViewById(R.id.view_empty);
        // The empty view's add button and the plus button below both open the add screen. They
        // differ only in the string passed to sr.a.
        mEmptyView.findViewById(R.id.tv_add).setOnClickListener(new vr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddReminder("remindlist_add_click");
            }
        }));

        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(view -> finish());

        findViewById(R.id.iv_add).setOnClickListener(new vr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddReminder("remindlist_plus_click");
            }
        }));

        mNotifBanner = findViewById(R.id.fl_open_notification);
        mNotifBanner.setOnClickListener(new vr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a guide with argument 4, starts it, then calls openNotificationSettings.
                // Keeping the manager lets updateBanner refresh it on later resumes.
                mNotiPermGuide = new NotiPermGuideManager(ReminderListActivity.this, 4, null);
                mNotiPermGuide.start(true);
                NotiPermHelper.openNotificationSettings(ReminderListActivity.this);
                sr.a("notipermguide_reminderlist_banner_open");
            }
        }));


        mListView = (ListView) findViewById(R.id.lv_reminder_list);
        mAdapter = new nq(this);
        mAdapter.a(true);
        mAdapter.b(true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (xr.a()) {
                    return;
                }

                if (null == mAdapter) {
                    return;
                }

                // A null row, or a row without a reminder, yields -1 and is ignored. Otherwise the
                // reminder id opens EditReminderActivity.
                nq.d item = mAdapter.getItem(position);
                long reminderId = (null == item || null == item.a) ? -1L : item.a.f();
                if (reminderId == -1L) {
                    return;
                }

                EditReminderActivity.start(ReminderListActivity.this, reminderId);
            }
        });
    }

    private void loadReminders() {
        if (mLoading) {
            return;
        }
        // Set true before the query and reset inside the emitter after emitting, so overlapping
        // triggers from the broadcast and onResume are dropped while a load is pending.
        mLoading = true;
        oe0.<List<oq>>a(emitter -> {
            List<oq> reminders = ReminderHelper.getReminders(ReminderListActivity.this);
            emitter.onSuccess(reminders);
            mLoading = false;
        }).b(sh0.b()).a(ue0.a()).a(new ss<List<oq>>() {
            @Override
            public void onSuccess(List<oq> reminders) {
                if (null != mAdapter) {
                    mAdapter.a(reminders);
                    mAdapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        });
    }

    private void updateBanner() {
        if (null == mNotifBanner) {
            return;
        }

        // The banner shows only when notifications are disabled and at least one reminder is
        // listed. For example, notifications off with an empty list keeps the banner hidden.
        if (!NotiPermHelper.isNotificationEnabled() && null != mAdapter && mAdapter.getCount() > 0) {
            mNotifBanner.setVisibility(View.VISIBLE);
            if (!mBannerShown) {
                mBannerShown = true;
                sr.a("notipermguide_reminderlist_banner_show");
            }
        } else {
            mNotifBanner.setVisibility(View.GONE);
        }

        if (mNotiPermGuide != null) {
            mNotiPermGuide.refresh();
        }
    }

    private void updateEmptyState() {
        // The banner is checked first because it depends on the adapter count that the caller has
        // just changed.
        updateBanner();
        if (null != mAdapter && mAdapter.getCount() > 0) {
            if (null != mEmptyView) {
                mEmptyView.setVisibility(View.GONE);
            }
            if (null != mListView) {
                mListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mEmptyView) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            if (null != mListView) {
                mListView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Calendar currDate = Calendar.getInstance();
        if (!or.b(currDate, mLastDate)) {
            mLastDate = currDate;
            loadReminders();
        }
        // Runs on every resume, unlike the reload, so the banner follows notification setting
        // changes made while the activity was in the background.
        updateBanner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guide is shown only for a RESULT_OK reply to FROM_ADD_REMINDER whose
        // key_show_guide_dialog extra is true. AddReminderActivity sets that extra only in
        // onEditFinished.
        if (RESULT_OK == resultCode) {
            if (requestCode == FROM_ADD_REMINDER) {
                if (null != data) {
                    boolean showGuideDlg = data.getBooleanExtra("key_show_guide_dialog", false);
                    if (showGuideDlg) {
                        // Replaces any earlier guide, so later refreshes from updateBanner target
                        // this instance.
                        mNotiPermGuide = NotiPermGuideManager.Companion.showGuide(this, 4, true, null);
                    }
                }
            }
        }
    }
}
