/*
 * Drives a sectioned list of statutory holidays: each row shows the holiday's name, length, rest
 * range, make-up work days, start date with weekday and lunar date, and a relative-day label.
 * Callers hand it rows plus section titles and start positions through setData, which swaps both
 * the list and the section index and refreshes the list. getView inflates or reuses a row, and
 * bindView fills it from one Holiday, using the section index to decide whether the row shows its
 * own section title. The same index feeds the pinned-header callbacks, and onScroll keeps a
 * PinnedHeaderListView's floating header in step with the first visible row.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrazo.festival.view.PinnedHeaderListView;
import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;
import app.navigation.ThemeUtils;
import app.util.ListUtilsKt;
import model.Holiday;
import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HolidayAdapter extends BaseAdapter implements PinnedHeaderListView.HeaderAdapter, AbsListView.OnScrollListener {
    public final Context context;
    /**
     * Not final: setData replaces the whole index together with holidays, so the positions it
     * holds always refer to the current list.
     */
    public SectionIndexerImpl<String> sectionIndex;
    public List<Holiday> holidays = new ArrayList<>();
    /**
     * One formatter is shared by every row; SimpleDateFormat is not thread-safe, so it should only
     * be used from one thread at a time.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    public HolidayAdapter(Context context) {
        this.context = context;
        // 初始为空的索引
        this.sectionIndex = new SectionIndexerImpl<>(new String[0], new int[0]);
    }

    /**
     * Stored as the row view's tag so that findViewById runs only once, when a row is inflated,
     * and not on every rebind.
     */
    public static class ViewHolder {
        public View headerView;
        public TextView titleView;
        public TextView dateView;
        public TextView weekView;
        public TextView nameView;
        public TextView durationView;
        public TextView lunarDateView;
        public TextView restDaysView;
        public TextView workDaysView;
        public TextView leftDaysView;
        public View dividerView;
    }

    @Override
    public int getHeaderState(int position) {
        // Negative positions return 0 without consulting the section index.
        if (position < 0) {
            return 0;
        }
        
        // 当前节序号
        int section = sectionIndex.getSectionForPosition(position);
        // 下一节第一个项目位置
        int nextSectionPosition = sectionIndex.getPositionForSection(section + 1);
        
        // 当前项是本节最后一项时，标题被下一节顶起
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            // Example: sections starting at rows 0 and 3; for position 2 the next section starts
            // at 3, so 2 == 3 - 1 and state 2 is returned, while positions 0 and 1 get 1.
            return 2;
        }
        
        return 1;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        if (header == null) {
            return;
        }
        
        // The alpha argument is not used; only the title of the section containing the position is
        // written into the header.
        int section = sectionIndex.getSectionForPosition(position);
        String title = sectionIndex.getSection(section);
        
        TextView titleView = (TextView) header.findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    @Override
    public Holiday getItem(int position) {
        // Out-of-range positions give null here, unlike getView, which indexes the list directly.
        return ListUtilsKt.getOrNull(holidays, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final CharSequence formatRange(Holiday h) {
        if (h == null) {
            return "";
        }

        // Any exception while formatting, for example from a missing rest start or end, makes the
        // result an empty string rather than a partial range.
        try {
            // 格式化为 MM月dd日
            return dateFormat.format(h.getRestStart().getTime()) +
                    "~" + dateFormat.format(h.getRestEnd().getTime());
        } catch (Exception ignored) {
            // 避免程序出错
        }
        return "";
    }

    /**
     * Lists the holiday's make-up work days as "MM月dd日(weekday)" joined by "、"; a null holiday or
     * an empty or null list gives "无".
     */
    public final String formatDates(Holiday h) {
        if (h == null) {
            return "无";
        }

        List<Calendar> days = h.getWorkDays();
        if (null == days || days.size() <= 0) {
            return "无";
        }

        StringBuilder sb = new StringBuilder();
        // The flag puts the separator only between entries that are actually written, so skipped
        // null days leave no stray "、".
        boolean first = true;
        for (Calendar day : days) {
            if (null == day) {
                continue;
            }

            if (!first) {
                sb.append("、");
            } else {
                first = false;
            }

            sb.append(dateFormat.format(day.getTime()))
                .append("(").append(CalendarUtils.formatWeek(day, Calendar.SHORT)).append(")");
        }

        return sb.toString();
    }

    @SuppressLint("SetTextI18n")
    public final void bindView(ViewHolder viewHolder, Holiday item, int position) {
        if (viewHolder == null || item == null) {
            return;
        }
        
        viewHolder.nameView.setText(item.getName());
        // Produces e.g. "(共7天)" for a seven-day holiday.
        viewHolder.durationView.setText("(共" + item.getDayCount() + "天)");
        viewHolder.restDaysView.setText(formatRange(item));
        viewHolder.workDaysView.setText(formatDates(item));
        
        Calendar startDay = item.getDate();
        if (startDay != null) {
            viewHolder.dateView.setText(dateFormat.format(startDay.getTime()));
            viewHolder.weekView.setText(CalendarUtils.getWeekName(startDay));
            viewHolder.lunarDateView.setText("农历" + LunarCalendar.formatLunarDate(LunarCalendar2.fromSolar(startDay)));
        } else {
            viewHolder.dateView.setText("");
            viewHolder.weekView.setText("");
            viewHolder.lunarDateView.setText("");
        }
        
        // The current time is read on every bind, so the relative label is recomputed whenever a
        // row is redrawn.
        Calendar now = Calendar.getInstance();
        // Being inside the holiday takes precedence over the day count, so an ongoing holiday
        // shows "假期中" even though its start is in the past.
        if (item.isOnHoliday(now)) {
            viewHolder.leftDaysView.setText("假期中");
        } else if (startDay != null) {
            // Example: a start three days ago gives leftDays = -3 and the label "3天前"; 0 gives
            // "今天"; 5 gives "5天后".
            long leftDays = CalendarUtils.daysBetween(now.getTimeInMillis(), startDay.getTimeInMillis());
            String leftDaysStr;
            if (leftDays < 0) {
                leftDaysStr = Math.abs(leftDays) + "天前";
            } else if (leftDays == 0) {
                leftDaysStr = "今天";
            } else {
                leftDaysStr = leftDays + "天后";
            }
            viewHolder.leftDaysView.setText(leftDaysStr);
        } else {
            viewHolder.leftDaysView.setText("");
        }

        // The divider is hidden only when this row is the last holiday. Inner section ends keep
        // it visible.
        try {
            int nextSection = sectionIndex.getSectionForPosition(position + 1);
            int nextSectionPosition = sectionIndex.getPositionForSection(nextSection);

            if (nextSectionPosition == position + 1 || position == holidays.size() - 1) {
                if (position == holidays.size() - 1) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }
        catch (Throwable throwable)
        {
        }

        // 显示区域标题
        if (sectionIndex.getPositionForSection(sectionIndex.getSectionForPosition(position)) == position) {
            // A row shows its inline title only when it is the first row of its section; with
            // sections starting at 0 and 3, rows 0 and 3 show it and all others hide it.
            viewHolder.headerView.setVisibility(View.VISIBLE);
            int section = sectionIndex.getSectionForPosition(position);
            String title = sectionIndex.getSection(section);
            viewHolder.titleView.setText(title != null ? title : "");

        } else {
            viewHolder.headerView.setVisibility(View.GONE);
        }

    }

    /**
     * Null sections or sectionIndices throw before anything changes; null or empty data returns
     * silently and keeps the previous rows and index.
     */
    public void setData(List<Holiday> data, List<String> sections, List<Integer> sectionIndices) {
        if (null == sections || null == sectionIndices)
        {
            throw new NullPointerException();
        }

        if (null == data || data.size() <= 0)
        {
            return;
        }

        this.holidays = data;

        // 更新 sectionIndex 至适配器中
        int [] indexArray = new int[sectionIndices.size()];
        // Each Integer is unboxed into the array, so a null element would throw
        // NullPointerException here, after holidays has already been replaced.
        for (int i = 0; i < sectionIndices.size(); i++) {
            indexArray[i] = sectionIndices.get(i);
        }

        this.sectionIndex = new SectionIndexerImpl<>(sections.toArray(new String[0]), indexArray);
        // Must follow replacing both fields so the list rebinds against the new rows and section
        // index together.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-tolerant size, giving 0 when there are no holidays.
        return ListUtilsKt.sizeOrZero(holidays);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        
        // A null convertView means a fresh row is inflated and its holder built; otherwise the
        // holder saved in the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_statutory_holiday, null);
            
            viewHolder.headerView = view.findViewById(R.id.ll_header);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.weekView = (TextView) view.findViewById(R.id.tv_week);
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.durationView = (TextView) view.findViewById(R.id.tv_duration);
            viewHolder.lunarDateView = (TextView) view.findViewById(R.id.tv_lunar_date);
            viewHolder.restDaysView = (TextView) view.findViewById(R.id.tv_rest_days);
            viewHolder.workDaysView = (TextView) view.findViewById(R.id.tv_work_days);
            viewHolder.leftDaysView = (TextView) view.findViewById(R.id.tv_left_days);
            viewHolder.dividerView = view.findViewById(R.id.view_divider);
            ImageView arrowRightIv = (ImageView) view.findViewById(R.id.iv_arrow_right);
            // The arrow drawable is set only at inflation, because reused rows keep it.
            arrowRightIv.setImageDrawable(ThemeUtils.fortuneArrowSelector());
            
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // holidays.get is called directly, so position must be below getCount().
        bindView(viewHolder, holidays.get(position), position);
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView receives the first visible position; other list types are
        // ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do
    }
}
