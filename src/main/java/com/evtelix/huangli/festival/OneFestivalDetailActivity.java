/*
 * Shows the detail cards of a single festival, chosen by the id, name and date passed as extras.
 * loadFestival reads those extras into fields. Inside the callback passed to d.a.a_2.a,
 * addFestival fills the cards list and two one-element arrays, and a single-mode
 * FestivalDetailAdapter is built from them. setupViews runs from the observer's onFinish while the
 * activity is alive, binding the title, the list and the empty view.
 */
package com.evtelix.huangli.festival;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evtelix.calendar.R;
import com.evtelix.huangli.adapter.FestivalDetailAdapter;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.database.entity.FestivalDetailEntity;
import com.evtelix.huangli.lunar.CalendarUtil;
import com.evtelix.huangli.model.FestivalDayItem;
import com.evtelix.huangli.utils.LunarConverter;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.PinnedHeaderListView;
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

public class OneFestivalDetailActivity extends BaseActivity {
    private Calendar calendar;
    /**
     * -1 marks no id. addFestival ignores negative ids, which leaves cards empty and shows the
     * empty view.
     */
    private int festivalId = -1;
    private FestivalDetailAdapter adapter;
    private String title;
    private List<FestivalDetailEntity.DisplayCard> cards = new ArrayList<>();

    /**
     * Same as the day list: the date comes from calendar and the hour and minute from the
     * festival's time for the year, falling back to calendar's own time. A negative year or an
     * empty name gives "".
     */
    private String formatFestivalTime(int year, String name) {
        if (year < 0 || TextUtils.isEmpty(name)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
        LunarConverter convert = new LunarConverter();
        Calendar eventTime = convert.getFestivalTime(year, name);
        Calendar now = (Calendar) calendar.clone();
        if (eventTime != null) {
            now.set(Calendar.HOUR_OF_DAY, eventTime.get(Calendar.HOUR_OF_DAY));
            now.set(Calendar.MINUTE, eventTime.get(Calendar.MINUTE));
        }
        return format.format(now.getTime());
    }

    public static void start(Context context, Calendar calendar, String festivalName, int festivalId) {
        if (calendar == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", calendar.get(Calendar.MONTH));
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        // Extra keys that loadFestival reads back by the same names.
        params.put("festival_id", festivalId);
        params.put("festival_name", festivalName);

        DateUtils2.startActivity(context, OneFestivalDetailActivity.class, params);
    }

    /**
     * The arrays act as single-slot out parameters. dayItems[0] is set whenever the id is
     * non-negative. festivalCounts[0] gets the number of cards, or 0 when FestivalDetails has no
     * card list for the id.
     */
    private void addFestival(List<FestivalDetailEntity.DisplayCard> cards, String name, int festivalId, FestivalDayItem[] dayItems, int[] festivalCounts) {
        if (cards == null || festivalId < 0) {
            return;
        }
        FestivalDayItem item = new FestivalDayItem();
        item.setFestivalId(festivalId);
        item.setCalendar(calendar);
        item.setName(name);
        if (dayItems != null && dayItems.length > 0) {
            dayItems[0] = item;
        }
        FestivalDetailEntity details = FestivalDetails.getDetail(festivalId);
        int festivalCount = 0;
        if (details != null && details.getDisplayCardList() != null) {
            item.setName(details.getName());
            item.setShowDate(CalendarUtil.hasExactTime(festivalId) ?
                    formatFestivalTime(calendar.get(Calendar.YEAR), details.getName()) :
                    details.getShowDate());
            cards.addAll(details.getDisplayCardList());
            festivalCount = details.getDisplayCardList().size();
        }
        if (festivalCounts != null && festivalCounts.length > 0) {
            festivalCounts[0] = festivalCount;
        }
    }

    private void loadFestival() {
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
            festivalId = intent.getIntExtra("festival_id", -1);
            // May be null if the extra is missing. It is only the item's fallback name, and it
            // stays the title bar text even when the details supply a different name.
            title = intent.getStringExtra("festival_name");
        }
        cards.clear();
        d.a.a_2.a(new d_2() {
            @Override
            public void a(b_2 emitter) {
                FestivalDayItem[] dayItems = new FestivalDayItem[1];
                int[] festivalCounts = new int[1];
                addFestival(cards, title, festivalId, dayItems, festivalCounts);
                // The adapter field stays null until this callback has run, so setupViews must
                // only be called from onFinish.
                adapter = new FestivalDetailAdapter(OneFestivalDetailActivity.this, cards, dayItems, festivalCounts);
                adapter.setMultipleMode(false);

                emitter.a();
            }
        })
                .b(d.a.y.a_2.b())
                .a(d.a.s.b.a_2.a())
                .a(new SimpleObserver() {
                    @Override
                    public void onFinish() {
                        if (ActivityUtils.isAlive(OneFestivalDetailActivity.this)) {
                            setupViews();
                        }
                    }
                });
    }


    protected void setupViews() {
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(new ClickListenerWrapper(view -> finish()));
        titleBar.setTitleText(title);
        PinnedHeaderListView listView = findViewById(R.id.one_festival_detail_list_view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.view_festival_detail_card_header, listView, false));
        EmptyView emptyView = findViewById(R.id.view_empty);
        emptyView.setText(getString(R.string.festival_no_data));
        // An empty card list, from an unknown id or missing details, shows the empty view instead
        // of the list.
        if (cards != null && cards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before loadFestival, since setupViews looks them up by id.
        setContentView(R.layout.activity_one_festival_detail);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        loadFestival();
    }
}
