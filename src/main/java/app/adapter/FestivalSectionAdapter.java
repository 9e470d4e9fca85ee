/*
 * Shows festival cards grouped into sections, each headed by a festival entry, in a list with a
 * pinned header. A SectionIndexerImpl built from the section entries and their card counts maps
 * row positions to sections. getView uses it to show an inline header on the first card of each
 * section, and configureHeader uses it to fill the pinned header and move the side bar. A tap on
 * either header opens the all-year view for that entry's type and logs an analytics event. The
 * atLastSection flag is set by updateScrollState and cleared on every scroll state change; while
 * set, it forces the pinned header to the last section.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.ListUtilsKt;

import analytics.Analytics;

import com.ralrazo.database.entity.FestivalDetailEntity.DisplayCard;
import com.ralrazo.festival.view.PinnedHeaderListView;
import com.ralrazo.festival.view.PinnedHeaderListView.HeaderAdapter;
import com.evtelix.huangli.view.QuickPosSideBar;
import com.evtelix.calendar.R;

import model.FestivalCardBuilder;

import data.lunar.FestivalManager;

import java.lang.ref.WeakReference;
import java.util.List;

import ui.widget.FestivalCardView;

public class FestivalSectionAdapter extends BaseAdapter implements HeaderAdapter, OnScrollListener {

    /**
     * Held by reference, not copied, so changes to the caller's list show up here; rows past the
     * summed counts get section -1 and never show a header.
     */
    public final List<DisplayCard> cards;
    public final Context context;
    public final SectionIndexerImpl<FestivalCardBuilder> sectionIndexer;
    /**
     * Created on the first configureHeader call and shared by every header touch, so it points at
     * the section configured last.
     */
    public HeaderTouchListener touchListener;
    public QuickPosSideBar sideBar;
    /**
     * While true, configureHeader shows the last section whatever position it is given.
     */
    public boolean atLastSection = false;

    public FestivalSectionAdapter(
            Context context,
            List<DisplayCard> displayCards,
            List<FestivalCardBuilder> sections,
            List<Integer> counts
    ) {
        // Only sections and counts are checked here; a null element in counts would fail when
        // unboxed below.
        if (sections == null || counts == null) {
            throw new IllegalArgumentException("sections or counts should not be null");
        }
        this.context = context;
        this.cards = displayCards;

        // SectionIndexerImpl needs arrays of equal length, so a size mismatch between sections and
        // counts throws IllegalArgumentException from there.
        FestivalCardBuilder[] sectionArray = sections.toArray(new FestivalCardBuilder[0]);
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < counts.size(); i++) {
            countArray[i] = counts.get(i);
        }
        this.sectionIndexer = new SectionIndexerImpl<>(sectionArray, countArray);
    }

    public static final class FestivalViewHolder {
        public TextView nameView;
        public TextView lunarView;
        public TextView extraView;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void configureHeader(View view, int position, int alpha) {
        if (view == null) {
            return;
        }

        // The holder is cached in the view's tag, so the findViewById lookups run only on the
        // first call for a given header view.
        FestivalViewHolder holder = (FestivalViewHolder) view.getTag();
        if (holder == null) {
            holder = new FestivalViewHolder();
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.lunarView = view.findViewById(R.id.tv_lunar_date);
            holder.extraView = view.findViewById(R.id.tv_extra);
            view.setTag(holder);
        }

        int section;
        if (atLastSection) {
            section = sectionIndexer.getSectionCount() - 1;
        } else {
            section = sectionIndexer.getSectionForPosition(position);
        }

        if (sideBar != null) {
            sideBar.setCurrentPosition(section);
        }

        // getSection returns null for -1 or any out-of-range index, and the header is then hidden
        // rather than left showing old text.
        FestivalCardBuilder festival = sectionIndexer.getSection(section);
        if (festival == null) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        holder.nameView.setText(festival.getName());

        String description = festival.getDescription();
        // The date text is used only when the description is null or empty.
        holder.lunarView.setText(TextUtils.isEmpty(description) ? festival.getDateText() : description);

        holder.extraView.setVisibility(View.VISIBLE);
        int type = festival.getType();
        holder.extraView.setText(getFestivalTypeText(type));
        // One listener serves every header, so its selected section is replaced on each call
        // before it is attached.
        if (touchListener == null) {
            touchListener = new HeaderTouchListener(this);
        }
        HeaderTouchListener.setSection(touchListener, festival);
        holder.extraView.setOnTouchListener(touchListener);
    }

    /**
     * Returns 0 for a negative position, 2 when the position is the last row of its section, and 1
     * otherwise. With counts {3, 2} the offsets are {0, 3}. Position 2 is in section 0 and the
     * next section starts at 3, so 2 is returned. Position 4 is in the last section, and the
     * section after it gives -1, so 1 is returned.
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

    /**
     * Any type other than 2 or 3, including 0 and 1, gets the default label.
     */
    public final String getFestivalTypeText(int type) {
        String text;
        switch (type) {
            case 2:
                text = "查看全年佛历";
                break;

            case 3:
                text = "查看全年节气";
                break;

            case 0:
            case 1:
            default:
                text = "查看全年节日";
                break;
        }
        return text;
    }

    @Override
    public DisplayCard getItem(int i) {
        return ListUtilsKt.getOrNull(cards, i);
    }

    /**
     * Returns -1 for a section index outside the indexer.
     */
    public int getPositionForSection(int section) {
        return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(cards);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = new FestivalCardView(context);
        }
        final FestivalCardView item = (FestivalCardView) convertView;
        item.setContentData(cards.get(position));
        // Content is bound before the header state, and the header state is set on every call, so
        // a recycled view never keeps another row's header.
        bindHeaderState(item, position);
        return convertView;
    }

    /**
     * Shows the header only when position is the first row of its section; every other row, and
     * any section without an entry, has both header and top divider hidden. With offsets {0, 3},
     * positions 0 and 3 get headers and 1, 2 and 4 do not.
     */
    public final void bindHeaderState(FestivalCardView view, int position) {
        if (view == null) {
            return;
        }
        int section = sectionIndexer.getSectionForPosition(position);
        int sectionPos = sectionIndexer.getPositionForSection(section);

        if (sectionPos != position) {
            // 非section开头的卡片
            view.setHeaderVisible(false);
            view.setTopDividerVisible(false);
            return;
        }

        // section开头的卡片显示header
        FestivalCardBuilder festival = sectionIndexer.getSection(section);
        if (festival == null) {
            view.setHeaderVisible(false);
            view.setTopDividerVisible(false);
            return;
        }

        String title = festival.getName(); // 节日名
        String description = festival.getDescription(); // 日期描述
        int type = festival.getType();
        String extraText = getFestivalTypeText(type);
        view.setHeaderInfo(title, description, extraText);
        // The lambda captures the entry of the section being bound.
        view.setHeaderExtraClickListener(v -> onHeaderExtraClick(festival, v));
        view.setHeaderVisible(true);
        view.setTopDividerVisible(true);
    }

    private void onHeaderExtraClick(FestivalCardBuilder festival, View view) {
        onHeaderClicked(festival);
    }

    public static class HeaderTouchListener implements View.OnTouchListener {
        /**
         * Held weakly, so the listener does not keep the adapter reachable; once the adapter is
         * collected, taps are dropped.
         */
        public final WeakReference<FestivalSectionAdapter> owner;
        public FestivalCardBuilder selectedSection;
        public boolean pressed;

        public HeaderTouchListener(FestivalSectionAdapter adapter) {
            owner = new WeakReference<>(adapter);
        }

        public static void setSection(HeaderTouchListener listener, FestivalCardBuilder section) {
            listener.setSelectedSection(section);
        }

        public final void setSelectedSection(FestivalCardBuilder section) {
            this.selectedSection = section;
        }

        /**
         * Returns true for every event, including a null one, so the header consumes all touches.
         * A click needs ACTION_DOWN followed by ACTION_UP, and ACTION_CANCEL clears the pressed
         * flag so a cancelled gesture does not click.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event == null) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressed = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        // 点击
                        FestivalSectionAdapter adapter = owner.get();
                        if (adapter != null && selectedSection != null) {
                            performHeaderClick(adapter, selectedSection);
                        }
                    }
                    pressed = false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    pressed = false;
                    break;

                default:
                    break;
            }
            return true;
        }
    }

    public static void performHeaderClick(FestivalSectionAdapter adapter, FestivalCardBuilder festival) {
        adapter.onHeaderClicked(festival);
    }

    /**
     * Does nothing without an entry or a context. Every type opens the all-year view, but only
     * types 0 to 3 map to an analytics category; any other type leaves category null, and nothing
     * is logged.
     */
    public final void onHeaderClicked(FestivalCardBuilder festival) {
        if (festival == null || context == null) {
            return;
        }
        int type = festival.getType();
        FestivalManager.openFestivalGather(context, type);

        // 统计
        String category = null;
        switch (type) {
            case 2:
                category = "buddhist";
                break;

            case 3:
                category = "solarterm";
                break;

            case 0:
            case 1:
                category = "festival";
                break;

            default:
                break;
        }
        if (!TextUtils.isEmpty(category)) {
            Analytics.logEvent("festivaloneday_all_click", category);
        }
    }

    /**
     * Sets atLastSection only when the argument equals the index of the last section; with three
     * sections only 2 sets it, and any other value clears it.
     */
    public void updateScrollState(int scrollState) {
        if (sectionIndexer == null) {
            return;
        }
        atLastSection = (scrollState == (sectionIndexer.getSectionCount() - 1));
    }

    public void setSideBar(QuickPosSideBar sideBar) {
        this.sideBar = sideBar;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView is told about the new first visible row.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state ends the forced last-section header.
        atLastSection = false;
    }
}
