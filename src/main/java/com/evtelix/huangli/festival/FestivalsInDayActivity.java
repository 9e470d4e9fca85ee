/*
 * Shows every festival and the solar term that fall on one date, as detail cards in a list with a
 * pinned header and a section side bar. The date comes from year, month and day extras.
 * loadFestivals builds three index-aligned lists inside the callback passed to d.a.a_2.a: the flat
 * list of cards, one FestivalDayItem per festival shown, and how many cards each item owns.
 * setupViews runs from the observer's onFinish, but only while the activity is alive. It hands
 * those lists to FestivalDetailAdapter in multiple mode and turns the item names into the side
 * bar's sections.
 */
package com.evtelix.huangli.festival;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.adapter.FestivalDetailAdapter;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.database.entity.FestivalDetailEntity;
import com.evtelix.huangli.database.entity.FestivalEntity;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.lunar.SolarTermUtil;
import com.evtelix.huangli.model.FestivalDayItem;
import com.evtelix.huangli.utils.LunarConverter;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.PinnedHeaderListView;
import com.evtelix.huangli.view.QuickPositionSideBar;
import com.evtelix.huangli.view.SimpleTitleBar;

import common.base.utils.rx.SimpleObserver;

import d.a.b_2;
import d.a.d_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;
import app.util.ActivityUtils;
import app.ui.DateUtils2;

public class FestivalsInDayActivity extends BaseActivity {
    /**
     * The displayed date. loadFestivals sets it, and it is shared by reference with every
     * FestivalDayItem built in addFestival.
     */
    private Calendar calendar;
    private PinnedHeaderListView listView;
    private FestivalDetailAdapter adapter;
    private String title;
    /**
     * cards, dayItems and festivalCounts grow together in addFestival. Entry i of festivalCounts
     * is the number of cards that belong to dayItems entry i, for example counts [2, 3] cover
     * cards 0-1 and 2-4.
     */
    private List<FestivalDetailEntity.DisplayCard> cards = new ArrayList<>();
    private List<FestivalDayItem> dayItems = new ArrayList<>();
    private List<Integer> festivalCounts = new ArrayList<>();

    /**
     * Combines the date from calendar with the hour and minute of the named festival that
     * LunarConverter reports for the year. For example, calendar 20 March with eventTime 11:06
     * gives "3月20日 11:06". When no time is found, calendar's own time of day, set when it was
     * created, is kept. A negative year or an empty name gives "".
     */
    private String formatFestivalTime(int year, String name) {
        if (year < 0 || TextUtils.isEmpty(name)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
        LunarConverter convert = new LunarConverter();
        Calendar eventTime = convert.getFestivalTime(year, name);
        // Works on a clone so that setting the hour and minute does not change the shared
        // calendar.
        Calendar now = (Calendar) calendar.clone();
        if (eventTime != null) {
            now.set(Calendar.HOUR_OF_DAY, eventTime.get(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, eventTime.get(Calendar.MINUTE));
        }
        return format.format(now.getTime());
    }

    /**
     * Passes the month zero-based, as Calendar returns it, which loadFestivals hands straight back
     * to Calendar.set. A null calendar starts nothing.
     */
    public static void start(Context context, Calendar calendar) {
        if (calendar == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", calendar.get(Calendar.MONTH));
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));

        DateUtils2.startActivity(context, FestivalsInDayActivity.class, params);
    }

    /**
     * Appends to all three lists only when FestivalDetails has a card list for the id. Otherwise
     * the item built here is discarded, which keeps the lists aligned. A negative id or a null
     * list is ignored in the same way.
     */
    private void addFestival(List<FestivalDetailEntity.DisplayCard> cards, String name, int festivalId, int mode, List<FestivalDayItem> dayItems, List<Integer> festivalCounts) {
        if (dayItems == null || festivalCounts == null || cards == null
                || festivalId < 0) {
            return;
        }
        FestivalDetailEntity details = FestivalDetails.getDetail(festivalId);
        FestivalDayItem item = new FestivalDayItem();
        item.setFestivalId(festivalId);
        item.setType(mode);
        item.setCalendar(calendar);
        item.setName(name);
        if (details == null || details.getDisplayCardList() == null) {
            return;
        }
        // The detail's name replaces the name passed in, so the title and side bar show the stored
        // name.
        item.setName(details.getName());
        // Festivals with an exact time show the computed date and time. All others show the
        // detail's own display date.
        item.setShowDate(CalendarUtil.hasExactTime(festivalId) ?
                formatFestivalTime(calendar.get(Calendar.YEAR), details.getName()) :
                details.getShowDate());

        cards.addAll(details.getDisplayCardList());
        dayItems.add(item);
        festivalCounts.add(details.getDisplayCardList().size());
    }

    private void loadFestivals() {
        // Defaults to today, and is moved to the requested date only when all three extras are
        // present, with -1 meaning missing.
        Calendar cal = Calendar.getInstance();
        calendar = cal;
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1) {
                cal.set(year, month, day);
            }
        }
        // Emptied first so a repeated load does not append duplicates.
        cards.clear();
        dayItems.clear();
        festivalCounts.clear();
        d.a.a_2.a(new d_2() {
            @Override
            public void a(b_2 emitter) {
                // An empty result means the date has no solar term.
                String solarTerm = SolarTermUtil.getSolarTerm(calendar);
                int festivalCount = 0;
                boolean hasSolarTerm = !TextUtils.isEmpty(solarTerm);
                boolean solarTermPending = hasSolarTerm;
                List<FestivalEntity> data = FestivalLoader.getFestivals(calendar);

                if (data != null && data.size() > 0) {
                    for (FestivalEntity festival : data) {
                        if (festival == null) {
                            continue;
                        }
                        // the solar term goes before the first festival with a priority below 40
                        if (solarTermPending && festival.getPriority() < 40) {
                            // Cleared so the solar term is inserted at most once, ahead of the
                            // first such festival. With priorities 50, 45 and 30 it lands between
                            // 45 and 30.
                            solarTermPending = false;
                            // Mode 3 is the type given to solar-term items in both insertion
                            // places.
                            int mode = 3;
                            addFestival(cards, solarTerm, SolarTermUtil.getFestivalId(solarTerm), mode, dayItems, festivalCounts);
                        }
                        addFestival(cards, festival.getName(), festival.getFestivalId(), festival.getType(), dayItems, festivalCounts);
                    }
                    // Only a flag that festival data exists, even if every entry was null or had
                    // no details.
                    festivalCount = 1;
                }
                // With no data, or no festival below priority 40, the solar term goes last.
                if (solarTermPending) {
                    addFestival(cards, solarTerm, SolarTermUtil.getFestivalId(solarTerm), 3, dayItems, festivalCounts);
                }
                // Festival data plus a solar term uses the "all" string, and festival data alone
                // uses the festival string. Every other case, including a day with nothing, uses
                // the solar-term string. Month is shown one-based, for example MONTH 2 becomes 3.
                title = (festivalCount == 0 || !hasSolarTerm)
                        ? (festivalCount != 0 ?
                        getString(R.string.festivals_format_in_day_festival, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
                        : getString(R.string.festivals_format_in_day_solarterm, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))
                        : getString(R.string.festivals_format_in_day_all, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                emitter.a();
            }
        })
                .b(d.a.y.a_2.b())
                .a(d.a.s.b.a_2.a())
                .a(new SimpleObserver() {
                    @Override
                    public void onFinish() {
                        // Skips view setup if the activity was finished or destroyed while
                        // loading.
                        if (ActivityUtils.isAlive(FestivalsInDayActivity.this)) {
                            setupViews();
                        }
                    }
                });
    }


    protected void setupViews() {
        TextView topExtra = findViewById(R.id.festivals_in_day_top_extra);
        String topExtraString = String.format(Locale.getDefault(), "共%d个节日", dayItems.size());
        if (!TextUtils.isEmpty(topExtraString)) {
            topExtra.setText(Html.fromHtml(topExtraString));
        }
        // The count line is only visible when more than one festival is listed.
        topExtra.setVisibility(dayItems.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setTitleText(title);
        titleBar.setOnBackClickListener(new ClickListenerWrapper(view -> finish()));
        adapter = new FestivalDetailAdapter(this, cards, dayItems, festivalCounts);
        adapter.setMultipleMode(true);

        listView = findViewById(R.id.festivals_in_day_list_view);

        // A footer is added when there are several festivals and the last one has at most one
        // card.
        if (dayItems.size() > 1 && festivalCounts.get(festivalCounts.size() - 1) <= 1) {
            View footer = getLayoutInflater().inflate(R.layout.view_festival_detail_card_footer, listView, false);
            listView.addFooterView(footer);
        }
        listView.setAdapter(adapter);
        // The adapter also serves as the list's scroll listener.
        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.view_festival_detail_card_header, listView, false));
        QuickPositionSideBar quickPositionSideBar = findViewById(R.id.festivals_in_day_side_bar);
        // One section per day item, in list order, so a section index equals a dayItems index. A
        // null item gets an empty label.
        String[] sections = new String[dayItems.size()];
        for (int i = 0; i < dayItems.size(); i++) {
            sections[i] = (dayItems.get(i) == null ? "" : dayItems.get(i).getName());
        }
        quickPositionSideBar.setSections(sections);
        adapter.setSideBar(quickPositionSideBar);
        EmptyView emptyView = findViewById(R.id.festivals_in_day_empty_layout);
        emptyView.setText(getString(R.string.festival_no_data));

        quickPositionSideBar.setListener(new QuickPositionSideBar.OnSectionChangeListener() {
            @Override
            public void onSectionSelected(int section) {
                if (adapter == null) {
                    return;
                }
                // Maps the section to its list position and only scrolls when that position lies
                // inside the adapter, placing the row 5 pixels above the top.
                int pos = adapter.getSectionPosition(section);
                if (listView != null && pos >= 0 && pos < adapter.getCount()) {
                    adapter.setCurrentSection(section);
                    listView.setSelectionFromTop(pos, -5);
                }
            }

            @Override
            public void onSectionReselected(int index) {
            }
        });
        // No cards shows the empty view. The side bar only appears when there are at least two
        // festivals to jump between.
        if (cards != null && cards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (dayItems.size() <= 1) {
                quickPositionSideBar.setVisibility(View.INVISIBLE);
            } else {
                quickPositionSideBar.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            quickPositionSideBar.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadFestivals, since setupViews looks up its views by id.
        setContentView(R.layout.activity_festivals_in_day);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        loadFestivals();
    }
}
