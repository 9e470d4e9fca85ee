/*
 * Drives the almanac tab: a title bar showing the selected date, and a vertical list whose header
 * is a HuangLiDetailView for that date, followed by cards, feed ads and hour entries that
 * HuangLiDataLoader delivers. Every date change (next/previous from the detail view's switch
 * listener, the date picker, the back-to-today button, or an intent's "date" extra) ends in
 * refreshContent, which rewrites the title and passes selectedDate to the detail view. initDates,
 * called from onCreate, must have run before refreshContent, because title formatting and the
 * shiftDate range check use dateFormat, minDate and maxDate. The loader reports back through
 * onDataLoaded and onInfoLoaded, and onDestroy destroys it.
 */
package com.ralrazo.home.huangli.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import header.HeaderViewCreator;

import com.base.util.multitype.MultiTypeAdapter;
import com.evtelix.huangli.view.AdTitleView;
import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.home.base.binder.BaseAdFeedBinder;
import com.ralrazo.home.base.fragment.BaseTabFragment;
import com.ralrazo.home.calendar.view.binder.CardToolBinder;
import com.ralrazo.home.huangli.view.binder.CardImgTextListBinder;
import com.ralrazo.home.huangli.view.binder.HuangLiCardShiChenBinder;
import com.ralrazo.home.view.HomeActivity;
import com.ralrazo.http.entity.ad.AdPray;
import com.ralrazo.http.entity.card.CardCommon;
import com.ralrazo.http.entity.tab.HuangLiTabEntity;
import com.ralrazo.timerpicker.SolarLunarDatePicker;
import com.evtelix.calendar.R;

import app.util.ListUtilsKt;
import model.HuangLiInfo;
import app.calendar.db.AlmanacDictionary;
import app.calendar.db.CalendarDbUtils;
import app.navigation.CalendarUtils;
import app.navigation.ThemeUtils;
import app.ui.permission.PermissionGuide;
import calendar.tab.HuangLiTabCallback;
import shichen.ShiChenEntity;
import loader.HuangLiDataLoader;
import ad.feed.AdFeedParams;
import appbase.AppContextHolder;
import analytics.Analytics;
import app.thread.ThreadUtils;
import click.ClickCallback;
import click.ClickListenerWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 主页面tab【黄历】页面
 *
 */
public class HuangLiTabFragment extends BaseTabFragment implements HuangLiTabCallback, ClickCallback,
        HuangLiDetailView.SwitchListener {
    /**
     * The detail view for selectedDate, served as the list header; it calls next and previous back
     * on this fragment through the switch listener.
     */
    public HuangLiDetailView pagerAdapter;
    public TextView titleDateView;
    public ImageView todayBackView;
    public SimpleDateFormat dateFormat;

    public AdTitleView adTitleView;
    public RecyclerView recyclerView;
    public MultiTypeAdapter adapter;

    public HuangLiDataLoader dataLoader;
    /**
     * The one date the whole screen shows; each date change assigns a new Calendar here rather
     * than editing the current one in place.
     */
    public Calendar selectedDate;
    /**
     * Bounds for shiftDate only; set in initDates.
     */
    public Calendar minDate;
    public Calendar maxDate;
    public AdPraySideView adPraySideView;

    public HuangLiTabFragment() {
    }

    /**
     * Null arguments are ignored; otherwise the date is handed to HomeActivity.startAtDate
     * together with the value 1.
     */
    public static void openHuangLi(Context context, Calendar selectedDate) {
        if (context == null || selectedDate == null) {
            return;
        }
        HomeActivity.startAtDate(context, 1, selectedDate);
    }

    /**
     * If no date has been chosen yet, the parsed date is only stored so that later setup uses it;
     * otherwise updateDate refreshes the screen. An unparsable string falls back to the current
     * moment.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            String dateStr = intent.getStringExtra("date");
            if (TextUtils.isEmpty(dateStr)) {
                return;
            }
            this.scrollToTop(true, true);
            Calendar calendar = CalendarUtils.parseDate(dateStr);
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            if (this.selectedDate == null) {
                this.selectedDate = calendar;
            } else {
                updateDate(calendar);
            }
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_huangli, container, false);
    }

    @Override
    public void onTabVisibilityChanged(boolean isVisible) {
        this.scrollToTop(true, false);
    }

    @Override
    public void next() {
        shiftDate(1);
    }

    @Override
    public void previous() {
        shiftDate(-1);
    }

    /**
     * Moves the selected date by delta days and refreshes the screen; a step that would leave the
     * minDate to maxDate range is silently dropped, so the date stays where it was.
     */
    public final void shiftDate(int delta) {
        if (!isAdded()) {
            return;
        }
        this.scrollToTop(true, false);
        Calendar baseDate = selectedDate;
        Calendar copy = CalendarUtils.copyCalendar(baseDate);
        // With a lenient Calendar, an out-of-range day rolls over: the last day of a month plus
        // one becomes the first of the next month, and day 1 minus one becomes the last day of the
        // previous month.
        copy.set(Calendar.DAY_OF_MONTH, copy.get(Calendar.DAY_OF_MONTH) + delta);
        if (CalendarUtils.isInRange(copy, minDate, maxDate)) {
            selectedDate = copy;
            refreshContent();
        }
    }

    public final void initAdapter() {
        if (activity2 == null) {
            return;
        }
        adapter = new MultiTypeAdapter();
        // The header is the detail view built in setUpTitleBarAndList, so pagerAdapter must exist before
        // initAdapter runs.
        adapter.setHeaderViewCreator(new HeaderViewCreator() {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                return pagerAdapter;
            }
        });
        // Both binders handle CardCommon, so each item goes through chooseBinderClass to pick
        // which one renders it.
        adapter.registerOneToMany(CardCommon.class)
                .to(new CardToolBinder(), new CardImgTextListBinder())
                .withClassLinker(item -> chooseBinderClass(item));
        adapter.register(AdFeedParams.class, new BaseAdFeedBinder());
        adapter.register(ShiChenEntity.class, new HuangLiCardShiChenBinder());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Views must be built before refreshContent, which writes the title and pushes the date into
     * the detail view. The loader is created last, with this fragment as its callback.
     */
    @Override
    public void initViews(View view) {
        this.setUpTitleBarAndList(view);
        this.initDatabaseAsync();
        this.refreshContent();
        dataLoader = new HuangLiDataLoader(this);
        dataLoader.load();
        Analytics.logEvent("tabhuangli_show");
        // Shows the permission guide half a second after the view is set up.
        view.postDelayed(this::openAlmanacPage, 500);
    }

    public final void initDates() {
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        minDate = Calendar.getInstance();
        // Calendar months are zero-based, so month index 1 is February and index 11 is December.
        // Fields not set here keep the current time of day.
        minDate.set(1901, 1, 19);
        maxDate = Calendar.getInstance();
        maxDate.set(2099, 11, 31);

        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
    }

    /**
     * Runs initDatabase through ThreadUtils.execute instead of inline in initViews.
     */
    public final void initDatabaseAsync() {
        ThreadUtils.execute(() -> initDatabase());
    }

    /**
     * Does nothing when no writable database is returned; otherwise it fills the hour table first,
     * then the trans table.
     */
    public static void initDatabase() {
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(AppContextHolder.getContext());
        if (null == db) {
            return;
        }
        AlmanacDictionary.initHuangliHour(AppContextHolder.getContext(), db);
        AlmanacDictionary.initHuangliTrans(AppContextHolder.getContext(), db);
    }

    public final void setUpTitleBarAndList(View view) {
        if (view == null) {
            return;
        }
        View clipPaddingView = view.findViewById(R.id.rl_title_bar);
        // The title bar is passed to the hosting activity as its clip-padding view.
        activity2.setClipPaddingView(clipPaddingView);
        View titleDateSection = view.findViewById(R.id.ll_title_date);
        // The date section and the today button share this fragment as click callback; onClick
        // tells them apart by view id.
        titleDateSection.setOnClickListener(new ClickListenerWrapper(this));
        titleDateView = (TextView) view.findViewById(R.id.tv_title_date);
        todayBackView = (ImageView) view.findViewById(R.id.iv_title_back_today);
        todayBackView.setImageDrawable(ThemeUtils.titlebarTodaySelector());
        todayBackView.setOnClickListener(new ClickListenerWrapper(this));
        adTitleView = (AdTitleView) view.findViewById(R.id.view_ad_title);
        this.pagerAdapter = new HuangLiDetailView(activity2);
        pagerAdapter.setSwitchViewPagerListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_huangli_tab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity2, RecyclerView.VERTICAL, false));
        initAdapter();
        adPraySideView = (AdPraySideView) view.findViewById(R.id.ad_pray_side_view);
    }

    /**
     * A null item list leaves the current list untouched. The side ad is shown only when the
     * entity carries a non-empty pray list, and the title ad is loaded only when the selected date
     * is today, which matches updateTitleDate hiding it on other days.
     */
    @Override
    public void onDataLoaded(Pair<HuangLiTabEntity, List<?>> dataPair) {
        if (!isAdded()) {
            return;
        }
        if (dataPair == null) {
            return;
        }
        List<?> items = dataPair.second;
        if (adapter != null) {
            if (items != null) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
        if (pagerAdapter != null) {
            pagerAdapter.loadAd();
        }
        HuangLiTabEntity huangLiTabEntity = dataPair.first;
        if (adPraySideView != null) {
            if (huangLiTabEntity != null && huangLiTabEntity.getAdPraySideList() != null) {
                List<AdPray> adPrays = huangLiTabEntity.getAdPraySideList().getData();
                if (ListUtilsKt.sizeOrZero(adPrays) > 0) {
                    adPraySideView.setAdPrayList(adPrays);
                    adPraySideView.showAd();
                }
            }
        }
        if (adTitleView != null && CalendarUtils.isSameDay(selectedDate, Calendar.getInstance())) {
            adTitleView.loadAd(1504);
        }
    }

    @Override
    public void onInfoLoaded(HuangLiInfo info) {
        if (isAdded() && info != null) {
            String yi = info.getYi();
            if (!TextUtils.isEmpty(yi)) {
                // The entries are separated by two spaces, so "A  B" gives the array of "A" and
                // "B".
                String[] yiArray = yi.split("  ");
                if (adPraySideView != null) {
                    adPraySideView.setYiStrArray(yiArray);
                    adPraySideView.showAd();
                }
            }
        }
    }

    /**
     * A date on the same day as the current one is ignored, which avoids a redundant refresh.
     */
    public final void updateDate(Calendar date) {
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        if (CalendarUtils.isSameDay(date, selectedDate)) {
            return;
        }
        this.selectedDate = date;
        refreshContent();
    }

    public final void refreshContent() {
        if (!isAdded()) {
            return;
        }
        updateTitleDate();
        if (pagerAdapter != null) {
            pagerAdapter.setDate(selectedDate);
        }
    }

    /**
     * On today the back-to-today button is hidden (INVISIBLE keeps its space) and the title ad is
     * visible; on any other day the button appears and the ad is removed with GONE.
     */
    public final void updateTitleDate() {
        if (!isAdded()) {
            return;
        }
        if (titleDateView != null) {
            titleDateView.setText(dateFormat.format(this.selectedDate.getTime()));
        }
        if (CalendarUtils.isSameDay(selectedDate, Calendar.getInstance())) {
            if (todayBackView != null) {
                todayBackView.setVisibility(View.INVISIBLE);
            }
            if (adTitleView != null) {
                adTitleView.setAdVisibility(View.VISIBLE);
            }
        } else {
            if (todayBackView != null) {
                todayBackView.setVisibility(View.VISIBLE);
            }
            if (adTitleView != null) {
                adTitleView.setAdVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when the list is already at the top. force wins over animated: only animated
     * and not forced gives a smooth scroll, every other call jumps at once.
     */
    public final void scrollToTop(boolean animated, boolean force) {
        if (isAdded() && recyclerView != null && recyclerView.canScrollVertically(-1)) {
            if (animated && !force) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * The picker opens on the current selectedDate. Confirming builds a new Calendar from the
     * picked year, month and day, keeping the current time of day, then jumps the list to the top
     * and refreshes. Cancel and dismiss leave the date unchanged.
     */
    public final void showDatePicker() {
        if (!isAdded() || this.activity2 == null) {
            return;
        }
        SolarLunarDatePicker picker = new SolarLunarDatePicker(this.activity2,
                SolarLunarDatePicker.PickerMode.YEAR_MONTH_DAY);
        picker.setListener(new SolarLunarDatePicker.DatePickerListener() {
            @Override
            public void onConfirm(SolarLunarDatePicker.SelectedDate selectedDate) {
                Calendar instance = Calendar.getInstance();
                instance.set(selectedDate.year, selectedDate.month, selectedDate.day);
                HuangLiTabFragment.this.selectedDate = instance;
                scrollToTop(true, true);
                refreshContent();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        picker.setDateFromCalendar(selectedDate);
        picker.show();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_date:
                this.showDatePicker();
                break;
            // Resets to the current moment, refreshes, and jumps the list to the top.
            case R.id.iv_title_back_today:
                selectedDate = Calendar.getInstance();
                refreshContent();
                this.scrollToTop(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initDates();
    }

    /**
     * Stops the loader so it no longer reports to this fragment, and ends the side view's
     * animation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            dataLoader.destroy();
        }
        if (adPraySideView != null) {
            adPraySideView.hideAnim();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Logs the same show event as initViews each time the tab becomes visible again.
        if (!hidden) {
            Analytics.logEvent("tabhuangli_show");
        }
    }

    private void openAlmanacPage() {
        PermissionGuide.INSTANCE.showGuide(getContext(), true, null);
    }

    /**
     * Must return one of the two classes registered with CardCommon in initAdapter. Card type 102
     * goes to the image-text list binder, and every other type goes to the tool binder.
     */
    public static Class chooseBinderClass(CardCommon item) {
        if (item.getCardType() == 102) {
            return CardImgTextListBinder.class;
        } else {
            return CardToolBinder.class;
        }
    }
}
