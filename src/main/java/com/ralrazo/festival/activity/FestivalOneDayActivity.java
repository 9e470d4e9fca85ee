/*
 * Shows every festival and solar term for one calendar day as sectioned cards in a list with a
 * pinned section header and a side bar for jumping between sections. initData fixes the date from
 * the launching intent and clears the shared card lists. It then runs loadFestivals on the IO
 * scheduler, which fills the lists and the title. bindViews runs on the main thread only
 * afterwards, and only if the activity is still alive. The side bar slides in on touch and slides
 * out through a delayed handler message that each new interaction restarts.
 */
package com.ralrazo.festival.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.database.entity.FestivalDetailEntity;
import com.ralrazo.database.entity.FestivalDetailEntity.DisplayCard;
import com.ralrazo.database.entity.FestivalEntity;
import com.ralrazo.festival.view.PinnedHeaderListView;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.QuickPosSideBar;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import app.adapter.FestivalSectionAdapter;
import app.observer.BaseObserver;
import app.navigation.ActivityNavigator;
import app.util.ActivityUtils;
import app.util.TextUtilsKt;
import app.util2.DensityUtils;
import analytics.Analytics;

import model.FestivalCardBuilder;

import data.lunar.FestivalDetailStore;
import data.lunar.FestivalDateCalculator;
import data.lunar.FestivalManager;

import lunar.LunarCalendar;
import lunar.LunarCalendar2;

import app.async.BackgroundTask;
import app.async.ThrowingAction;

import mainthread.MainThreadScheduler;
import schedulers.IoScheduler;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import click.ClickListenerWrapper;

public class FestivalOneDayActivity extends BaseActivity
{
    /**
     * Day being shown; it is read by the loader, addSection and formatDateTime, so initData must
     * set it before loading starts.
     */
    public Calendar calendar;

    public String title;

    /**
     * Cards of all sections flattened in section order; sectionSizes tells how many of them belong
     * to each entry of sections.
     */
    public final List<DisplayCard> displayCards = new ArrayList<>();

    public final List<FestivalCardBuilder> sections = new ArrayList<>();

    /**
     * Parallel to sections: addSection appends to both together, so index i here is the card count
     * of sections.get(i).
     */
    public final List<Integer> sectionSizes = new ArrayList<>();

    public PinnedHeaderListView listView;

    public FestivalSectionAdapter adapter;

    public QuickPosSideBar sideBar;

    /**
     * Tracks whether the side bar is slid in, so showSideBar does not restart the slide-in
     * animation while it is already visible.
     */
    public boolean sideBarShown;

    public final ActivityHandler handler = new ActivityHandler(this);

    public final void initData()
    {
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null)
        {
            // All three extras must be present to override the date; if any one is missing the
            // screen shows the current day. The month is zero-based, matching what open puts in.
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1)
            {
                calendar.set(year, month, day);
            }

        }

        // Cleared before the background load appends to them, so a repeated initData does not
        // duplicate sections.
        displayCards.clear();
        sections.clear();
        sectionSizes.clear();

        BackgroundTask
                .create(this::loadFestivals)
                .subscribeOn(IoScheduler.get())
                .observeOn(MainThreadScheduler.get())
                .subscribe(new BaseObserver()
                {
                    @Override public void onComplete()
                    {
                        // Skips binding when the activity has already gone by the time the load
                        // completes.
                        if (ActivityUtils.isAlive(FestivalOneDayActivity.this))
                        {
                            bindViews();
                        }

                    }

                });

    }

    private void loadFestivals(ThrowingAction successAction) throws Exception
    {
        boolean hasSection = false;
        String solarTermName = LunarCalendar2.getSolarTermName(calendar);
        boolean hasSolarTerm = !TextUtils.isEmpty(solarTermName);
        // hasSolarTerm drives the title, while shouldAddSolarTerm is cleared once the term's
        // section has been inserted.
        boolean shouldAddSolarTerm = !TextUtils.isEmpty(solarTermName);
        List<FestivalEntity> festivals = FestivalManager.queryFestivalsForDate(calendar);
        if (festivals != null && festivals.size() > 0)
        {
            for (FestivalEntity festival : festivals)
            {
                if (festival == null)
                {
                    continue;
                }

                // The solar term is placed just before the first festival with priority below 40.
                // For priorities 60, 30, 10 the order becomes festival 60, solar term, 30, 10.
                if (shouldAddSolarTerm && festival.getPriority() < 40)
                {
                    addSection(displayCards, solarTermName, LunarCalendar2.getFestivalId(solarTermName),
                               3, sections, sectionSizes);
                    shouldAddSolarTerm = false;
                }

                addSection(displayCards, festival.getName(), festival.getFestivalId(), festival.getType(), sections,
                           sectionSizes);
            }

            // Set whenever the query returns a non-empty list, even if every entry is null or has
            // no stored detail.
            hasSection = true;
        }

        // Still true when there were no festivals or every one had priority 40 or more, so the
        // term then goes last.
        if (shouldAddSolarTerm)
        {
            addSection(displayCards, solarTermName, LunarCalendar2.getFestivalId(solarTermName),
                       3, sections, sectionSizes);
        }

        // Calendar.MONTH is zero-based, so June 21 yields "6月21日" before a suffix for festivals,
        // solar term, or both is added.
        title = calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
        // The final else covers a day with only a solar term and also a day with nothing at all.
        if (hasSection && hasSolarTerm)
        {
            title += "节日节气";
        }
        else if (hasSection)
        {
            title += "节日";
        }
        else
        {
            title += "节气";
        }

        // Runs only after the lists and title are filled, so bindViews reads complete data.
        successAction.run();
    }

    /**
     * Builds the shown day with the hour and minute the calculator gives for the named term in
     * that year. A term at 05:12 on June 21 gives "6月21日 05:12"; a negative year or empty name
     * gives an empty string.
     */
    public final String formatDateTime(int year, String solarTermName)
    {
        if (year < 0 || TextUtils.isEmpty(solarTermName))
        {
            return "";
        }

        FestivalDateCalculator calculator = new FestivalDateCalculator();
        Calendar solarTermDate = calculator.getFestivalDate(year, solarTermName);
        // A clone, so setting the time fields leaves the shared calendar untouched; if no term
        // date is found the clone keeps its current time of day.
        Calendar dateTime = (Calendar)calendar.clone();
        if (solarTermDate != null)
        {
            dateTime.set(Calendar.HOUR_OF_DAY, solarTermDate.get(Calendar.HOUR_OF_DAY));
            dateTime.set(Calendar.MINUTE, solarTermDate.get(Calendar.MINUTE));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
        return sdf.format(dateTime.getTime());
    }

    public final void addSection(List<DisplayCard> displayCards, String festivalName, int festivalId, int type,
                                 List<FestivalCardBuilder> sections, List<Integer> sectionSize)
    {
        if (sections == null || sectionSize == null || displayCards == null || festivalId < 0)
        {
            return;
        }

        FestivalCardBuilder sectionBuilder = new FestivalCardBuilder();
        sectionBuilder.setId(festivalId);
        sectionBuilder.setType(type);
        sectionBuilder.setDate(calendar);
        sectionBuilder.setName(festivalName);
        FestivalDetailEntity detail = FestivalDetailStore.getFestivalDetail(festivalId);
        // A section and its cards are added only when stored detail with a card list exists, which
        // keeps sections and sectionSizes the same length.
        if (detail != null && detail.getDisplayCardList() != null)
        {
            // The stored detail name replaces the name passed in, and it is also the key
            // formatDateTime uses to find the solar term.
            sectionBuilder.setName(detail.getName());
            if (LunarCalendar.isSolarTermCode(festivalId))
            {
                sectionBuilder.setShowDate(formatDateTime(calendar.get(Calendar.YEAR), detail.getName()));
            }
            else
            {
                sectionBuilder.setShowDate(detail.getShowDate());
            }

            displayCards.addAll(detail.getDisplayCardList());
            sections.add(sectionBuilder);
            sectionSize.add(detail.getDisplayCardList().size());
        }

    }

    @SuppressLint("ClickableViewAccessibility") public final void bindViews()
    {

        // title bar
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setTitleText(title);
        titleBar.setOnBackClickListener(new ClickListenerWrapper(this::onBackClicked));

        TextView tvFestivalNum = findViewById(R.id.tv_title_extra);
        // The section count label only appears when there are at least two sections.
        if (sections.size() > 1)
        {
            tvFestivalNum.setText(TextUtilsKt.toSpannedHtml(getString(R.string.festival_num, sections.size())));
            tvFestivalNum.setVisibility(View.VISIBLE);
        }
        else
        {
            tvFestivalNum.setVisibility(View.GONE);
        }

        listView = findViewById(R.id.lv_festival_detail);
        adapter = new FestivalSectionAdapter(this, displayCards, sections, sectionSizes);

        listView.setAdapter(adapter);
        // The adapter is also the scroll listener, so it sees every scroll of the list.
        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(getLayoutInflater()
                                             .inflate(R.layout.view_festival_one_day_header, listView, false));
        listView.setOnTouchListener(this::onListTouched);

        sideBar = findViewById(R.id.quick_pos_side_bar);
        String[] sidSections = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++)
        {
            // Side bar labels follow the order of sections, so label index i matches section index
            // i in getPositionForSection.
            sidSections[i] = sections.get(i) == null ? "" : sections.get(i).getSectionTitle();
        }

        sideBar.setSections(sidSections);
        adapter.setSideBar(sideBar);
        sideBar.setListener(new QuickPosSideBar.SectionListener()
        {
            @Override public void onSectionSelected(int index)
            {
                if (listView == null || adapter == null)
                {
                    return;
                }

                int position = adapter.getPositionForSection(index);
                // Only in-range positions are applied, so a section with no rows cannot move the
                // list outside its data.
                if (position >= 0 && position < adapter.getCount())
                {
                    adapter.updateScrollState(index);
                    // Scrolls so the section's first row sits 5 pixels above the list top.
                    listView.setSelectionFromTop(position, -5);
                }

                // Each selection restarts the 2-second auto-hide, so the bar stays while the user
                // keeps choosing.
                scheduleHide(2000);
            }

            @Override public void onSectionReselected(int index)
            {
                scheduleHide(2000);
            }

        });

        EmptyView emptyView = findViewById(R.id.view_empty);
        if (displayCards != null && displayCards.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            // With one section or none there is nothing to jump between, so the side bar stays
            // hidden; otherwise it is shown and hides after 3 seconds if untouched.
            if (sections.size() <= 1)
            {
                sideBar.setVisibility(View.GONE);
            }
            else
            {
                sideBar.setVisibility(View.VISIBLE);
                scheduleHide(3000);
            }

            emptyView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void onBackClicked(View view)
    {
        finish();
    }

    /**
     * Shows the side bar on touch down and schedules hiding on touch up. It returns false so the
     * list still receives the event and scrolls.
     */
    private boolean onListTouched(View view, MotionEvent event)
    {
        if (event != null)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                showSideBar();

            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {

                scheduleHide(2000);

            }

        }

        return false;
    }

    public final void showSideBar()
    {
        if (sideBar == null)
        {
            return;
        }

        // A pending hide is cancelled first, or it would slide the bar away while the finger is
        // still down.
        cancelHide();

        if (!sideBarShown)
        {
            sideBarShown = true;
            sideBar.animate().translationX(0).setDuration(500).start();
        }

    }

    public final void hideSideBar()
    {
        if (sideBar == null)
        {
            return;
        }

        sideBarShown = false;

        // Slides the bar past its own width plus a small scaled margin, so it moves fully off the
        // right edge.
        int translationX = sideBar.getWidth() + DensityUtils.scale(3.0F);
        sideBar.animate().translationX(translationX).setDuration(500).start();
    }

    /**
     * Cancels any pending hide before posting message 0x1 so only one timer runs. A later call
     * replaces an earlier delay, for example 2000 replaces a pending 3000.
     */
    public final void scheduleHide(long delay)
    {
        if (handler == null)
        {
            return;
        }

        cancelHide();

        Message message = Message.obtain();
        message.what = 0x1;
        handler.sendMessageDelayed(message, delay);
    }

    public final void cancelHide()
    {
        if (handler != null)
        {
            handler.removeMessages(0x1);
        }

    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_festival_one_day);
        setupTitleBar(findViewById(R.id.activity_title_bar));
        initData();

        Analytics.logEvent("festivaloneday_show");
    }

    @Override public void onDestroy()
    {
        super.onDestroy();

        if (handler != null)
        {
            // Drops the pending hide message, so hideSideBar is not invoked after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }

    }

    public static void open(Context context, Calendar calendar)
    {
        if (context == null || calendar == null)
        {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        // Year, zero-based month and day go in as three separate extras, which is the form
        // initData reads back.
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", calendar.get(Calendar.MONTH));
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        ActivityNavigator.start(context, FestivalOneDayActivity.class, params);
    }

    /**
     * Handles the delayed message 0x1 by hiding the side bar. It holds the activity through a
     * SoftReference, so a queued message does not by itself keep the activity reachable. Because
     * it is created with the activity, it uses the looper of the thread that builds the activity.
     */
    public static class ActivityHandler extends Handler
    {

        public final SoftReference<FestivalOneDayActivity> activityRef;

        public ActivityHandler(FestivalOneDayActivity activity)
        {
            activityRef = new SoftReference<>(activity);
        }

        @Override public void handleMessage(Message msg)
        {
            if (msg == null)
            {
                return;
            }

            // The activity may already have been collected, in which case the message is ignored.
            FestivalOneDayActivity activity = activityRef.get();
            if (activity == null)
            {
                return;
            }

            if (msg.what == 0x1)
            {
                activity.hideSideBar();
            }

        }

    }

}
