/*
 * Shows the detail cards for one festival on a given date. `start` packs the date and the festival
 * id and name into extras passed to `mr.a`, and `loadData` reads them back into `calendar` and the
 * fields. The lambda given to `be0.a` then runs `loadCards`, which fills `displayCards` with a
 * leading "时间" card followed by the entity's cards, and builds the adapter over that same list.
 * The `rs` callback calls `initViews` only when `yr.a(this)` holds, so the views are bound only
 * after `adapter` and `displayCards` are filled.
 */
package com.evtelix.huangli.festival.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.entity.FestivalDetailEntity;
import com.evtelix.huangli.database.entity.FestivalDetailEntity.DisplayCard;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.be0;
import com.umeng.umzid.pro.bq;
import com.umeng.umzid.pro.ik;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.pk;
import com.umeng.umzid.pro.rs;
import com.umeng.umzid.pro.sh0;
import com.umeng.umzid.pro.ue0;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wk;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.yr;
import com.umeng.umzid.pro.zk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Festival detailed activity
 * <p>
 * 节日详情页
 */
public class FestivalDetailActivity extends xh {

    private Calendar calendar;
    private List<DisplayCard> displayCards = new ArrayList<>();

    /**
     * -1 means no festival was passed; `loadCards` then adds nothing, so the empty view is shown.
     */
    private int festivalId = -1;

    private String festivalName;
    private ik adapter;

    private String formatShowDate(int year, String dateString) {
        // A negative year or an empty string yields "", which becomes the time text.
        if (year < 0 || TextUtils.isEmpty(dateString)) {
            return "";
        } else {
            // Only the hour and minute parsed here are used; month and day always come from a copy
            // of `calendar`, so the page date is kept. For example, a parsed 08:30 produces the
            // page's month and day followed by "08:30".
            Calendar c = new zk().a(year, dateString);
            Calendar target = (Calendar) calendar.clone();
            if (c != null) {
                target.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                target.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
            }
            SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
            return df.format(target.getTime());
        }
    }

    /**
     * Show detailed festival page
     *
     * @param context      context
     * @param calendar     calendar
     * @param festivalName festival name
     * @param festivalId   festival id
     */
    public static void start(Context context, Calendar calendar, String festivalName, int festivalId) {
        // Returns silently on a null context or calendar, so no page opens.
        if (context == null || calendar == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("year", calendar.get(Calendar.YEAR));
        // `Calendar.MONTH` is zero-based and is stored as is; `loadData` passes it straight back
        // to `calendar.set`, which uses the same base.
        params.put("month", calendar.get(Calendar.MONTH));
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        params.put("key_festival_id", festivalId);
        params.put("key_festival_name", festivalName);
        mr.a(context, FestivalDetailActivity.class, params);
    }

    /**
     * Festival item and add all effective cards, with the time card first
     *
     * @param displayCards DisplayCard集合
     * @param name         节日名称
     * @param festivalId   节日id
     */
    private void loadCards(List<DisplayCard> displayCards, String name, int festivalId) {
        // Without a card list or with a negative id, nothing is added, not even the time card.
        if (displayCards == null || festivalId < 0)
            return;
        pk festivalItem = new pk();
        festivalItem.a(festivalId);
        festivalItem.a(calendar);
        festivalItem.a(name);

        FestivalDetailEntity entity = wk.a(festivalId);
        // If the entity or its card list is missing, only the time card below is added.
        if (entity != null && entity.getDisplayCardList() != null) {
            festivalItem.a(entity.getName());
            String date = bq.i(festivalId) ? formatShowDate(calendar.get(Calendar.YEAR), entity.getName()) : entity.getShowDate();
            festivalItem.b(date);
            displayCards.addAll(entity.getDisplayCardList());
        }
        // The time text falls back to `festivalItem.a()` when `c()` is empty.
        String detailText = festivalItem.c();
        DisplayCard card = new DisplayCard();
        card.setTitle("时间");
        card.setDetail(TextUtils.isEmpty(detailText) ? festivalItem.a() : detailText);
        // Inserting at index 0 after `addAll` keeps the time card ahead of all entity cards.
        displayCards.add(0, card);
    }

    private void loadData() {
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            // The date is applied only when all three extras are present; otherwise the page uses
            // the current date.
            if (year != -1 && month != -1 && day != -1)
                calendar.set(year, month, day);
            this.festivalId = intent.getIntExtra("key_festival_id", -1);
            this.festivalName = intent.getStringExtra("key_festival_name");
        }
        // Cleared before reloading so cards from an earlier load are not shown twice.
        displayCards.clear();
        be0.a(emitter -> {
            FestivalDetailActivity.this.loadCards(FestivalDetailActivity.this.displayCards, FestivalDetailActivity.this.festivalName, FestivalDetailActivity.this.festivalId);
            FestivalDetailActivity.this.adapter = new ik(FestivalDetailActivity.this, displayCards);
            emitter.a();
        }).b(sh0.b()).a(ue0.a()).a(new rs() {
            @Override
            public void a() {
                if (yr.a(FestivalDetailActivity.this)) {
                    initViews();
                }
            }
        });
    }

    private void initViews() {
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(new vr(v -> FestivalDetailActivity.this.finish()));
        titleBar.setTitleText(this.festivalName);
        ListView listView = findViewById(R.id.lv_festival_detail);
        listView.setAdapter(adapter);
        EmptyView emptyView = findViewById(R.id.view_empty);
        // The list is INVISIBLE rather than GONE when empty, so it keeps its layout space while
        // the empty view shows.
        if (displayCards != null && displayCards.size() > 0) {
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
        setContentView(R.layout.activity_festival_detail);
        View view = findViewById(R.id.activity_title_bar);
        // The title bar is passed to `a` before loading starts.
        a(view);
        loadData();
    }

}
