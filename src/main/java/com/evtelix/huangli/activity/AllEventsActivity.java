/*
 * Screen listing every stored calendar event. A tap opens the editor, and a long press opens an
 * edit/delete popup. loadEvents fetches events off the main thread and hands them to the adapter
 * on the main thread. updateEmptyView then toggles the list, the empty view and the notification
 * banner together. A load runs on creation, when a broadcast with the event-changed action
 * arrives, and on resume if the calendar day has moved on. The receiver lives from onCreate to
 * onDestroy, where any open popup is also closed.
 */
package com.evtelix.huangli.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import analytics.Analytics;
import common.base.task.TaskRunner;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.EventListAdapter;
import com.evtelix.huangli.model.CalendarEvent;
import com.evtelix.huangli.event.EventManager;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.notification.NotificationUtils;
import com.evtelix.huangli.view.ConfirmDialog;

import java.util.Calendar;
import java.util.List;
import click.ClickCallback;
import click.ClickListenerWrapper;
import click.ClickThrottle;
import app.util2.DensityUtils;
import app.util2.ToastUtils;
import app.ui.DateUtils2;

/**
 * 全部事件 Activity。
 * 支持添加事件、编辑事件、删除事件。
 */
public class AllEventsActivity extends BaseActivity {
    /**
     * Request code for openEventEditor; onActivityResult reacts only to results carrying it.
     */
    private static final int REQUEST_ADD_EVENT = 10001;

    /**
     * Latest list from EventManager.getAllEvents, replaced wholesale by each completed load and
     * passed to the adapter.
     */
    private List<CalendarEvent> events;
    /**
     * Reference moment for refreshIfDayChanged, replaced whenever the day differs.
     */
    private Calendar today;

    private View emptyView;
    private ListView listView;
    private EventListAdapter adapter;

    // 交互元素
    private PopupWindow itemPopup;

    // 通知引导条幅
    private LinearLayout notifBanner;
    /**
     * Makes the banner-show analytics event fire once per activity instance, however often the
     * banner becomes visible again.
     */
    private boolean bannerShown = false;
    /**
     * Set by the banner click or after the editor returns with showAlarmedDialog;
     * updateNotifBanner forwards onResume to it when non-null.
     */
    private NotiPermGuideManager notifGuide;

    /**
     * Set before the background fetch and cleared on the main thread once its result is applied; a
     * loadEvents call in between returns without starting a second fetch.
     */
    private boolean loading = false;

    public static void launch(Context context) {
        DateUtils2.startActivity(context, AllEventsActivity.class);
    }

    /**
     * refreshEmptyView runs before any data has been set on the adapter; the first loadEvents
     * result calls updateEmptyView again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_events);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        initCalendar();
        initViews();
        refreshEmptyView();

        registerEventReceiver();

        loadEvents();
    }

    /**
     * Reloads only if the date changed while the activity was away. The banner is re-evaluated
     * because the banner click sends the user to notification settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshIfDayChanged();
        updateNotifBanner();
    }

    /**
     * Unregistering stops later broadcasts from calling loadEvents on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPopup();
        unregisterEventReceiver();
    }

    /**
     * Acts only on RESULT_OK under REQUEST_ADD_EVENT. A null data intent counts as
     * showAlarmedDialog false, so no guide is created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ADD_EVENT) {
            boolean showAlarmedDialog = data != null && data.getBooleanExtra("showAlarmedDialog", false);
            if (showAlarmedDialog) {
                notifGuide = NotiPermGuideManager.factory.create(this, 4, true, null);
            }
        }
    }

    private void initCalendar() {
        today = Calendar.getInstance();
    }

    private void initViews() {
        // 返回按钮
        findViewById(R.id.title_back).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }));

        // 添加按钮（标题栏）
        findViewById(R.id.title_add).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                openEventEditor("remindlist_plus_click");
            }
        }));

        // 列表 & 空视图
        listView = (ListView) findViewById(R.id.all_events_list_view);
        emptyView = findViewById(R.id.all_events_empty_view);

        // 空状态添加按钮
        findViewById(R.id.event_empty_data_add_view).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                openEventEditor("remindlist_add_click");
            }
        }));

        // 通知引导条幅
        notifBanner = (LinearLayout) findViewById(R.id.ll_open_notification);
        // The tap creates a guide manager marked as confirmed, then calls
        // NotificationUtils.openSettings. On return, updateNotifBanner hides the banner if
        // notifications are now enabled and forwards onResume to this guide.
        notifBanner.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View view) {
                notifGuide = new NotiPermGuideManager(AllEventsActivity.this, 4, null);
                notifGuide.setConfirmClicked(true);
                NotificationUtils.openSettings(AllEventsActivity.this);
                Analytics.logEvent("notipermguide_reminderlist_banner_open");
            }
        }));

        // 列表适配器
        adapter = new EventListAdapter(this);
        adapter.setHeaderVisible(true);
        adapter.setCompact(true);
        listView.setAdapter(adapter);

        // 点击事件 -> 编辑
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps arriving too soon after the previous one are dropped before any analytics
                // or navigation.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                Analytics.logEvent("remindlist_item_click");

                // 列表项点击埋点：按类型拆分 key
                int type = getItemType(parent, position);
                String trackKey;
                switch (type) {
                    case 0:
                        trackKey = "remindlist_note_click";
                        break;
                    case 1:
                        trackKey = "remindlist_birth_click";
                        break;
                    case 2:
                        trackKey = "remindlist_anniversary_click";
                        break;
                    case 1001:
                        trackKey = "remindlist_birth_click";
                        break;
                    default:
                        trackKey = null;
                        break;
                }
                if (!TextUtils.isEmpty(trackKey)) {
                    Analytics.logEvent(trackKey);
                }

                handleItemClick(parent, position, false);
            }
        });

        // 长按弹窗菜单（编辑/删除）
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.logEvent("remindlist_longclick");
                handleItemClick(parent, position, true);
                return true;
            }
        });
    }

    /**
     * Any registration failure is swallowed, and the list then reloads only on create and on day
     * change.
     */
    protected void registerEventReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.event_info_changed");
            registerReceiver(eventReceiver, filter);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Only the event-changed action triggers a reload. loadEvents is posted to the main thread,
     * where the loading flag and adapter are also read and written.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (!"com.evtelix.calendar.action.event_info_changed".equals(action)) {
                return;
            }

            TaskRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadEvents();
                }
            });
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * e.g. after a failed registration; the catch keeps onDestroy from crashing.
     */
    protected void unregisterEventReceiver() {
        try {
            unregisterReceiver(eventReceiver);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Example: the activity is opened at 23:50 and resumed at 00:10. If DateUtils2.isSameDay
     * reports different days, today becomes now and the list reloads.
     */
    private void refreshIfDayChanged() {
        Calendar now = Calendar.getInstance();
        if (DateUtils2.isSameDay(now, today)) {
            return;
        }
        today = now;
        loadEvents();
    }

    /**
     * The fetch runs via TaskRunner.runInBackground. On the main thread, events, loading, the
     * adapter and the empty view are then updated in that order.
     */
    private void loadEvents() {
        if (loading) {
            return;
        }
        loading = true;

        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<CalendarEvent> result = EventManager.getAllEvents(AllEventsActivity.this);

                TaskRunner.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        events = result;
                        loading = false;
                        if (adapter != null) {
                            adapter.setData(events);
                            adapter.notifyDataSetChanged();
                        }
                        // Also re-evaluates the banner, whose visibility depends on the new item
                        // count.
                        updateEmptyView();
                    }
                });
            }
        });
    }

    /**
     * The banner appears only when notifications are off and the list has at least one item; an
     * empty list hides it even with notifications off.
     */
    private void updateNotifBanner() {
        if (notifBanner == null) {
            return;
        }
        final boolean showBanner = !NotificationUtils.isNotificationEnabled()
                && adapter != null
                && adapter.getCount() > 0;

        if (showBanner) {
            notifBanner.setVisibility(View.VISIBLE);
            if (!bannerShown) {
                Analytics.logEvent("notipermguide_reminderlist_banner_show");
                bannerShown = true;
            }
        } else {
            notifBanner.setVisibility(View.GONE);
        }

        // Runs on every call, which includes each completed load via updateEmptyView, not only
        // resumes.
        if (notifGuide != null) {
            notifGuide.onResume();
        }
    }

    private void refreshEmptyView() {
        updateEmptyView();
    }

    /**
     * A non-empty adapter shows the list and hides the empty view. Otherwise the empty view shows
     * and the list becomes INVISIBLE, which keeps its layout space, rather than GONE.
     */
    protected void updateEmptyView() {
        updateNotifBanner();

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

    /**
     * Returns the row's event type, or -1 when the parent, item or event is null. The item is cast
     * to EventListAdapter.EventItem, so the adapter must supply that type.
     */
    private int getItemType(AdapterView<?> parent, int position) {
        if (parent == null) {
            return -1;
        }
        EventListAdapter.EventItem item = (EventListAdapter.EventItem) parent.getAdapter().getItem(position);
        if (item == null) {
            return -1;
        }
        CalendarEvent e = item.event;
        return e == null ? -1 : e.getType();
    }

    /**
     * Same lookup for the event id; -1 is the not-found marker that handleItemClick checks.
     */
    private long getItemEventId(AdapterView<?> parent, int position) {
        if (parent == null) {
            return -1;
        }
        EventListAdapter.EventItem item = (EventListAdapter.EventItem) parent.getAdapter().getItem(position);
        if (item == null) {
            return -1;
        }
        CalendarEvent e = item.event;
        return e == null ? -1 : e.getId();
    }

    /**
     * A -1 id aborts silently. Otherwise a long press shows the popup and a tap opens the editor
     * for that id.
     */
    private void handleItemClick(AdapterView<?> parent, int position, boolean showMenu) {
        if (parent == null) {
            return;
        }
        long id = getItemEventId(parent, position);
        if (id == -1) {
            return;
        }
        if (showMenu) {
            showItemPopup(parent, position, id);
        } else {
            EditEventInfoActivity.open(this, id);
        }
    }

    /**
     * Any exception while building or showing the popup is printed, and no popup appears.
     */
    private void showItemPopup(AdapterView<?> parent, int position, final long eventId) {
        if (parent == null) return;
        try {
            // getChildAt indexes only visible children, so the position is shifted by the first
            // visible one. Position 12 with first visible 10 gives child 2; an off-screen row
            // yields null and stops here.
            View anchorItemView = parent.getChildAt(position - parent.getFirstVisiblePosition());
            if (anchorItemView == null) {
                return;
            }
            int main[] = new int[2];
            anchorItemView.getLocationInWindow(main);
            int startY = main[1];
            int contentHeight = anchorItemView.getMeasuredHeight();

            PopupWindow popupWindow;
            View contentView = getLayoutInflater().inflate(R.layout.pop_event, null, false);
            if (contentView == null) return;
            contentView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    Analytics.logEvent("remindlist_longclick_edit");
                    EditEventInfoActivity.open(AllEventsActivity.this, eventId, false);
                }
            });
            contentView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    Analytics.logEvent("remindlist_longclick_del");
                    confirmDelete(eventId);
                }
            });

            // UNSPECIFIED measuring yields the popup's natural size before it is shown, which the
            // offsets below need.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int height = contentView.getMeasuredHeight();
            int popWidth = contentView.getMeasuredWidth();
            // Centres the popup horizontally: screen width 1080 and popup width 400 give (1080 -
            // 400) / 2 = 340.
            int xOff = (DensityUtils.getScreenWidth() - popWidth) / 2;
            int yOff = startY + contentHeight;
            // 如果超出屏幕，则在上面显示
            if (yOff + height > DensityUtils.getScreenHeight()) {
                yOff = startY - height;
                contentView.setBackgroundResource(R.drawable.event_dialog_down_bg);
            } else {
                contentView.setBackgroundResource(R.drawable.event_dialog_up_bg);
            }

            // Kept in itemPopup so dismissPopup, called from the buttons or onDestroy, can close
            // it.
            popupWindow = itemPopup = new PopupWindow(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupMenuAnimation);
            // A non-null background together with focusable and outside-touchable lets outside
            // taps and the back key dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Offsets are applied relative to anchor_view, not to the pressed row.
            popupWindow.showAsDropDown(findViewById(R.id.anchor_view), xOff, yOff);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes only after confirmation. The toast appears only when deleteEvent returns true; a
     * false result shows nothing, and this method does not reload the list.
     */
    private void confirmDelete(final long eventId) {
        ConfirmDialog dialog = new ConfirmDialog(AllEventsActivity.this);
        dialog.setMessage(getString(R.string.event_delete_confirm));
        dialog.setGravity(Gravity.CENTER);
        dialog.setOnConfirmListener(confirmDialog -> {
            if (EventManager.deleteEvent(AllEventsActivity.this, eventId)) {
                ToastUtils.showToast(R.string.event_deleted);
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when no popup was created or it is already closed.
     */
    private void dismissPopup() {
        if (itemPopup != null && itemPopup.isShowing()) {
            itemPopup.dismiss();
        }
    }

    /**
     * Started for a result under REQUEST_ADD_EVENT so onActivityResult can read showAlarmedDialog;
     * the key is logged after launch and skipped when empty.
     */
    private void openEventEditor(String trackKey) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, EditEventMainActivity.class);
        startActivityForResult(intent, REQUEST_ADD_EVENT);
        if (!TextUtils.isEmpty(trackKey)) {
            Analytics.logEvent(trackKey);
        }
    }

}
