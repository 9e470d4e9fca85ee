/*
 * Shows the detail cards of one festival for a given date: a time card first, then any cards
 * stored for that festival id. start packs the date and the festival id and name into extras.
 * onCreate lays out the page, and initData reads those extras back, using today when any date part
 * is missing. initData then runs loadData on an IO scheduler, which fills displayCards, retypes
 * the second card and builds the adapter. Completion is observed on the main thread, where
 * bindViews attaches the adapter and switches between the list and the empty view.
 */
package com.ralrazo.festival.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import app.adapter.FestivalListAdapter;
import analytics.Analytics;
import model.FestivalCardBuilder;
import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.database.entity.FestivalDetailEntity;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;
import data.lunar.FestivalDateCalculator;
import data.lunar.FestivalDetailStore;
import schedulers.IoScheduler;
import lunar.LunarCalendar;
import mainthread.MainThreadScheduler;
import app.navigation.ActivityNavigator;
import app.observer.BaseObserver;
import app.async.BackgroundTask;
import app.async.ThrowingAction;
import app.util.ActivityUtils;
import app.util.ListUtilsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;

/**
 * 节日详情页
 * <p>
 * 根据 festivalId、festivalName 展示对应节日的详情卡片。
 */
public class FestivalDetailActivity extends BaseActivity {

    /**
     * Filled by loadData on the background thread and read by bindViews on the main thread;
     * initData clears it before each load.
     */
    public final List<FestivalDetailEntity.DisplayCard> displayCards = new ArrayList<>();
    public Calendar calendar;
    /**
     * -1 means no id was passed, and buildDisplayCards then adds nothing, not even the time card.
     */
    public int festivalId = -1;
    public String festivalName;

    public FestivalListAdapter adapter;

    private void loadData(ThrowingAction onComplete) throws Exception {
        buildDisplayCards(displayCards, festivalName, festivalId);
        markSecondCardType();
        adapter = new FestivalListAdapter(FestivalDetailActivity.this, this.displayCards);
        // Completion is signalled only after the adapter exists, so bindViews on this path never
        // gets a null adapter.
        onComplete.run();
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    public static void start(Context context, Calendar calendar, String festivalName, int festivalId) {
        // Without a context or a date there is nothing to navigate with, so the call is dropped.
        if (context == null || calendar == null) {
            return;
        }
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("year", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based; initData passes it straight back to Calendar.set, so no
        // conversion is needed either way.
        extras.put("month", calendar.get(Calendar.MONTH));
        extras.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        extras.put(KEY_FESTIVAL_ID, festivalId);
        extras.put(KEY_FESTIVAL_NAME, festivalName);
        ActivityNavigator.navigate(context, FestivalDetailActivity.class, extras);
    }

    public static void onDataLoaded(FestivalDetailActivity activity) {
        activity.bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_detail);
        setupTitleBar(findViewById(R.id.activity_title_bar));
        initData();

        String event = "festivaldetail_show";
        Analytics.trackEvent(event);
    }

    /**
     * 将第二张卡片类型标记为 2
     */
    public final void markSecondCardType() {
        // The time card sits at index 0, so this is the first stored card; getOrNull gives null
        // when only the time card exists.
        FestivalDetailEntity.DisplayCard second = ListUtilsKt.getOrNull(displayCards, 1);
        if (second != null) {
            second.setType(2);
        }
    }

    public final String formatFestivalTime(int festivalId, String festivalName) {
        // A negative id or an empty name yields an empty string instead of a date.
        if (festivalId < 0 || TextUtils.isEmpty(festivalName)) {
            return "";
        }
        FestivalDateCalculator calculator = new FestivalDateCalculator();
        Calendar day = calculator.getFestivalDate(festivalId, festivalName);
        // The clone keeps the hour and minute changes off the page date that other methods read.
        Calendar sCalendar = (Calendar) calendar.clone();
        if (null != day) {
            int ss = day.get(Calendar.HOUR_OF_DAY);
            sCalendar.set(Calendar.HOUR_OF_DAY, ss);
            int ff = day.get(Calendar.MINUTE);
            sCalendar.set(Calendar.MINUTE, ff);
        }
        // The date comes from the page calendar and the time from the calculated day when present;
        // e.g. page date March 20 with 17:06 gives "3月20日 17:06". Without a calculated day, the
        // time of day the page calendar was created keeps its place.
        return new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault()).format(sCalendar.getTime());
    }

    public final void buildDisplayCards(List<FestivalDetailEntity.DisplayCard> out, String festivalName, int festivalId) {
        if (out == null || festivalId < 0) {
            return;
        }
        FestivalCardBuilder builder = new FestivalCardBuilder();
        builder.setId(festivalId);
        builder.setDate(this.calendar);
        // 有 detail 时用 detail.getName() 覆盖；无 detail 时用传入的 festivalName
        builder.setName(festivalName);
        FestivalDetailEntity detail = FestivalDetailStore.getFestivalDetail(festivalId);
        if (detail != null && detail.getDisplayCardList() != null) {
            builder.setName(detail.getName());
            // Solar-term ids get a computed date and time string; other festivals use the stored
            // show date.
            if (LunarCalendar.isSolarTermCode(festivalId)) {
                builder.setShowDate(formatFestivalTime(calendar.get(Calendar.YEAR), detail.getName()));
            } else {
                builder.setShowDate(detail.getShowDate());
            }
            out.addAll(detail.getDisplayCardList());
        }
        // 时间卡片
        String timeDetail = builder.buildDetail();
        FestivalDetailEntity.DisplayCard timeCard = new FestivalDetailEntity.DisplayCard();
        timeCard.setTitle("时间");
        // Falls back to the builder's default text when buildDetail returns null or empty.
        timeCard.setDetail(TextUtils.isEmpty(timeDetail) ? builder.defaultDetail() : timeDetail);
        // The card is inserted at the front after the stored cards are added, so it leads the
        // list. Without stored detail it is the only card.
        out.add(0, timeCard);
    }

    private static final String KEY_FESTIVAL_ID = "key_festival_id";
    private static final String KEY_FESTIVAL_NAME = "key_festival_name";

    public final void initData() {
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1) {
                // Only all three extras together replace today's date; set keeps the current time
                // of day.
                calendar.set(year, month, day);
            }
            festivalId = intent.getIntExtra(KEY_FESTIVAL_ID, -1);
            festivalName = intent.getStringExtra(KEY_FESTIVAL_NAME);
        }
        // Clearing first stops a repeated initData call from appending a second set of cards.
        displayCards.clear();
        // 在后台线程构建卡片，完成后回到主线程绑定视图
        BackgroundTask.execute(onComplete -> loadData(onComplete))
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onComplete() {
                        // Binding happens only when ActivityUtils.isAlive accepts the activity, so
                        // a page closed during the load is left alone.
                        if (ActivityUtils.isAlive(FestivalDetailActivity.this)) {
                            FestivalDetailActivity.onDataLoaded(FestivalDetailActivity.this);
                        }
                    }
                });
    }

    public final void bindViews() {
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        // The back button finishes the activity through onBackClicked.
        titleBar.setOnBackClickListener(new ClickListenerWrapper(view -> onBackClicked(view)));
        titleBar.setTitleText(festivalName);

        ListView listView = findViewById(R.id.lv_festival_detail);
        listView.setAdapter(adapter);

        EmptyView emptyView = findViewById(R.id.view_empty);
        // An empty list, as with a missing id, makes the list INVISIBLE, keeping its layout space,
        // and shows the empty view.
        if (displayCards != null && displayCards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
