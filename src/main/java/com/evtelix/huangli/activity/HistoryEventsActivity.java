/*
 * Lists past reminders from EventManager.getHistoryEvents in an adapter set to history mode, and
 * shows an empty-state view when there are none. Loading runs on a background thread and applies
 * results on the UI thread, with a flag that drops overlapping requests. A reload happens when an
 * event_info_changed broadcast arrives, and on resume only if the calendar day has changed since
 * the last check. Tapping an item opens EditEventInfoActivity for that event and logs analytics by
 * event type. The broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.evtelix.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import analytics.Analytics;
import common.base.task.TaskRunner;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.EventListAdapter;
import com.evtelix.huangli.model.CalendarEvent;
import com.evtelix.huangli.event.EventManager;
import com.evtelix.huangli.view.SimpleTitleBar;

import java.util.Calendar;
import java.util.List;
import click.ClickThrottle;
import app.ui.DateUtils2;

public class HistoryEventsActivity extends BaseActivity {

    private ListView listView;
    private View emptyView;

    /**
     * Day of the last check; onResume compares it with the current day.
     */
    private Calendar currentDate;
    /**
     * Set while a background load is running so that further calls return early.
     */
    private boolean loading = false;

    private EventListAdapter adapter;
    private List<CalendarEvent> events;

    public static void start(Context context) {
        DateUtils2.startActivity(context, HistoryEventsActivity.class);
    }

    private void initCalendar() {
        currentDate = Calendar.getInstance();
    }

    private void initViews() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(v -> finish());

        listView = (ListView) findViewById(R.id.history_events_list_view);
        emptyView = findViewById(R.id.history_events_empty_view);
        ((TextView) emptyView.findViewById(R.id.event_empty_data_detail_text_view))
                .setText("暂无已过去的提醒");
        // Hides the empty view's add button, since this screen only shows past reminders.
        findViewById(R.id.event_empty_data_add_view).setVisibility(View.INVISIBLE);

        adapter = new EventListAdapter(this);
        adapter.setHistoryMode(true);
        adapter.setShowHeader(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fast double taps are ignored so the detail screen is not opened twice.
                if (parent.getAdapter() == null || ClickThrottle.isFastDoubleClick()) {
                    return;
                }
                EventListAdapter.EventItem item = (EventListAdapter.EventItem) parent.getAdapter().getItem(position);
                if (item != null && item.event != null) {
                    EditEventInfoActivity.open(view.getContext(), item.event.getId());
                    Analytics.onEvent("remindhistory_item_click");
                    // Types 1 and 1001 are both counted as birthday clicks; other types log only
                    // the generic item click.
                    switch (item.event.getType()) {
                        case 0:
                            Analytics.onEvent("remindhistory_note_click");
                            break;
                        case 2:
                            Analytics.onEvent("remindhistory_anniversary_click");
                            break;
                        case 1:
                        case 1001:
                            Analytics.onEvent("remindhistory_birth_click");
                            break;
                        default:
                    }
                }
            }
        });
    }

    private void refreshDate() {
        Calendar calendar = Calendar.getInstance();
        // Reloads only when the day has rolled over, e.g. the screen was left open past midnight
        // and then resumed, which can move more events into history.
        if (!DateUtils2.isSameDay(calendar, currentDate)) {
            currentDate = calendar;
            loadEvents();
        }
    }

    private void refreshEmptyState() {
        updateVisibility();
    }

    private void loadEvents() {
        // A request made during a load is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;

        TaskRunner.runInBackground(() -> {
            // The shared events field is replaced here and read by the UI-thread block below.
            events = EventManager.getHistoryEvents(this);
            loading = false;
            TaskRunner.runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.setEvents(events);
                    adapter.notifyDataSetChanged();
                }
                updateVisibility();
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_events);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        initCalendar();
        initViews();
        // Runs before any load, while the adapter is empty, so the empty view shows until results
        // arrive.
        refreshEmptyState();
        registerEventReceiver();
        loadEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDate();
    }

    public void reloadEvents() {
        loadEvents();
    }

    private BroadcastReceiver eventChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.evtelix.calendar.action.event_info_changed".equals(intent.getAction())) {
                // Posted to the UI thread so the reload starts from there.
                TaskRunner.runOnUiThread(() -> reloadEvents());
            }
        }
    };

    protected void updateVisibility() {
        // The empty view is removed with GONE while the list is only made INVISIBLE, so the list
        // keeps its layout space.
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

    protected void registerEventReceiver() {
        // Any failure is swallowed; unregister likewise swallows errors, so onDestroy does not
        // crash if registration failed.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.event_info_changed");
            registerReceiver(eventChangeReceiver, filter);
        } catch (Throwable t) {
        }
    }

    protected void unregisterEventReceiver() {
        try {
            unregisterReceiver(eventChangeReceiver);
        } catch (Throwable t) {
        }
    }
}
