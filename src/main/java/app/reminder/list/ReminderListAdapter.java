/*
 * Turns reminders into rows for a ListView. collectReminders splits them into upcoming rows keyed
 * by event time and past rows keyed by remind time, groupItems lays each split out as day groups
 * headed by a title row, and an optional footer row opens the history screen. setReminders runs
 * these steps in order over the shared items, upcomingItems and pastItems lists, so the flags must
 * be set first. getView inflates or recycles one of three row layouts by view type; content rows
 * also toggle a reminder's method or delete it after a confirmation.
 */
package app.reminder.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import click.ClickListenerWrapper;
import appbase.AppContextHolder;
import app.navigation.CalendarUtils;
import app.repeat.EventDao;
import reminder.Reminder;
import app.util.ListUtilsKt;
import app.util2.ToastUtils;
import analytics.Analytics;
import com.ralrazo.reminder.activity.ReminderHistoryActivity;
import com.kyleduo.switchbutton.SwitchButton;
import com.evtelix.calendar.R;
import dialog.DialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ReminderListAdapter extends BaseAdapter {

    /**
     * View type codes stored in ListItem.viewType; they must stay within 0 to 2 to match
     * getViewTypeCount.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_HISTORY = 2;

    /**
     * Rows the adapter actually shows, rebuilt by setReminders from the two staging lists below.
     */
    public final List<ListItem> items = new ArrayList<>();

    /**
     * Filled by collectReminders; they reach items only when the matching group flag is set.
     */
    public final List<ListItem> upcomingItems = new ArrayList<>();
    public final List<ListItem> pastItems = new ArrayList<>();

    /**
     * Read by collectReminders and setReminders, so a change takes effect at the next setReminders
     * call.
     */
    public boolean groupUpcoming = false;
    public boolean groupPast = false;
    public boolean showPastHeader = false;

    public final Context context;
    /**
     * bindTitle picks between the short and year formats by comparing the title date's year with
     * the current year; timeFormat is used for content rows.
     */
    public final SimpleDateFormat shortDateFormat;
    public final SimpleDateFormat yearDateFormat;
    public final SimpleDateFormat timeFormat;

    /**
     * When false, content rows hide the switch and no switch listener is attached.
     */
    public boolean showSwitch = true;

    public ReminderListAdapter(Context context) {
        this.context = context;
        shortDateFormat = new SimpleDateFormat("M月d日  EE", Locale.getDefault());
        yearDateFormat = new SimpleDateFormat("yyyy年M月d日  EE", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public ListItem getItem(int position) {
        return ListUtilsKt.getOrNull(items, position);
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(items);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        final ListItem item = getItem(position);
        // A missing item falls back to the content type rather than failing.
        if (null != item) {
            return ListItem.getViewType(item);
        }
        return TYPE_CONTENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch casts convertView's tag to its own holder type, which holds because the list
        // recycles views per view type; that is why getViewTypeCount must cover every type.
        final int type = getItemViewType(position);
        switch (type) {
            case TYPE_CONTENT: {
                final ContentHolder holder;
                if (null == convertView) {
                    holder = new ContentHolder();
                    convertView = View.inflate(context, R.layout.item_reminder_list_content, null);
                    holder.divider = convertView.findViewById(R.id.view_divider);
                    holder.dateText = convertView.findViewById(R.id.tv_date);
                    holder.typeText = convertView.findViewById(R.id.tv_reminder_type);
                    holder.switchButton = convertView.findViewById(R.id.sb_switch);
                    holder.deleteButton = convertView.findViewById(R.id.iv_delete);
                    holder.contentText = convertView.findViewById(R.id.tv_content);
                    convertView.setTag(holder);
                } else {
                    holder = (ContentHolder) convertView.getTag();
                }
                // Unlike getItem, items.get expects position to be in range.
                bindContent(holder, items.get(position));
                break;
            }
            case TYPE_TITLE: {
                final TitleHolder holder;
                if (null == convertView) {
                    holder = new TitleHolder();
                    convertView = View.inflate(context, R.layout.item_reminder_list_title, null);
                    holder.dateText = convertView.findViewById(R.id.tv_date);
                    holder.daysLeftText = convertView.findViewById(R.id.tv_left_days);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                bindTitle(holder, items.get(position));
                break;
            }
            case TYPE_HISTORY: {
                final HistoryHolder holder;
                if (null == convertView) {
                    holder = new HistoryHolder();
                    convertView = View.inflate(context, R.layout.item_reminder_list_history, null);
                    holder.historyText = convertView.findViewById(R.id.tv_history);
                    convertView.setTag(holder);
                } else {
                    holder = (HistoryHolder) convertView.getTag();
                }
                bindHistory(holder, items.get(position));
                break;
            }
            default: {
                break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of view type codes, 0 through 2 here, or a recycled view could
        // reach the wrong branch of getView.
        return 3;
    }

    /**
     * Rows without a reminder are left untouched, which on a recycled view keeps the previous
     * row's text and listeners.
     */
    public final void bindContent(ContentHolder holder, ListItem item) {
        if (null == holder ||
                null == item ||
                null == item.reminder) {
            return;
        }

        // groupPosition 0 (middle) and 1 (last) show the divider, while -1 (first) and 2 (single)
        // hide it, so in a group of three the second and third rows draw a divider and the first
        // does not.
        if (ListItem.getGroupPosition(item) == 0 || ListItem.getGroupPosition(item) == 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        final Reminder reminder = item.reminder;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ListItem.getDate(item));
        // Only the time of day is shown here; the day itself is shown by the group's title row.
        holder.dateText.setText(timeFormat.format(calendar.getTime()));
        String type = reminder.getTypeName();
        if (!TextUtils.isEmpty(type)) {
            holder.typeText.setText(type);
            holder.typeText.setVisibility(View.VISIBLE);
        } else {
            holder.typeText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(reminder.getContent())) {
            holder.contentText.setText(reminder.getContent());
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }

        if (showSwitch) {
            // Checked means method 0, matching onSwitchChanged, which writes 0 for checked and -1
            // for unchecked. The state is applied before this row's listener is attached, and the
            // listener is replaced on every bind because rows are recycled across reminders.
            holder.switchButton.setCheckedImmediatelyNoEvent(reminder.getMethod() == 0);
            holder.switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(reminder, buttonView, isChecked));
            holder.switchButton.setVisibility(View.VISIBLE);
        } else {
            holder.switchButton.setVisibility(View.GONE);
        }
        // Deletion happens only after the dialog in confirmDelete is confirmed.
        holder.deleteButton.setOnClickListener(new ClickListenerWrapper(v -> confirmDelete(reminder, v)));
    }

    public final void bindHistory(HistoryHolder holder, ListItem item) {
        if (null == holder || null == item) return;
        // The footer carries no data; the item is only checked for null before the click handler
        // is attached.
        holder.historyText.setOnClickListener(new ClickListenerWrapper(this::openHistory));
    }

    public final void bindTitle(TitleHolder holder, ListItem item) {
        if (null == holder ||
                null == item) {
            return;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ListItem.getDate(item));
        final Calendar current = Calendar.getInstance();
        // A date in the current year drops the year via shortDateFormat; one in any other year
        // uses yearDateFormat.
        if (calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            holder.dateText.setText(shortDateFormat.format(calendar.getTime()));
        } else {
            holder.dateText.setText(yearDateFormat.format(calendar.getTime()));
        }
        // Negative values are past days and positive ones future days. Fixed words cover -2 to 2;
        // beyond that the count is used, e.g. -5 becomes "5天前" and 4 becomes "4天后".
        long days = CalendarUtils.daysBetween(System.currentTimeMillis(), ListItem.getDate(item));
        String text;
        if (days == -1) {
            text = "昨天";
        } else if (days == -2) {
            text = "前天";
        } else if (days < -2) {
            text = Math.abs(days) + "天前";
        } else if (days == 0) {
            text = "今天";
        } else if (days == 1) {
            text = "明天";
        } else if (days == 2) {
            text = "后天";
        } else {
            text = days + "天后";
        }
        holder.daysLeftText.setText(text);
    }

    public static class HistoryHolder {
        public View historyText;
    }

    public static class TitleHolder {
        public TextView dateText;
        public TextView daysLeftText;
    }

    /**
     * Holders are kept in each inflated view's tag so a recycled row skips findViewById.
     */
    public static class ContentHolder {
        public View divider;
        public TextView dateText;
        public TextView typeText;
        public SwitchButton switchButton;
        public View deleteButton;
        public TextView contentText;
    }

    /**
     * Appends one title row per run of consecutive items with equal dayDiff, then that run's items
     * with groupPosition set. Runs merge only when adjacent, so callers sort first, as
     * collectReminders does when grouping is on.
     */
    public final void groupItems(List<ListItem> output, List<ListItem> upcomingItems) {
        if (null == output ||
                null == upcomingItems ||
                upcomingItems.size() <= 0) {
            return;
        }

        // consecutive items with the same day offset form one group
        final List<List<ListItem>> groups = new ArrayList<>();
        List<ListItem> currentList = null;
        // Long.MIN_VALUE as the start value makes the first item open a new run; the null check
        // below covers an item whose dayDiff is itself Long.MIN_VALUE.
        long lastDayDiff = Long.MIN_VALUE;
        for (ListItem i : upcomingItems) {
            if (lastDayDiff != ListItem.getDayDiff(i)) {
                if (null != currentList &&
                        currentList.size() > 0) {
                    groups.add(currentList);
                }
                currentList = new ArrayList<>();
                lastDayDiff = ListItem.getDayDiff(i);
            }
            if (null == currentList) {
                currentList = new ArrayList<>();
            }
            currentList.add(i);
        }
        if (null != currentList &&
                currentList.size() > 0) {
            groups.add(currentList);
        }

        for (List<ListItem> group : groups) {
            if (null == group ||
                    group.size() <= 0) {
                continue;
            }

            final ListItem firstItem = group.get(0);
            final ListItem groupItem = new ListItem();
            ListItem.setViewType(groupItem, TYPE_TITLE);
            // The title takes the first item's date, which bindTitle turns into the date text and
            // the relative day label.
            ListItem.setDate(groupItem, ListItem.getDate(firstItem));
            output.add(groupItem);

            // A lone item gets 2 so bindContent hides its divider; longer runs get -1, then 0s,
            // then 1, e.g. four items become -1, 0, 0, 1.
            if (group.size() == 1) {
                ListItem.setGroupPosition(firstItem, 2);
                output.add(firstItem);
                continue;
            }

            for (int j = 0; j < group.size(); ++j) {
                final ListItem item = group.get(j);
                if (j == 0) {
                    // first group item
                    ListItem.setGroupPosition(item, -1);
                } else if (j == group.size() - 1) {
                    // last group item
                    ListItem.setGroupPosition(item, 1);
                } else {
                    // other group item
                    ListItem.setGroupPosition(item, 0);
                }
                output.add(item);
            }
        }
    }

    /**
     * setReminders calls this last, so the history row follows every group.
     */
    public final void addFooter(List<ListItem> output) {
        if (null == output) {
            return;
        }
        final ListItem item = new ListItem();
        ListItem.setViewType(item, TYPE_HISTORY);
        output.add(item);
    }

    /**
     * Appends without clearing, so setReminders clears first. Each reminder is tested twice: its
     * event time goes to upcomingItems when daysBetween from now is 0 or more, and its remind time
     * goes to pastItems when that offset is negative, so one reminder can yield zero, one or two
     * rows.
     */
    public final void collectReminders(List<Reminder> reminders) {
        if (null == reminders ||
                reminders.size() <= 0) {
            return;
        }

        // One instant is used for every reminder, so all day offsets are measured from the same
        // moment.
        final Calendar calendar = Calendar.getInstance();
        for (Reminder reminder : reminders) {
            long eventTime = reminder.getEventTime();
            long days = CalendarUtils.daysBetween(calendar.getTimeInMillis(), eventTime);
            if (days >= 0) {
                final ListItem item = new ListItem();
                ListItem.setViewType(item, TYPE_CONTENT);
                ListItem.setDate(item, eventTime);
                ListItem.setDayDiff(item, days);
                item.reminder = reminder;

                upcomingItems.add(item);
            }

            long remindTime = reminder.getRemindTime();
            days = CalendarUtils.daysBetween(calendar.getTimeInMillis(), remindTime);
            if (days < 0) {
                final ListItem item = new ListItem();
                ListItem.setViewType(item, TYPE_CONTENT);
                ListItem.setDate(item, remindTime);
                ListItem.setDayDiff(item, days);
                item.reminder = reminder;

                pastItems.add(item);
            }
        }
        // Upcoming rows end earliest first; past rows are sorted then reversed so the most recent
        // comes first.
        if (groupUpcoming) {
            Collections.sort(upcomingItems);
        }
        if (groupPast) {
            Collections.sort(pastItems);
            Collections.reverse(pastItems);
        }
    }

    private void openHistory(View view) {
        ReminderHistoryActivity.start(context);
        Analytics.logEvent("remindlist_history_click");
    }

    /**
     * The message string is read through AppContextHolder rather than the adapter's context.
     */
    private void confirmDelete(Reminder reminder, View v) {
        final DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setMessage(AppContextHolder
                        .getContext().getString(R.string.reminder_delete_desc)
                )
                .setMessageGravity(Gravity.CENTER)
                .setOnConfirmListener(dialog -> deleteReminder(reminder, dialog))
                .show();
    }

    private void deleteReminder(Reminder reminder, DialogBuilder dialog) {
        // Only a successful delete shows a toast; items is not changed here, so the row stays
        // until setReminders runs again.
        final boolean success = EventDao.deleteEvent(context, reminder.getId());
        if (success) {
            ToastUtils.show(R.string.reminder_deleted);
        }
    }

    /**
     * Static, so it uses the button's own context for the store call rather than adapter state.
     */
    public static void onSwitchChanged(Reminder reminder, CompoundButton buttonView, boolean isChecked) {
        if (null == buttonView) {
            return;
        }
        // The in-memory method changes only when the store reports success, so a failed write
        // leaves reminder.getMethod() at its old value.
        if (EventDao.setMethod(buttonView.getContext(), reminder.getId(), isChecked)) {
            reminder.setMethod(isChecked ? 0 : -1);
        }
    }

    /**
     * Upcoming groups come first, then past groups, then the history footer only when
     * showPastHeader is set and at least one past row exists. It does not call
     * notifyDataSetChanged, so the caller must refresh the list afterwards.
     */
    public void setReminders(List<Reminder> reminders) {
        items.clear();
        upcomingItems.clear();
        pastItems.clear();
        collectReminders(reminders);
        if (groupUpcoming) {
            groupItems(items, upcomingItems);
        }
        if (groupPast) {
            groupItems(items, pastItems);
        }
        if (showPastHeader && pastItems.size() > 0) {
            addFooter(items);
        }
    }

    public void setGroupUpcoming(boolean b) {
        groupUpcoming = b;
    }

    public void setShowPastHeader(boolean show) {
        showPastHeader = show;
    }

    public void setGroupPast(boolean b) {
        groupPast = b;
    }

    public void setShowSwitch(boolean show) {
        showSwitch = show;
    }

    /**
     * One row of any type: content rows set reminder, date and dayDiff, title rows set only
     * viewType and date, and the footer only viewType.
     */
    public static class ListItem implements Comparable<ListItem> {
        public Reminder reminder;
        public int groupPosition; // position within its day group: -1 first, 0 middle, 1 last, 2 single
        /**
         * Epoch milliseconds: the event time for upcoming rows, the remind time for past rows, or
         * the first item's date for a title row.
         */
        public long date;
        public int viewType; // view type
        /**
         * Offset from daysBetween at collection time, 0 or more for upcoming rows and negative for
         * past ones; groupItems compares it to form runs.
         */
        public long dayDiff;

        public static int getViewType(ListItem info) {
            return info.viewType;
        }

        /**
         * Each static setter returns the value it just assigned.
         */
        public static int setViewType(ListItem info, int t) {
            return info.viewType = t;
        }

        public static int getGroupPosition(ListItem info) {
            return info.groupPosition;
        }

        public static int setGroupPosition(ListItem info, int position) {
            return info.groupPosition = position;
        }

        public static long getDate(ListItem info) {
            return info.date;
        }

        public static long setDate(ListItem info, long date) {
            return info.date = date;
        }

        public static long getDayDiff(ListItem info) {
            return info.dayDiff;
        }

        public static long setDayDiff(ListItem info, long d) {
            return info.dayDiff = d;
        }

        @Override
        public int compareTo(@NonNull ListItem o) {
            // Orders by date only, ascending; Collections.sort is stable, so rows with equal dates
            // keep their input order.
            return Long.compare(date, o.date);
        }
    }
}
