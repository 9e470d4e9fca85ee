/*
 * Lists reminders from ReminderHelper.getReminders in a ListView with an empty-state view, and
 * opens EditReminderActivity for a tapped row. The list loads on create, again when the
 * reminder_changed broadcast arrives, and on resume when or.b reports that the current Calendar
 * does not match mLastDate. Each load builds an oe0 chain whose ss callback passes the list to the
 * nq adapter and then recomputes whether the list or the empty view is visible. mLoading drops a
 * load request while another is still pending.
 */
package com.evtelix.huangli.reminder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.reminder.helper.ReminderHelper;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.nq;
import com.umeng.umzid.pro.oe0;
import com.umeng.umzid.pro.oq;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.sh0;
import com.umeng.umzid.pro.ss;
import com.umeng.umzid.pro.tr;
import com.umeng.umzid.pro.ue0;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xr;

import java.util.Calendar;
import java.util.List;

/**
 * 历史提醒
 *
 */
public class ReminderHistoryActivity extends xh {

    private ListView mListView;
    private View mEmptyView;
    private nq mAdapter;
    /**
     * The Calendar checked in onResume. It is replaced only when or.b returns false for it.
     */
    private Calendar mLastDate;
    /**
     * Set true before the query starts, and reset inside the emitter right after the list has been
     * emitted.
     */
    private boolean mLoading = false;

    public static void start(Context context) {
        mr.b(context, ReminderHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_history);
        a(findViewById(R.id.activity_title_bar));
        mLastDate = Calendar.getInstance();
        initViews();
        // Called before any data arrives, so visibility matches the adapter's initial count until
        // the first load finishes.
        updateEmptyState();

        // Registration failures are swallowed. In that case the list reloads only on create and on
        // qualifying resumes.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evtelix.calendar.action.reminder_changed");
            registerReceiver(mReminderChangedReceiver, intentFilter);
        } catch (Throwable ignored) {
        }

        loadReminders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering is also wrapped, so a registration that failed earlier does not throw
        // during destroy.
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

    private void initViews() {
        mEmptyView = findViewById(R.id.view_empty);
        TextView hintView = mEmptyView.findViewById(R.id.tv_desc);
        // The shared empty view gets a history-specific hint here, and its add button is hidden.
        hintView.setText("暂无历史提醒");
        mEmptyView.findViewById(R.id.tv_add).setVisibility(View.GONE);

        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(view -> finish());

        mListView = (ListView) findViewById(R.id.lv_reminder_list);
        mAdapter = new nq(this);
        mAdapter.c(true);
        mAdapter.d(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When xr.a() returns true, the tap is dropped.
                if (xr.a()) {
                    return;
                }

                if (null == mAdapter) {
                    return;
                }

                nq.d item = mAdapter.getItem(position);
                // A null row, or a row without a reminder, maps to -1 and is ignored.
                long reminderId = (null == item || null == item.a) ? -1L : item.a.f();
                if (reminderId == -1L) {
                    return;
                }

                EditReminderActivity.start(ReminderHistoryActivity.this, reminderId);
            }
        });
    }

    private void loadReminders() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The emitter queries the reminders and emits the list. The ss callback below fills the
        // adapter and updates visibility.
        oe0.<List<oq>>a(emitter -> {
            List<oq> reminders = ReminderHelper.getReminders(ReminderHistoryActivity.this);
            emitter.onSuccess(reminders);
            mLoading = false;
        }).b(sh0.b()).a(ue0.a()).a(new ss<List<oq>>() {
            @Override
            public void onSuccess(List<oq> reminders) {
                if (null != mAdapter) {
                    mAdapter.a(reminders);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs even when the adapter is null, so the empty view still reflects the state.
                updateEmptyState();
            }
        });
    }

    private void updateEmptyState() {
        // Any positive count shows the list. A zero count or a missing adapter shows the empty
        // view instead.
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
        // Reloads only when or.b returns false for the current and stored Calendars, then stores
        // the new one so the next resume compares against it.
        if (!or.b(currDate, mLastDate)) {
            mLastDate = currDate;
            loadReminders();
        }
    }
}
