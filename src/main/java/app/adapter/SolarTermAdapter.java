/*
 * Shows a fixed, sectioned list of solar terms, each row with an icon, name, solar and lunar date,
 * and a countdown label. The rows and the section titles with their start positions are supplied
 * once in the constructor and never replaced, so the section index always matches the same list.
 * getView inflates or reuses a row and hands it to bindView, which fills the text, loads the
 * term's icon through the holiday cache, hides the divider on the last row, and shows a section
 * title on each section's first row. The pinned-header callbacks read the same index, and onScroll
 * forwards the first visible row to a PinnedHeaderListView.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrazo.festival.view.PinnedHeaderListView;
import com.ralrazo.http.entity.tab.CalendarTabEntity;
import com.evtelix.huangli.view.MaskImageView;
import com.evtelix.calendar.R;

import app.navigation.ThemeUtils;
import app.util.ListUtilsKt;
import app.util2.ImageLoader;
import calendar.CalendarDay;
import data.lunar.HolidayCache;
import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SolarTermAdapter extends BaseAdapter implements PinnedHeaderListView.HeaderAdapter, AbsListView.OnScrollListener {
    public final Context context;
    /**
     * Kept as passed in; getCount and getView read it directly.
     */
    public final List<CalendarDay> items;
    /**
     * Built from the constructor's title array and matching start positions; being final, it
     * cannot be rebuilt, unlike in an adapter that reloads its data.
     */
    public final SectionIndexerImpl<String> sectionIndex;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    public SolarTermAdapter(Context context, List<CalendarDay> items, String[] sectionIndex, int[] sectionIndices) {
        this.context = context;
        this.items = items;
        this.sectionIndex = new SectionIndexerImpl<>(sectionIndex, sectionIndices);
    }

    /**
     * Attached to each row as its tag so that views are looked up only once per inflated row.
     */
    public static class ViewHolder {
        public View headerView;
        public TextView titleView;
        public MaskImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public TextView leftDaysView;
        public View dividerView;
    }

    // HeaderAdapter 实现
    @Override
    public int getHeaderState(int position) {
        // Negative positions return 0 before the index is queried.
        if (position < 0) {
            return 0;
        }
        
        // 当前节序号
        int section = sectionIndex.getSectionForPosition(position);
        // 下一节第一个项目位置
        int nextSectionPosition = sectionIndex.getPositionForSection(section + 1);
        
        // 当前项是本节最后一项时，标题被下一节顶起
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            // Example: sections starting at rows 0 and 4; position 3 is directly before 4, so it
            // gets 2, while positions 0 to 2 get 1.
            return 2;
        }
        
        return 1;
    }

    @Override
    public void configureHeader(View header, int position, int alpha) {
        if (header == null) {
            return;
        }
        
        // The alpha argument is ignored; only the title text of the current section is set.
        int section = sectionIndex.getSectionForPosition(position);
        String title = sectionIndex.getSection(section);
        
        TextView titleView = (TextView) header.findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    @Override
    public CalendarDay getItem(int position) {
        // Returns null for a position outside the list instead of throwing.
        return ListUtilsKt.getOrNull(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = convertView;
        
        // On reuse, view already equals convertView from its declaration, so only the holder is
        // taken from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_solar_term, null);
            
            viewHolder.headerView = view.findViewById(R.id.ll_header);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.iconView = (MaskImageView) view.findViewById(R.id.iv_icon);
            // The colour mask is configured once at inflation and carried by reused rows.
            viewHolder.iconView.setColorMaskEnable(true);
            viewHolder.iconView.setColorStateList(MaskImageView.createColorStateList());
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.leftDaysView = (TextView) view.findViewById(R.id.tv_left_days);
            viewHolder.dividerView = view.findViewById(R.id.view_divider);
            ImageView arrowRightIv = (ImageView) view.findViewById(R.id.iv_arrow_right);
            arrowRightIv.setImageDrawable(ThemeUtils.fortuneArrowSelector());
            
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Uses items.get directly, so position must lie within getCount().
        bindView(viewHolder, items.get(position), position);
        return view;
    }

    @SuppressLint("SetTextI18n")
    public final void bindView(ViewHolder viewHolder, CalendarDay item, int position) {
        if (viewHolder == null || item == null) {
            return;
        }
        
        viewHolder.nameView.setText(item.getName());
        
        Calendar date = item.getDate();
        if (date != null) {
            // The lunar part gets two leading spaces and "农历" only when it is non-empty, so a row
            // without a lunar date shows just "MM月dd日".
            String lunarDate = LunarCalendar.formatLunarDate(LunarCalendar2.fromSolar(date));
            if (!TextUtils.isEmpty(lunarDate)) {
                lunarDate = "  农历" + lunarDate;
            }
            viewHolder.dateView.setText(dateFormat.format(date.getTime()) + lunarDate);
        } else {
            viewHolder.dateView.setText("");
        }
        
        // Negative counts, for a term already passed, leave the label blank; 0 shows "今天", 1 shows
        // "明天", and e.g. 12 shows "12天后".
        long leftDays = item.getDaysLeft();
        if (leftDays < 0) {
            viewHolder.leftDaysView.setText("");
        } else if (leftDays == 0) {
            viewHolder.leftDaysView.setText("今天");
        } else if (leftDays == 1) {
            viewHolder.leftDaysView.setText("明天");
        } else {
            viewHolder.leftDaysView.setText(leftDays + "天后");
        }
        
        // The icon comes from the holiday cache, keyed by the item's image key; without an entry
        // the drawable is cleared so a reused row does not keep the previous term's icon.
        CalendarTabEntity.FestivalImage f = HolidayCache.INSTANCE.getFestivalImage(item.getImageKey());
        if (null != f) {
            ImageLoader.INSTANCE.loadPlaceholder(viewHolder.iconView.getContext(), f.getIconUrl(),
                    viewHolder.iconView, R.drawable.ic_circle_placeholder);
        } else {
            viewHolder.iconView.setImageDrawable(null);
        }

        // The divider is hidden only when this row is the last in the list. The last row of an
        // inner section still shows it.
        try {
            int nextSection = sectionIndex.getSectionForPosition(position + 1);
            int nextSectionPosition = sectionIndex.getPositionForSection(nextSection);

            if (nextSectionPosition == position + 1 || position == items.size() - 1) {
                if (position == items.size() - 1) {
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
            // Only the first row of a section shows its inline title; with sections starting at 0
            // and 4, rows 0 and 4 show it.
            viewHolder.headerView.setVisibility(View.VISIBLE);
            int section = sectionIndex.getSectionForPosition(position);
            String title = sectionIndex.getSection(section);
            viewHolder.titleView.setText(title != null ? title : "");

        } else {
            viewHolder.headerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Other AbsListView types get no header update.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null.
        return ListUtilsKt.sizeOrZero(items);
    }
}
