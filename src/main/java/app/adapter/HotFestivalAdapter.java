/*
 * Lists upcoming calendar days grouped under named sections, for a list with a pinned header. The
 * adapter's own copy of the days holds the rows, and a SectionIndexerImpl built from section names
 * and per-section counts maps each row to its section. getView inflates and caches row views.
 * bindItem fills the name, Gregorian and lunar dates, weekday and days-left text, shows an inline
 * section title on each section's first row and hides the divider on the last row. updateData
 * swaps both the data and the indexer, then notifies the list.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.navigation.CalendarUtils;
import app.navigation.ThemeUtils;
import app.util.ListUtilsKt;

import com.ralrazo.festival.view.PinnedHeaderListView;
import com.ralrazo.festival.view.PinnedHeaderListView.HeaderAdapter;
import com.evtelix.calendar.R;

import calendar.CalendarDay;

import lunar.LunarCalendar;
import lunar.LunarConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HotFestivalAdapter extends BaseAdapter implements HeaderAdapter, OnScrollListener {
    public final Context context;
    public final List<CalendarDay> items = new ArrayList<>();
    /**
     * Formats month and day only, using the default locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    /**
     * Not final because updateData replaces it.
     */
    public SectionIndexerImpl<String> sectionIndexer;

    public HotFestivalAdapter(
            Context context,
            List<CalendarDay> items,
            String[] sectionNames,
            int[] sectionItemCounts
    ) {
        this.context = context;
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        // Null or unequal-length section arrays throw from SectionIndexerImpl.
        this.sectionIndexer = new SectionIndexerImpl<>(sectionNames, sectionItemCounts);
    }

    @Override
    public void configureHeader(View view, int position, int alpha) {
        if (view == null) {
            return;
        }
        // A position past the summed counts gives section -1 and a null title.
        int section = sectionIndexer.getSectionForPosition(position);
        String title = sectionIndexer.getSection(section);

        final TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    /**
     * Returns 0 for negative positions, 2 on the last row of a section, and 1 otherwise, so a
     * section's final row is the only one that gets 2.
     */
    @Override
    public int getHeaderState(int position) {
        if (position < 0) {
            return 0;
        }

        int section = sectionIndexer.getSectionForPosition(position);
        int sectionPos = sectionIndexer.getPositionForSection(section + 1);
        if (sectionPos != -1 && position == sectionPos - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public CalendarDay getItem(int i) {
        return ListUtilsKt.getOrNull(items, i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final View view;
        final HotFestivalViewHolder holder;
        // A new row is inflated and its views looked up once, and the arrow drawable is set only
        // then; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            holder = new HotFestivalViewHolder();
            view = View.inflate(context, R.layout.item_hot_festival, null);
            holder.headerView = view.findViewById(R.id.ll_header);
            holder.titleView = view.findViewById(R.id.tv_title);
            holder.dateView = view.findViewById(R.id.tv_date);
            holder.weekView = view.findViewById(R.id.tv_week);
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.lunarView = view.findViewById(R.id.tv_lunar_date);
            holder.daysLeftView = view.findViewById(R.id.tv_left_days);
            holder.dividerView = view.findViewById(R.id.view_divider);

            ImageView arrowView = view.findViewById(R.id.iv_arrow_right);
            arrowView.setImageDrawable(ThemeUtils.fortuneArrowSelector());

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HotFestivalViewHolder) view.getTag();
        }

        // items.get needs a position inside the list.
        bindItem(holder, items.get(position), position);
        return view;
    }

    public static class HotFestivalViewHolder {
        // 节日
        public TextView nameView;

        // 日期
        public TextView dateView;

        // 周几
        public TextView weekView;

        // 阴历
        public TextView lunarView;

        // 剩余天数
        public TextView daysLeftView;

        // 分割线
        public View dividerView;

        // Section
        public View headerView;
        public TextView titleView;
    }

    @SuppressLint("SetTextI18n")
    public final void bindItem(HotFestivalViewHolder holder, CalendarDay item, int position) {
        // A null holder or day leaves the row as it was, including any recycled contents.
        if (holder == null || item == null) {
            return;
        }
        holder.nameView.setText(item.getName());

        Calendar calendar = item.getCalendar();
        // Without a calendar the three date fields are blanked, so a recycled row shows none of
        // its previous values.
        if (calendar != null) {
            holder.dateView.setText(dateFormat.format(calendar.getTime()));
            holder.weekView.setText(CalendarUtils.getWeekText(calendar));
            holder.lunarView.setText("农历" + LunarCalendar.formatLunarDate(LunarConverter.fromCalendar(calendar)));
        } else {
            holder.dateView.setText("");
            holder.weekView.setText("");
            holder.lunarView.setText("");
        }

        // 距离现在的天数
        long betweenDays = item.getDaysLeft();
        // Negative counts show nothing, 0 and 1 get fixed words, and larger counts show the number
        // followed by a suffix.
        if (betweenDays < 0) {
            holder.daysLeftView.setText("");
        } else if (betweenDays == 0) {
            holder.daysLeftView.setText("今天");
        } else if (betweenDays == 1) {
            holder.daysLeftView.setText("明天");
        } else {
            holder.daysLeftView.setText(betweenDays + "天后");
        }

        // Looks one row ahead: the divider is hidden only on the last row, and only when the next
        // position starts a section or lies past every section. With counts {2, 3} and five days,
        // position 4 looks at 5, which is past the total, so section is -1 and the divider goes.
        // Position 1 looks at 2, a section start, but is not the last row, so it keeps its
        // divider. Any exception is swallowed and leaves the divider as it was.
        try {
            int section = sectionIndexer.getSectionForPosition(position + 1);
            int sectionPos = sectionIndexer.getPositionForSection(section);
            if ((sectionPos == position + 1 || section == -1) && position == items.size() - 1) {
                // 最后一个section
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        } catch (Throwable ignored) {
        }

        int section = sectionIndexer.getSectionForPosition(position);
        int sectionPos = sectionIndexer.getPositionForSection(section);

        // Only a section's first row shows the inline title; a null title is shown as empty text.
        if (sectionPos == position) {
            holder.headerView.setVisibility(View.VISIBLE);
            String title = sectionIndexer.getSection(section);
            holder.titleView.setText(title == null ? "" : title);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
    }

    public void updateData(List<CalendarDay> items, String[] sectionNames, int[] sectionItemCounts) {
        // A null list keeps the current days, but the indexer is replaced regardless, so the new
        // counts may no longer match the rows.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.sectionIndexer = new SectionIndexerImpl<>(sectionNames, sectionItemCounts);
        notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
