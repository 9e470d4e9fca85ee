/*
 * Drives the calendar tab: a three-page infinite month pager sits as a RecyclerView header above a
 * list of cards, and a floating week strip follows the scroll. A new date can come from a day tap
 * (onDateSelected), a pager swipe (onPageSelected, then a delayed handler message that runs
 * refreshAll), an intent, or the date picker (selectDate). Each route updates selectedDate and
 * selectedIndex, then the month adapters, the title, the affected cards and the scroll bounds.
 * initFields in onCreate must run before bindViews, because bindViews reads headerHeight and
 * weekItemHeight. initMonthPages does nothing until bindViews has created the pager. Card data
 * comes back through the CalendarTabLoader callbacks, and broadcasts and EventBus events trigger
 * narrower refreshes.
 */
package com.ralrazo.home.calendar.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import header.HeaderViewCreator;
import com.base.util.multitype.MultiTypeAdapter;
import com.evtelix.huangli.view.AdIconView;
import com.evtelix.huangli.view.AdSideView;
import com.evtelix.huangli.view.AdTitleView;
import com.ralrazo.database.entity.AdCornerEntity;
import com.ralrazo.festival.activity.FestivalOneDayActivity;
import com.ralrazo.home.base.fragment.BaseTabFragment;
import com.ralrazo.home.calendar.adapter.CalendarPagerAdapter;
import com.ralrazo.home.calendar.adapter.InfinitePagerAdapter;
import com.ralrazo.home.calendar.view.binder.AdBannerBinder;
import com.ralrazo.home.calendar.view.binder.CardDailyTipsBinder;
import com.ralrazo.home.calendar.view.binder.CardFortuneBinder;
import com.ralrazo.home.calendar.view.binder.CardHuangLiBinder;
import com.ralrazo.home.calendar.view.binder.CardTeldeRixBinder;
import com.ralrazo.home.calendar.view.binder.CardMallBinder;
import com.ralrazo.home.calendar.view.binder.CardNoticeBinder;
import com.ralrazo.home.calendar.view.binder.CardPrayBinder;
import com.ralrazo.home.calendar.view.binder.CardToolBinder;
import com.ralrazo.home.calendar.view.binder.FestivalHeaderBinder;
import com.ralrazo.home.calendar.view.binder.FestivalMoreBinder;
import com.ralrazo.home.calendar.view.binder.FestivalNormalBinder;
import com.ralrazo.home.calendar.view.view.CalendarRecyclerView;
import com.ralrazo.home.calendar.view.view.calendar.InfiniteViewPager;
import com.ralrazo.home.calendar.view.view.calendar.MainFloatWeekView;
import com.ralrazo.home.calendar.view.view.calendar.WeekHeaderView;
import com.ralrazo.http.entity.ad.AdBase;
import com.ralrazo.http.entity.card.CardCommon;
import com.ralrazo.http.entity.tab.CalendarTabEntity;
import com.ralrazo.notification.NotiPermGuideManager;
import com.ralrazo.reminder.activity.ReminderListActivity;
import com.ralrazo.setting.SettingActivity;
import com.ralrazo.timerpicker.SolarLunarDatePicker;
import com.evtelix.huangli.view.MeasureListView;
import com.evtelix.calendar.R;
import com.sdk.adsdk.infoflow.view.InfoFlowFragment;

import app.navigation.CalendarUtils;
import app.navigation.ThemeUtils;
import app.notification.NotificationHelper;
import app.util2.DensityUtils;
import app.util2.ToastUtils;
import app.calendar.view.WeekPagerAdapter;
import app.fortune.WeatherHelper;
import app.calendartab.CalendarTabPresenter;
import app.calendartab.FortuneUpdater;
import app.repeat.DayEventCache;
import app.model.flags.DbRefreshEvent;
import app.model.flags.NoticeEvent;
import app.ui.permission.PermissionGuide;
import app.weather.model.HeaderCard;
import spacer.SpacerBinder;
import app.observer.BaseObserver;
import ui.adapter.ActivityAdapter;
import ad.feed.AdFeedParams;
import calendar.tab2.CalendarTabLoader;
import calendar.model.AdBannerModel;
import calendar.model.AlmanacCalendarHolder;
import calendar.model.CalendarHolder;
import calendar.model.FestivalItem;
import calendar.model.FestivalMoreItem;
import calendar.model.NoticeGroup;
import calendar.model.SimpleCalendarHolder;
import app.calendar.day.AdCornerCache;
import app.calendar.day.DayInfo;
import app.calendar.day.DayInfoCache;
import calendar.card.AdBannerView;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.thread.ThreadUtils;
import stats.StatsHelper;
import app.birthday.BirthdayReminder;
import app.util.ListUtilsKt;
import appbase.AppContextHolder;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays several roles at once: the presenter's loader callback, the pager's page listener, the
 * date-select listener for every month adapter and for the float week view, and the click callback
 * for the title bar and settings icon.
 */
public class CalendarTabFragment extends BaseTabFragment implements CalendarTabLoader, ViewPager.OnPageChangeListener
        , WeekPagerAdapter.OnDateSelectListener, ClickCallback {

    /**
     * What code for the full refresh message. onPageScrollStateChanged removes any pending one
     * before posting again, so at most one refresh waits after a swipe.
     */
    private static final int MESSAGE_WHAT_REFRESH_MONTH = 101010;

    /**
     * onActivityResult only acts on this request code. It also needs RESULT_OK and a true
     * "key_show_guide_dialog" extra before it opens the notification permission guide.
     */
    private static final int REQUEST_CODE_NOTI_DIALOG = 10001;

    /**
     * Holds, in order, the banner and pager headers, the card items and, once data has loaded, the
     * optional info-flow footer.
     */
    public CalendarRecyclerView recyclerView;

    /**
     * Shows the selected week pinned near the top while the list scrolls. Its visibility and
     * translation are set in onScrolled, scrollToPosition and scrollToSelected.
     */
    public MainFloatWeekView floatWeekView;

    /**
     * Built lazily by the footer creator the first time the footer is bound. It becomes the parent
     * of the info-flow container view.
     */
    public FrameLayout infoFlowContainer;
    /**
     * Set on the first attach after data has loaded, so the info-flow child fragment is added at
     * most once.
     */
    public boolean infoFlowAdded;
    public Fragment infoFlowFragment;

    /**
     * Shows the date plus weekday while the list is in info-flow mode. It is filled by
     * updateTitleDate.
     */
    public TextView infoFlowDateView;

    public WeekHeaderView weekHeaderView;
    public MultiTypeAdapter adapter;

    /**
     * Visible only in info-flow mode (toggleCardNews(true)). Tapping it scrolls the list back to
     * the top.
     */
    public ImageView backToCalendarIcon;

    /**
     * Hidden when the title date is today and shown otherwise. The switch happens only in
     * updateTitleDate(false).
     */
    public ImageView backToTodayIcon;

    /**
     * Target of alphaAnimator, which pulses each time a swipe changes the page.
     */
    public ImageView titleDateIcon;

    public TextView titleDateText;

    public AdTitleView titleAdView;

    /**
     * Tucked while the list is moving. When scrolling goes idle, it is asked to schedule its hide.
     */
    public AdSideView sideAdView;
    public AdIconView leftTopAdIcon;

    /**
     * The normal title bar. toggleCardNews always gives it the opposite visibility of
     * infoFlowTitleBar.
     */
    public View titleBarView;

    public View infoFlowTitleBar;

    /**
     * Becomes true on the first onDataLoaded. The info-flow fragment is only added on a footer
     * attach once this is true.
     */
    public boolean dataLoaded;

    /**
     * Created in initViews with this fragment as its loader and detached in onDestroy. Its loadTab
     * leads to onDataLoaded.
     */
    public CalendarTabPresenter cardNewsPresenter;

    /**
     * Its fetchFortune is asked on every onResume through refreshTodayInfo.
     */
    public FortuneUpdater infoPresenter;

    public LinearLayoutManager layoutManager;
    /**
     * Reloaded on an IO thread by loadCalendarData. It is then handed to every month adapter and
     * passed to the float week view. onDayDoubleTapped also reads its day labels.
     */
    public DayEventCache reminderStore;

    /**
     * Holds the fragment only through a SoftReference, so a queued message does not keep it
     * strongly reachable. Messages that arrive after it is cleared are dropped.
     */
    public static class FragmentHandler extends Handler {
        public final SoftReference<CalendarTabFragment> fragmentRef;
        public FragmentHandler(CalendarTabFragment fragment) {
            this.fragmentRef = new SoftReference<CalendarTabFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            CalendarTabFragment calendarFragment = fragmentRef.get();
            if (calendarFragment == null) {
                return;
            }

            // Only the month refresh code is handled; any other what value is ignored.
            switch (msg.what) {
                case MESSAGE_WHAT_REFRESH_MONTH:
                    calendarFragment.refreshAll();
                    break;
            }
        }
    }
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment, and refreshAll runs there.
     */
    public final Handler messageHandler = new FragmentHandler(this);

    // InfiniteViewPager中与月份相关的listView
    public final List<ListView> listViews = new ArrayList<>(3);
    // 每一个listView对应的adapter
    public final WeekPagerAdapter[] monthAdapters = new WeekPagerAdapter[3];
    
    /**
     * Real index 0 to 2 of the page on screen, from pager.toRealPosition(currentPosition).
     * updateMonthPages uses it as the base for rotating the three adapters.
     */
    public int currentPageIndex;
    // 周列表位置索引，title通过这个index来判断当前周变化
    public int selectedIndex;

    public InfiniteViewPager pager;

    /**
     * The day the user picked. During or right after a swipe it can sit in a different month than
     * getSelectedDate(), which follows the page.
     */
    public Calendar selectedDate;
    /**
     * Compared with the current time on resume and on every time broadcast. A different day
     * triggers resetToToday.
     */
    public Calendar today;

    // 是否处于加载状态
    public boolean isLoading = false;
    // days表头是否固定在状态栏的标识
    public boolean isHeaderPinned = false;

    /**
     * Page index of today's month. Adding a pager offset to it gives selectedIndex, e.g. offset -2
     * from todayIndex 1500 gives 1498.
     */
    public int todayIndex;
    /**
     * Raw adapter position in the infinite pager, before any reduction to a real page.
     * onPageSelected ignores a position equal to it.
     */
    public int currentPosition;

    // RecyclerView向上滑动距离
    public int scrollY;
    /**
     * Height reported by floatWeekView, read in updateScrollBounds. It is used to push the float
     * view fully off screen when the pager is gone.
     */
    public int floatWeekHeight;
    /**
     * Height of one week row. Multiplying it by the number of weeks gives the pager height and the
     * scroll offsets of each week.
     */
    public int weekItemHeight;
    /**
     * First day of the week from settings. It is read again in refreshAll and resetToToday, so a
     * settings change applies on the next refresh.
     */
    public int startWeek;

    // 浮动周视图开始随列表移动的滑动距离
    public int firstWeekOffset;
    // 浮动周视图开始显示的滑动距离
    public int lastWeekOffset;

    /**
     * Height of the week header, which overlays the pager's top margin. It comes from a dimension
     * resource, falling back to 20 dp when resources are null.
     */
    public int headerHeight;
    /**
     * Position of the almanac card in the item list, not counting headers. It stays -1 until
     * onDataLoaded finds it, and refreshCardAt ignores negative values.
     */
    public int calendarCardIndex = -1;
    /**
     * Item position of the NoticeGroup, or -1. setListener returns early while it is -1.
     */
    public int noticeIndex = -1;
    public int fortuneIndex = -1;
    /**
     * A date whose highlight is deferred because the list's first header is not laid out. The idle
     * scroll callback applies it with refreshDayData and clears it.
     */
    public Calendar pendingDate = null;

    // 月份列表是否已初始化
    public boolean listsInitialized;
    // 非平滑切换页面时，页面选中后直接刷新
    public boolean pendingSmoothScroll;

    public AdBannerView tabHeaderView;
    public ObjectAnimator alphaAnimator;
    /**
     * Number of card items from the last load, or -1 before any load. handleIntent adds the header
     * count to it to find the footer position for "news".
     */
    public int dataSize = -1;
    /**
     * ------------------------------lifeCycle----------------------------
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initFields comes first, because bindViews later relies on headerHeight, weekItemHeight
        // and reminderStore being set.
        super.onCreate(savedInstanceState);
        initFields();
        registerTimeReceiver();
        // Needed for the onRefreshCalendarDb and updateCardNotice subscribers. It is matched by
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds the three month pages, if the pager exists, before the adapters are refreshed.
        // Reminder data then loads in the background with false, so no notice report follows.
        initMonthPages();
        refreshMonthAdapters();

        loadCalendarDataAsync(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatsHelper.onEvent("tabcalendar_show");
        }
    }

    @Override
    public void onPageInvisible()  {
        super.onPageInvisible();
        pauseSideAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold: RESULT_OK, this fragment's request code, a non-null
        // intent, and the guide flag set to true.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_NOTI_DIALOG && data!=null
                && data.getBooleanExtra("key_show_guide_dialog", false)) {
            NotiPermGuideManager.Companion.create(activity, 5, true, null);
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // If the day rolled over while paused, everything resets to today. listsInitialized guards
        // this so it only runs once the month pages exist.
        if (listsInitialized && !CalendarUtils.isSameDay(today, Calendar.getInstance())) {
            resetToToday();
        }
        refreshTodayInfo();
        refreshAll();
        // Despite the name, this only triggers today's birthday notification.
        persistSelectedDate();
    }

    @Override
    public void onPageVisible()  {
        super.onPageVisible();
        resumeSideAd();
    }

    /**
     * Stores nothing. It only asks BirthdayReminder to show the birthday notification for today's
     * date.
     */
    public final void persistSelectedDate() {
        BirthdayReminder.INSTANCE.showBirthdayNotification(activity, today);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSideAd();
        unregisterTimeReceiver();
        if (cardNewsPresenter != null) {
            cardNewsPresenter.detach();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_calendar, container, false);
    }

    @Override
    public void onTabVisibilityChanged(boolean isVisible) {
        // Each time the tab becomes visible, the list smoothly scrolls back to its top. Hiding the
        // tab does nothing.
        if (isVisible) {
            if (recyclerView != null) {
                scrollToTop(true);
            }

        }
    }

    @Override
    public void initViews(View rootView) {
        // bindViews must run before updateScrollBounds, which returns early while floatWeekView is
        // null.
        bindViews(rootView);
        updateScrollBounds();
        // The presenter reports results back through onDataLoaded and setListener on this
        // fragment.
        cardNewsPresenter = new CalendarTabPresenter(this);
        cardNewsPresenter.loadTab();
        StatsHelper.onEvent("tabcalendar_show");
    }

    @Override
    public void loadData() {
        // Only reloads once initViews has created the presenter. Before that the call does
        // nothing.
        if (cardNewsPresenter != null) {
            cardNewsPresenter.loadTab();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindViews(View rootView) {
        // Without a root view or activity nothing is bound. Later calls must then cope with null
        // views, which the many null checks do.
        if (rootView == null || activity == null) {
            return;
        }
        if (activity2 != null) {
            activity2.setClipPaddingView(rootView.findViewById(R.id.calendar_title_container));
        }
        // 原标题栏
        titleBarView = rootView.findViewById(R.id.activity_title_bar);
        // 资讯流标题栏
        infoFlowTitleBar = rootView.findViewById(R.id.rl_titlebar_infoflow);
        // 资讯流顶部日期
        infoFlowDateView = (TextView) rootView.findViewById(R.id.tv_infoflow_date);
        // 资讯流中"返回日历"的按钮
        rootView.findViewById(R.id.tv_back_to_calendar)
                .setOnClickListener(new ClickListenerWrapper(this::onTitleBackClick));
        // 资讯流返回日历
        backToCalendarIcon = rootView.findViewById(R.id.iv_back_to_calendar);
        backToCalendarIcon.setOnClickListener(new ClickListenerWrapper(this::onBackToCalendarIconClick));
        // 星期头部
        weekHeaderView = rootView.findViewById(R.id.calendar_main_week_header_view);
        // 列表
        recyclerView = rootView.findViewById(R.id.rv_tab_calendar_main);
        // 日视图
        pager = new InfiniteViewPager(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The top margin of headerHeight leaves room
        // for the overlaid week header, so at rest pager.getTop() equals headerHeight.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -2);
        params.setMargins(0, headerHeight, 0, 0);
        pager.setLayoutParams(params);
        pager.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // 列表头部
        tabHeaderView = new AdBannerView(activity);
        setupAdapter();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (sideAdView != null) {
                        sideAdView.scheduleHide();
                    }
                    if (pager != null) {
                        // At rest the top equals headerHeight, which unpins the header. A scroll
                        // of at least firstWeekOffset pins it. Anything in between keeps the
                        // previous state.
                        int top = pager.getTop();
                        if (top == headerHeight) {
                            isHeaderPinned = false;
                        } else if (-top >= firstWeekOffset) {
                            isHeaderPinned = true;
                        }
                    }
                    // A date deferred while the list's top was off screen is applied once
                    // scrolling stops with the top laid out.
                    if (pendingDate != null && getTopItem() != null) {
                        CalendarTabFragment.this
                                .refreshDayData(pendingDate);
                        pendingDate = null;
                    }
                } else {
                    if (sideAdView != null) {
                        sideAdView.tuck();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //向上滑动
                if (dy > 0 && getRecyclerView() != null && getRecyclerView().getOverScrollMode() != View.OVER_SCROLL_ALWAYS) {
                    getRecyclerView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                } else if (dy < 0 && getRecyclerView() != null && getRecyclerView().getOverScrollMode() != View.OVER_SCROLL_NEVER) {
                    getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                if (weekHeaderView == null || floatWeekView == null) {
                    return;
                }

                View topItem = getTopItem();
                // With the pager scrolled away, both headers are moved fully above the top edge.
                // The float view also moves by its own height.
                if (pager == null || topItem == null) {
                    weekHeaderView.setTranslationY(-headerHeight);
                    floatWeekView.setTranslationY(-(headerHeight + floatWeekHeight));
                    return;
                }

                // 当前向上滑动的距离
                scrollY = -pager.getTop();
                // For example, firstWeekOffset 140 and lastWeekOffset 40: scrollY 30 lands here,
                // so the float view is hidden and the header sits at 0.
                if (scrollY <= lastWeekOffset) {    // 未到浮动周视图的显示位置
                    if (floatWeekView.getVisibility() != View.GONE) {
                        floatWeekView.setVisibility(View.GONE);
                    }
                    weekHeaderView.setTranslationY(0);
                } else if (scrollY < firstWeekOffset) {  // 滑动距离小于选中周的滑动距离
                    if (floatWeekView.getVisibility() != View.VISIBLE) {
                        floatWeekView.setVisibility(View.VISIBLE);
                    }
                    floatWeekView.setDrawLine(true);
                    floatWeekView.setTranslationY(0);
                    weekHeaderView.setTranslationY(0);
                } else {
                    if (floatWeekView.getVisibility() != View.VISIBLE) {
                        floatWeekView.setVisibility(View.VISIBLE);
                    }
                    // 显示浮动头
                    floatWeekView.setDrawLine(false);
                    // With scrollY 200, both views move by 140 - 200 = -60, so they scroll up
                    // together with the selected week row.
                    floatWeekView.setTranslationY(firstWeekOffset - scrollY);
                    weekHeaderView.setTranslationY(firstWeekOffset - scrollY);
                }
            }
        });
        // On finger release the list snaps to the selected week (scrollToSelected) 50 ms later.
        recyclerView.setOnTouchListener(this::onListTouch);

        // 标题栏日期
        titleDateText = (TextView) rootView.findViewById(R.id.tv_title_date);
        titleDateIcon = (ImageView) rootView.findViewById(R.id.iv_title_date);
        backToTodayIcon = (ImageView) rootView.findViewById(R.id.iv_title_back_today);
        backToTodayIcon.setImageDrawable(ThemeUtils.titlebarTodaySelector());
        titleAdView = (AdTitleView) rootView.findViewById(R.id.view_ad_title);

        // Wrapping this fragment routes these clicks to onClick, which switches on the view id.
        rootView.findViewById(R.id.ll_title_date).setOnClickListener(new ClickListenerWrapper(this));
        backToTodayIcon.setOnClickListener(new ClickListenerWrapper(this));

        // 固定的星期标题
        floatWeekView = rootView.findViewById(R.id.calendar_main_floating_view);
        // Starts one week row above its resting place. onScrolled later sets the real translation.
        floatWeekView.setTranslationY(-weekItemHeight);
        floatWeekView.setClickable(true);
        floatWeekView.setOnSelectedDayListener(this);
        // A horizontal slide on the float week only shows a toast telling the user how to switch
        // months.
        floatWeekView.setOnHorizontalSlidelListener(
                CalendarTabFragment::showSwitchMonthTip);

        // 广告
        leftTopAdIcon = rootView.findViewById(R.id.ad_left_top);
        sideAdView = rootView.findViewById(R.id.view_ad_side);
        // 设置
        ImageView setting = (ImageView) rootView.findViewById(R.id.iv_setting);
        ThemeUtils.clearImageTint(setting);
        setting.setOnClickListener(new ClickListenerWrapper(this));
    }

    /**
     * 初始化字段
     */
    public final void initFields() {
        // Reads the settings and the current time before any view exists. today and selectedDate
        // start as separate instances of now.
        startWeek = CalendarUtils.getStartWeek();
        today = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        // Both dates are now at this point, so the initial page offset between them is normally 0.
        todayIndex = CalendarUtils.getPageIndex(selectedDate);

        alphaAnimator = new ObjectAnimator();
        alphaAnimator.setDuration(1000);
        alphaAnimator.setPropertyName("alpha");
        // A one-second pulse of 0.45 → 1 → 0.6 → 1 alpha. updateTitleDate(true) plays it on
        // titleDateIcon.
        alphaAnimator.setFloatValues(0.45f, 1.0f, 0.6f, 1.0f);

        reminderStore = new DayEventCache();
        weekItemHeight = WeekPagerAdapter.getWeekHeight(activity);

        // The 20 dp fallback only applies when the application context returns null resources.
        if (AppContextHolder.getAppContext().getResources() != null) {
            headerHeight = AppContextHolder.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.calendar_main_week_header_height);
        } else {
            headerHeight = DensityUtils.dpToPx(20.0F);
        }
        infoPresenter = new FortuneUpdater(getContext());
    }

    /**
     * 初始化每月的日期listView 和 传入对应的adapter
     */
    public final void initMonthPages() {
        // Runs once. Until bindViews has created the pager it returns without setting
        // listsInitialized, so a later call can still build the pages.
        if (listsInitialized || activity == null || pager == null) {
            return;
        }
        listsInitialized = true;

        // Page offset of selectedDate from today. It is non-zero only if a date was selected
        // before the pages were built.
        int offset = CalendarUtils.getPageOffset(today.getTimeInMillis(), selectedDate.getTimeInMillis());
        for (int i = 0; i < 3; i++) {
            MeasureListView listView = new MeasureListView(activity);
            // 隐藏滚动条
            listView.setVerticalScrollBarEnabled(false);
            // 设置listView的间隔Divider和高度
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // 去除点击效果
            listView.setSelector(android.R.color.transparent);
            // 设置布局参数
            listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            // 关闭越界滚动效果
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            listViews.add(listView);
            // 一个adapter对应一个listview，三个adapter对应三个listview，从而有三个listview左右滑动的效果
            WeekPagerAdapter adapter = new WeekPagerAdapter(activity, today, null);
            adapter.setOnDateSelectListener(this);
            monthAdapters[i] = adapter;
            listView.setAdapter(adapter);
        }

        // 三个页面循环使用
        InfinitePagerAdapter pagerAdapter = new InfinitePagerAdapter(new CalendarPagerAdapter<>(listViews));
        // setPagerPosition must run before updateMonthPages, which reads currentPageIndex and
        // selectedIndex to decide which adapter gets which month.
        pager.setAdapterAt(pagerAdapter, offset);
        pager.addOnPageChangeListener(this);
        setPagerPosition(offset);

        updateMonthPages();
        pager.setCurrentItem(offset);
    }

    /**
     * Turns a page offset from today into indexes. For example, offsetAmount 3000 and position 2
     * give currentPosition 3002, and selectedIndex becomes todayIndex + 2.
     */
    public final void setPagerPosition(int position) {
        if (pager == null) {
            return;
        }
        currentPosition = pager.getOffsetAmount() + position;
        currentPageIndex = pager.toRealPosition(currentPosition);
        selectedIndex = position + todayIndex;
    }

    public final void setupAdapter() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, the payload rebinds from refreshCardAt happen in place without
        // change animations.
        recyclerView.setItemAnimator(null);
        adapter = new MultiTypeAdapter();
        // Headers come first in adapter positions: the banner is at position 0 and the pager at
        // position 1. Item positions therefore need getHeaderCount added.
        adapter.addHeaderView(new HeaderViewCreator() {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                return tabHeaderView;
            }
        });
        adapter.addHeaderView(new HeaderViewCreator() {
            @Override
            public View createView(LayoutInflater inflater, ViewGroup parent) {
                return pager;
            }
        });
        adapter.register(HeaderCard.class, new SpacerBinder());
        adapter.register(AlmanacCalendarHolder.class, new CardHuangLiBinder());
        adapter.register(NoticeGroup.class, new CardNoticeBinder());
        CardToolBinder toolBinder = new CardToolBinder();
        toolBinder.setActivity(getActivity());
        CardPrayBinder prayBinder = new CardPrayBinder();
        CardTeldeRixBinder teldeRixBinder = new CardTeldeRixBinder();
        teldeRixBinder.setActivity(getActivity());
        CardMallBinder mallBinder = new CardMallBinder();
        // CardCommon items pick a binder by card type. Type 2 maps to CardTeldeRixBinder, 3 to
        // CardMallBinder and 4 to CardPrayBinder; every other value falls back to CardToolBinder.
        adapter.registerMany(CardCommon.class)
                .to(toolBinder, prayBinder, teldeRixBinder, mallBinder)
                .withLinker((item) -> {
            switch (item.getCardType()) {
                case 2:
                    return CardTeldeRixBinder.class;
                case 3:
                    return CardMallBinder.class;
                case 4:
                    return CardPrayBinder.class;
                default:
                    return CardToolBinder.class;
            }
        });
        // AdFeedParams items pick a binder from getPages(). 1 maps to the video binder, 3 to the
        // card binder, and anything else to the image binder.
        adapter.registerMany(AdFeedParams.class).to(
                new com.ralrazo.home.base.binder.AdFeedVideoBinder(),
                new com.ralrazo.home.base.binder.AdFeedImageBinder(),
                new com.ralrazo.home.base.binder.AdFeedCardBinder()).withLinker((item) -> {
            switch (item.getPages()) {
                case 1:
                    return com.ralrazo.home.base.binder.AdFeedVideoBinder.class;
                case 3:
                    return com.ralrazo.home.base.binder.AdFeedCardBinder.class;
                default:
                    return com.ralrazo.home.base.binder.AdFeedImageBinder.class;
            }
        });
        adapter.register(CalendarTabEntity.DailyTips.class, new CardDailyTipsBinder());
        adapter.register(SimpleCalendarHolder.class, new CardFortuneBinder());
        FestivalNormalBinder normalBinder = new FestivalNormalBinder();
        FestivalHeaderBinder headerBinder = new FestivalHeaderBinder();
        // FestivalItem items with a true flag use the header binder; the rest use the normal
        // binder.
        adapter.registerMany(FestivalItem.class).to(normalBinder, headerBinder)
                .withLinker((item) -> (item.getFlag() ? FestivalHeaderBinder.class : FestivalNormalBinder.class));
        adapter.register(FestivalMoreItem.class, new FestivalMoreBinder());
        adapter.register(AdBannerModel.class, new AdBannerBinder());

        // Shows a spacer and the almanac card before any loaded data. calendarCardIndex stays -1
        // until onDataLoaded, so refreshCardAt skips this initial card.
        List<Object> items = new ArrayList<>();
        items.add(new HeaderCard());
        items.add(new AlmanacCalendarHolder(selectedDate, null));
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        recyclerView.setMOnToggleListener(this::toggleCardNews);
    }

    @Override
    public void onDateSelected(Calendar date, WeekPagerAdapter.SelectionType type) {
        if (date == null) {
            return;
        }

        // The date of the current page (from selectedIndex), not the last tapped day, decides
        // whether the new date is on the same month page.
        Calendar oriSelected = getSelectedDate();
        if (CalendarUtils.isSameMonth(oriSelected, date)) {
            // 同一页面更新选择日期
            Calendar selectedBackUp = this.selectedDate;

            // 更新选择日期，updateTitleDate方法也会使用到selectedDate
            selectedDate = CalendarUtils.copyCalendar(date);

            // Recomputed before the title and cards update, because the new date may sit in a
            // different week row.
            updateScrollBounds();
            updateTitleDate(false);
            refreshCardAt(calendarCardIndex);
            refreshCardAt(fortuneIndex);
            if (floatWeekView != null) {
                floatWeekView.setDate(reminderStore, selectedDate, true);
            }
            // A pick from the float week view also needs the month pages to highlight the date. A
            // tap inside a page is assumed already shown there.
            if (type == WeekPagerAdapter.SelectionType.FLOAT) {
                refreshDayData(date);
            }

            if (type == WeekPagerAdapter.SelectionType.TAPPED || type == WeekPagerAdapter.SelectionType.FLOAT) {
                // A tap on the day that was already selected counts as a double tap. The
                // permission guide runs first and then calls onDayDoubleTapped.
                if (CalendarUtils.isSameDay(selectedBackUp, date)) {
                    PermissionGuide guide = PermissionGuide.INSTANCE;
                    guide.showGuide(getContext(), false, () -> CalendarTabFragment.this.onDayDoubleTapped(date));
                }
            }
        } else {
            // A date of another month first scrolls the list to the top, then switches pages 150
            // ms later.
            scrollToTop(true);
            ThreadUtils.postDelayed(() -> CalendarTabFragment.this.onHorizontalSlideTo(date), 150);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String date = intent.getStringExtra("date");
        if (!TextUtils.isEmpty(date)) {
            selectDate(CalendarUtils.parseDate(date), false);
        }

        String scrollTo = intent.getStringExtra("scrollTo");
        if (!TextUtils.isEmpty(scrollTo)) {
            // Header count is the adapter position of the first card, so with 2 headers and 6
            // cards, "news" targets position 8, the footer.
            int startPos = adapter != null ? adapter.getHeaderCount() : 0;
            int targetPos;
            boolean showCalendarTitle;
            switch (scrollTo) {
                case "news":
                    // Before any data has loaded, dataSize is -1, which gives -1, and
                    // scrollToPosition ignores it.
                    targetPos = dataSize >= 0 ? startPos + dataSize : -1;
                    showCalendarTitle = false;
                    break;
                case "top":
                default:
                    // "top" and any unknown value scroll to the top and switch back to the
                    // calendar title bar.
                    targetPos = 0;
                    showCalendarTitle = true;
                    break;
            }
            scrollToPosition(targetPos);
            if (showCalendarTitle) {
                toggleCardNews(false);
            }
        }
    }

    /**
     * 更新ViewPager当前的Position
     *
     * @param position
     */
    public final void updateCurrentPosition(int position) {
        // Maps a raw pager position back to a month index relative to today, wrapping around the
        // page count. Example: position = offsetAmount + 3, todayIndex 98 and page count 100 give
        // 101 % 100 = 1.
        if (pager == null) {
            return;
        }
        this.currentPosition = position;
        currentPageIndex = pager.toRealPosition(position);
        // todayIndex 是今天对应的页索引
        selectedIndex = (position - pager.getOffsetAmount() + todayIndex) % CalendarUtils.getPageCount();

        // Java's % keeps the sign of the dividend, so a result of -1 here becomes page count - 1.
        if (selectedIndex < 0) {
            selectedIndex += CalendarUtils.getPageCount();
        }
    }

    /**
     * 重置到今天
     */
    public final void resetToToday() {
        // Redoes the setup of initFields for the new day, then moves the pager back to today's
        // page.
        if (!isAdded() || pager == null) {
            return;
        }
        startWeek = CalendarUtils.getStartWeek();
        today = Calendar.getInstance();
        selectedDate = Calendar.getInstance();
        todayIndex = CalendarUtils.getPageIndex(selectedDate);
        int offset = CalendarUtils.getPageOffset(today.getTimeInMillis(), selectedDate.getTimeInMillis());
        // The indexes must be updated before refreshAll, so updateMonthPages fills the adapters
        // for today's month before the pager moves.
        setPagerPosition(offset);
        refreshAll();
        pager.setCurrentItem(offset);
        // If the list's top is scrolled away, the highlight waits for the idle scroll callback.
        if (getTopItem() == null) {
            pendingDate = CalendarUtils.copyCalendar(selectedDate);
        }
    }

    /**
     * Jumps to a date. smooth controls whether the pager animates when the month changes.
     */
    public final void selectDate(@Nullable Calendar calendar, boolean smooth) {
        if (!isAdded() || calendar == null) {
            return;
        }

        // In the current page's month only the highlight changes, and selectedDate itself is left
        // as it was.
        if (CalendarUtils.isSameMonth(calendar, getSelectedDate())) {
            View topItem = getTopItem();
            if (topItem != null) {
                refreshDayData(calendar);
            } else {
                pendingDate = CalendarUtils.copyCalendar(calendar);
            }
        } else {
            // Dates outside 1901 to 2099 only show a toast with that range.
            if (CalendarUtils.isInRange(calendar)) {
                selectedDate = CalendarUtils.copyCalendar(calendar);
                // A non-smooth jump makes onPageSelected post an immediate refresh instead of
                // pulsing the title.
                pendingSmoothScroll = !smooth;
                if (today != null && pager != null) {
                    pager.setCurrentItem(CalendarUtils.getPageOffset(today.getTimeInMillis(), calendar.getTimeInMillis()), smooth);
                }
                // Bounds can only be recomputed with the list top present. Otherwise the date
                // waits in pendingDate.
                if (getTopItem() == null) {
                    pendingDate = CalendarUtils.copyCalendar(calendar);
                } else {
                    updateScrollBounds();
                }
            } else {
                ToastUtils.showText(AppContextHolder.getAppContext()
                        .getString(R.string.valid_year_range, 1901, 2099));
            }
        }
    }

    /**
     * 获取选择的日期
     *
     * @return
     */
    public final Calendar getSelectedDate() {
        // Returns the first-of-month calendar for the page on screen, derived from selectedIndex.
        // It is not the day in selectedDate.
        return CalendarUtils.getCalendarByIndex(selectedIndex);
    }

    /**
     * Passing null only rebinds every month page. A date also asks each adapter to show it as
     * selected.
     */
    public final void refreshDayData(Calendar calendar) {
        for (WeekPagerAdapter adapter : monthAdapters) {
            if (adapter != null) {
                if (calendar != null) {
                    adapter.showDate(calendar);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新日历组件的高度
     */
    public final void updateViewHeight() {
        // The pager's height follows the number of week rows in the page's month, e.g. 5 rows of
        // 100 px gives 500 px.
        if (pager == null || selectedDate == null) {
            return;
        }
        int line = CalendarUtils.getWeekCount(getSelectedDate().getTimeInMillis(), CalendarUtils.getStartWeek());
        int targetHeight = WeekPagerAdapter.getWeekHeight(activity) * line;

        int currHeight = pager.getRealHeight();
        if (currHeight <= 0) {
            currHeight = pager.getHeight();
        }
        // A known height that differs from the target is animated over 100 ms. A height of 0, not
        // yet laid out, is set directly.
        if (currHeight > 0 && currHeight != targetHeight) {
            ValueAnimator anim = ValueAnimator.ofInt(currHeight, targetHeight).setDuration(100);
            anim.addUpdateListener(this::onHeightAnimated);
            anim.start();
        } else {
            pager.setRealHeight(targetHeight);
        }
        pager.requestLayout();
    }

    /**
     * Assigns a month to each of the three adapters. The current real page gets the selected
     * month, the next page gets the month after, and the remaining one gets the month before.
     */
    public final void updateMonthPages() {
        if (!listsInitialized) {
            return;
        }
        Calendar calendar = getSelectedDate();
        // Month of the page on screen, passed to every adapter alongside its own month.
        int noticeDate = calendar.get(Calendar.MONTH);

        // 临近边界
        // (1) 最大时间或邻近最大时间
        if (CalendarUtils.isNearMaxDate(calendar)) {
            calendar = Calendar.getInstance();
            calendar.set(2099, Calendar.DECEMBER, 1);
            monthAdapters[currentPageIndex % monthAdapters.length].setDate(calendar,
                    startWeek, noticeDate, selectedDate);
            calendar.set(1901, Calendar.FEBRUARY, 1);
            monthAdapters[(currentPageIndex + 1) % monthAdapters.length].setDate(calendar,
                    startWeek, noticeDate, selectedDate);
            calendar.set(2099, Calendar.NOVEMBER, 1);
            monthAdapters[(currentPageIndex + 2) % monthAdapters.length].setDate(calendar,
                    startWeek, noticeDate, selectedDate);
        } else if (CalendarUtils.isNearMinDate(calendar)) {
            // (2) 最小时间或邻近最小时间
            calendar = Calendar.getInstance();
            calendar.set(1901, Calendar.FEBRUARY, 1);
            monthAdapters[currentPageIndex % monthAdapters.length].setDate(calendar,
                    startWeek, noticeDate, selectedDate);
            calendar.set(1901, Calendar.MARCH, 1);
            monthAdapters[(currentPageIndex + 1) % monthAdapters.length].setDate(calendar,
                    startWeek, noticeDate, selectedDate);
            calendar.set(2099, Calendar.DECEMBER, 1);
            monthAdapters[(currentPageIndex + 2) % monthAdapters.length].setDate(calendar,
                    startWeek, noticeDate, selectedDate);
        } else {
            // 普通情况，
            for (int i = 0; i < monthAdapters.length; i++) {
                // Example: currentPageIndex 1 and selectedIndex 500 give adapters[1] = 500,
                // adapters[2] = 501 and adapters[0] = 499.
                int adapterIndex = (currentPageIndex + i) % monthAdapters.length;
                int position = i + selectedIndex;
                // 最后一个adapter显示前一页
                if (i == monthAdapters.length - 1) {
                    position = selectedIndex - 1;
                }
                calendar = CalendarUtils.getCalendarByIndex(position);
                WeekPagerAdapter monthAdapter = monthAdapters[adapterIndex];
                if (monthAdapter != null) {
                    monthAdapter.setDate(calendar, startWeek, noticeDate, selectedDate);
                }
            }
        }
        if (floatWeekView != null) {
            floatWeekView.setDate(reminderStore, selectedDate, true);
        }
    }

    /**
     * The minute tick catches a day change even without a date broadcast. The app's own actions
     * trigger targeted refreshes. Without an activity nothing is registered, and any exception
     * during registration is ignored.
     */
    public final void registerTimeReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction("com.evtelix.calendar.action.refresh_calendar_view");
            filter.addAction("com.evtelix.calendar.action.city_db_updated");
            filter.addAction("com.evtelix.calendar.action.dream_db_updated");
            filter.addAction("com.evtelix.calendar.action.refresh_weather");
            filter.addAction("com.evtelix.calendar.action.update_fortune");
            filter.addAction("com.evtelix.calendar.action.reminder_changed");
            filter.addAction("com.evtelix.calendar.action.refresh_huangli");
            filter.addAction("com.evtelix.calendar.action.refresh_city_name");
            filter.addAction("com.evtelix.calendar.action.city_changed");
            if (activity != null) {
                activity.registerReceiver(eventReceiver, filter);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Any exception is ignored, which also covers unregistering a receiver that was never
     * registered.
     */
    public final void unregisterTimeReceiver() {
        try {
            if (activity != null) {
                activity.unregisterReceiver(eventReceiver);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Index is the item position without headers. With 2 headers, index 1 rebinds adapter position
     * 3 with payload 1. Only CalendarHolder items are updated, and each gets selectedDate first.
     */
    public final void refreshCardAt(int index) {
        if (!isAdded() || adapter == null || index < 0) {
            return;
        }
        Object item = ListUtilsKt.getOrNull(adapter.getItems(), index);
        if (item instanceof CalendarHolder) {
            (((CalendarHolder) item)).setCalendar(selectedDate);
            adapter.notifyItemChanged(index + adapter.getHeaderCount(), Integer.valueOf(1));
        }
    }

    public final void refreshAll() {
        // Order matters: the week start is read first, then the header, the month contents, the
        // rebind, and finally the pager height for the new month.
        startWeek = CalendarUtils.getStartWeek();

        if (weekHeaderView != null) {
            weekHeaderView.refreshFirstDay();
        }
        updateMonthPages();
        refreshDayData(null);
        updateViewHeight();
    }

    /**
     * true switches to info-flow mode, showing its title bar and back icon and hiding the normal
     * title bar and side ad. false restores the calendar title. It does nothing until all four
     * views are bound.
     */
    public final void toggleCardNews(boolean show) {
        if (!isAdded()) {
            return;
        }
        if (titleBarView == null || infoFlowTitleBar == null || backToCalendarIcon == null || sideAdView == null) {
            return;
        }
        if (show) {
            titleBarView.setVisibility(View.GONE);
            infoFlowTitleBar.setVisibility(View.VISIBLE);
            backToCalendarIcon.setVisibility(View.VISIBLE);
            sideAdView.setVisibility(View.GONE);
            StatsHelper.onEvent("tabcalendar_cardnews_show");
        } else {
            titleBarView.setVisibility(View.VISIBLE);
            infoFlowTitleBar.setVisibility(View.GONE);
            backToCalendarIcon.setVisibility(View.GONE);
            sideAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener(@NonNull NoticeGroup notice) {
        if (!isAdded() || noticeIndex == -1 || adapter == null) {
            return;
        }
        Object item = ListUtilsKt.getOrNull(adapter.getItems(), noticeIndex);
        if (item instanceof NoticeGroup) {
            NoticeGroup group = (NoticeGroup) item;
            group.setTitle(notice.getTitle());
            group.setNotices(notice.getNotices());
            adapter.notifyItemChanged(noticeIndex + adapter.getHeaderCount());
        }
    }

    @Override
    public void onDataLoaded(Pair<CalendarTabEntity, List<?>> data) {
        if (!isAdded() || data == null) {
            return;
        }
        dataLoaded = true;
        // refreshTime is recorded even when the entity turns out to be null.
        refreshTime = System.currentTimeMillis();
        CalendarTabEntity entity = data.first;
        if (entity == null) {
            return;
        }
        tabHeaderView.setData(entity);

        List<?> items = data.second;
        if (adapter != null && items != null) {
            // Records the position of the almanac, notice and fortune items. indexOf returns the
            // first equal item, so each index is that item's first position.
            for (Object item : items) {
                if (item instanceof AlmanacCalendarHolder) {
                    calendarCardIndex = items.indexOf(item);
                } else if (item instanceof NoticeGroup) {
                    noticeIndex = items.indexOf(item);
                } else if (item instanceof SimpleCalendarHolder) {
                    fortuneIndex = items.indexOf(item);
                }
            }
            dataSize = items.size();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        CalendarTabEntity.ExtraConfig config = entity.getExtraConfig();
        // The info-flow footer is added unless a config exists with showInfoFlow set to -1. It is
        // added at most once, while no footer exists yet.
        if (config == null || config.getShowInfoFlow() != -1) {
            if (adapter != null && adapter.getFooterCount() <= 0) {
                if (adapter.getFooterCount() <= 0) {
                    adapter.addFooterView(new HeaderViewCreator() {
                        @Override
                        public View createView(LayoutInflater inflater, ViewGroup parent) {
                            // The container is built the first time the footer is bound, and the
                            // same instance is handed to the recycler view.
                            if (infoFlowContainer == null) {
                                createInfoFlowFooterView();
                                recyclerView.setMInfoFlowFooter(infoFlowContainer);
                            }
                            return infoFlowContainer;
                        }
                    });
                } else {
                    dataSize = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // left top
        if (entity.getAdLeftTop() != null && leftTopAdIcon != null) {
            leftTopAdIcon.bindAd((AdBase) entity.getAdLeftTop().getData());
        }
        // top ad
        if (titleAdView != null && CalendarUtils.isSameDay(selectedDate, Calendar.getInstance())) {
            titleAdView.loadAd(1501);
        }
        // side ad
        if (sideAdView != null) {
            sideAdView.loadAd(1502);
        }
        // Runs refreshAll so the month pages and pager height match the data just loaded.
        refreshAll();
    }

    /**
     * ------------------------------Event----------------------------
     */
    private void onTitleBackClick(View v) {
        scrollToTop(false);
    }

    private void onBackToCalendarIconClick(View v) {
        scrollToTop(false);
    }

    private boolean onListTouch(View view, MotionEvent event) {
        // After release or cancel, the snap to the selected week runs 50 ms later. Returning false
        // leaves the touch to the RecyclerView.
        if (event != null && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            ThreadUtils.postDelayed(CalendarTabFragment.this::scrollToSelected, 50);
        }
        return false;
    }

    /**
     * 当日历pager滑动的时候进行调用pager的onPageSelected的监听，通过这个监听来修改标题栏日期，
     *    以及当前选中的日历日期
     * @param position the new selected page position
     */
    @Override
    public void onPageSelected(int position) {
        // Programmatic moves that already went through setPagerPosition land on the same position
        // and are skipped here.
        if (position == currentPosition) {
            return;
        }
        updateCurrentPosition(position);
        StatsHelper.onEvent("tabcalendar_calendar_switch");
        // After a non-smooth jump from selectDate, the full refresh is posted at once, and the
        // pending flag is consumed on the first page change.
        if (pendingSmoothScroll) {
            pendingSmoothScroll = false;
            sendDelayedMessage(MESSAGE_WHAT_REFRESH_MONTH, 0);
        } else {
            // updateTitleDate如果传false则选中日期为标题栏日期
            updateTitleDate(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 注意这里：加了延时刷新，和左右滑动逻辑相关
     */
    @Override
    public void onPageScrollStateChanged(int dir) {
        // Every state change cancels the pending refresh. Only reaching idle posts a new one 40 ms
        // later, so one refresh runs after the swipe settles.
        removeMessages(MESSAGE_WHAT_REFRESH_MONTH);
        if (ViewPager.SCROLL_STATE_IDLE == dir) {
            sendDelayedMessage(MESSAGE_WHAT_REFRESH_MONTH, 40);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCalendarDb(DbRefreshEvent event) {
        if (!isAdded()) {
            return;
        }
        // Any database refresh event rebuilds the month pages and pager height, as long as the
        // fragment is still added.
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCardNotice(NoticeEvent event) {
        if (isAdded() && event != null && cardNewsPresenter != null && adapter != null) {
            // An enabled event only reports the notice. A disabled event asks the presenter for a
            // new notice card.
            if (event.getEnabled()) {
                reportNoticeIfAttached();
            } else {
                cardNewsPresenter.requestNoticeCard(event);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back_today:
                // Jumps to today without animation, then smoothly scrolls the list to its top.
                selectDate(Calendar.getInstance(), false);
                scrollToTop(true);
                break;
            case R.id.ll_title_date:
                showDatePicker();
                break;
            case R.id.iv_setting:
                SettingActivity.Companion.start(activity);
                StatsHelper.onEvent("tabcalendar_setting_click");
                break;
            default:
                break;
        }
    }

    /**
     * ------------------------------Listener----------------------------
     */
    public final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    // Compares against the today field, so the first tick after midnight reloads
                    // weather and resets to today. Later ticks that day do nothing.
                    if (!CalendarUtils.isSameDay(Calendar.getInstance(), today)) {
                        // 日期发生了变化
                        WeatherHelper.INSTANCE.loadWeather();
                        resetToToday();
                        persistSelectedDate();
                    }
                    break;
                case "com.evtelix.calendar.action.refresh_weather":
                    NotificationHelper.loadAndShowResidentNotification();
                    refreshDayData(null);
                    refreshCardAt(calendarCardIndex);
                    break;
                case "com.evtelix.calendar.action.city_changed":
                    // Rebinding the card lets its weather view load the new city's weather.
                    refreshCardAt(calendarCardIndex);
                    break;
                case "com.evtelix.calendar.action.refresh_huangli":
                    refreshCardAt(calendarCardIndex);
                    NotificationHelper.loadAndShowResidentNotification();
                    break;
                case "com.evtelix.calendar.action.refresh_city_name":
                    NotificationHelper.loadAndShowResidentNotification();
                    break;
                case "com.evtelix.calendar.action.update_fortune":
                    refreshCardAt(fortuneIndex);
                    NotificationHelper.loadAndShowResidentNotification();
                    break;
                case "com.evtelix.calendar.action.reminder_changed":
                    // A reminder change reloads the reminder data and passes true, so a notice
                    // report follows once loading completes.
                    loadCalendarDataAsync(true);
                    NotificationHelper.loadAndShowResidentNotification();
                    break;
                case "com.evtelix.calendar.action.refresh_calendar_view":
                    // Bounds come first, because refreshAll may change the week start and
                    // therefore the week rows.
                    updateScrollBounds();
                    refreshAll();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * ------------------------------Utils----------------------------
     */

    public final void pauseSideAd() {
        if (sideAdView != null) {
            sideAdView.cancelHide();
        }
    }

    public final void resumeSideAd() {
        if (sideAdView != null) {
            sideAdView.checkHide();
        }
    }

    public final void stopSideAd() {
        if (sideAdView != null) {
            sideAdView.cancelHide();
        }
    }

    public final void refreshTodayInfo() {
        if (infoPresenter != null) {
            infoPresenter.fetchFortune();
        }
    }

    /**
     * A negative target does nothing and 0 scrolls smoothly to the top. A larger target hides both
     * week headers and jumps there with no offset.
     */
    public final void scrollToPosition(int targetPos) {
        if (targetPos >= 0 && layoutManager != null && recyclerView != null) {
            if (targetPos > 0) {
                if (weekHeaderView != null) {
                    weekHeaderView.setTranslationY(-headerHeight);
                }
                if (floatWeekView != null) {
                    floatWeekView.setVisibility(View.GONE);
                }
                layoutManager.scrollToPositionWithOffset(targetPos, 0);
            } else {
                scrollToTop(true);
            }
        }
    }

    public final void scrollToTop(boolean smooth) {
        if (layoutManager == null || recyclerView == null) {
            return;
        }
        // Does nothing if the list is already at its top.
        if (recyclerView.canScrollVertically(-1)) {
            if (smooth) {
                recyclerView.smoothScrollToPosition(0);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public final void sendDelayedMessage(int what, long delay) {
        Message message = new Message();
        message.what = what;
        if (delay > 0) {
            messageHandler.sendMessageDelayed(message, delay);
        } else {
            messageHandler.sendMessage(message);
        }
    }

    public final void removeMessages(int what) {
        messageHandler.removeMessages(what);
    }

    /**
     * 计算浮动周视图相关的滑动距离
     */
    public final void updateScrollBounds() {
        if (!isAdded() || floatWeekView == null || selectedDate == null) {
            return;
        }
        int height = floatWeekView.getFloatWeekViewHeight();
        floatWeekHeight = height;
        firstWeekOffset = (CalendarUtils.getWeekIndex(selectedDate.getTimeInMillis(),
                startWeek) - 1) * weekItemHeight - headerHeight;
        lastWeekOffset = firstWeekOffset - weekItemHeight;
    }

    /**
     * Turns on lunar display on every month adapter and rebinds them all, then updates the float
     * week view with the selected date.
     */
    public final void refreshMonthAdapters() {
        for (WeekPagerAdapter adapter : monthAdapters) {
            if (adapter != null) {
                adapter.setShowLunar(true);
                adapter.notifyDataSetChanged();
            }
        }
        if (floatWeekView != null) {
            floatWeekView.setDate(reminderStore, selectedDate, true);
        }
    }


    public final View getTopItem() {
        if (layoutManager == null) {
            return null;
        }
        // Adapter position 0 is the banner header. A null result means the top of the list is
        // scrolled out of the laid-out views.
        return layoutManager.findViewByPosition(0);
    }

    /**
     * 定位到选择日期相应的位置
     */
    public final void scrollToSelected() {
        if (!isAdded()) {
            return;
        }
        View topItem = getTopItem();
        if (topItem == null || pager == null) {
            if (weekHeaderView != null) {
                weekHeaderView.setTranslationY(-headerHeight);
            }
            if (floatWeekView != null) {
                floatWeekView.setTranslationY(-(headerHeight + floatWeekHeight));
            }
            return;
        }
        if (recyclerView == null) {
            return;
        }
        // Example: week row 2, rows 100 px and header 60 px give targetOffset 200. Scrolling to
        // scrollY 140 (= firstWeekOffset) brings the selected week row to the top, while scrollY
        // -60 is the unscrolled state.
        int line = CalendarUtils.getWeekIndex(selectedDate.getTimeInMillis(), startWeek) - 1;
        int stickyDistance = headerHeight;
        int offset = weekItemHeight;

        int targetOffset = offset * line;
        // 标题栏已经粘在顶部
        if (isHeaderPinned) {
            // When pinned, scrollY at or below 80 returns to the top, and scrollY under 140 moves
            // to exactly 140. Anything further down stays as it is.
            if (scrollY <= targetOffset - stickyDistance * 2) {
                recyclerView.smoothScrollBy(0, -scrollY - stickyDistance);
            } else if (scrollY < targetOffset - stickyDistance) {
                recyclerView.smoothScrollBy(0, targetOffset - scrollY - stickyDistance);
            }
        } else {
            // When not pinned, scrollY at or below 40 (one row minus the header) returns to the
            // top, and scrollY under 140 moves to 140.
            if (scrollY <= offset - stickyDistance) {
                recyclerView.smoothScrollBy(0, -scrollY - stickyDistance);
            } else if (scrollY < targetOffset - stickyDistance) {
                recyclerView.smoothScrollBy(0, targetOffset - scrollY - stickyDistance);
            }
        }
    }

    /**
     * 更新标题栏日期
     *
     * @param force 为true时使用当前页的日期并播放提示动画
     */
    @SuppressLint("SetTextI18n")
    public final void updateTitleDate(boolean force) {
        // force uses the page's month and pulses the icon. Otherwise the exact selected day is
        // shown and the back-to-today icon and title ad are toggled.
        Calendar calendar = force ? getSelectedDate() : selectedDate;

        String dateStr = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(calendar.getTime());

        if (titleDateText != null) {
            titleDateText.setText(dateStr);
        }

        // 资讯界面顶部日期
        if (infoFlowDateView != null) {
            infoFlowDateView.setText(dateStr + " " + CalendarUtils.formatWeekday(calendar, 1));
        }

        if (force) {
            if (alphaAnimator != null) {
                alphaAnimator.setTarget(titleDateIcon);
                alphaAnimator.start();
            }
        } else {
            if (CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
                if (backToTodayIcon != null) {
                    backToTodayIcon.setVisibility(View.INVISIBLE);
                }
                if (titleAdView != null) {
                    titleAdView.setAdVisibility(View.VISIBLE);
                }
            } else {
                if (backToTodayIcon != null) {
                    backToTodayIcon.setVisibility(View.VISIBLE);
                }
                if (titleAdView != null) {
                    titleAdView.setAdVisibility(View.GONE);
                }
            }
        }
    }

    public final void showDatePicker() {
        // Confirming a date jumps there without animation and then smoothly scrolls the list to
        // its top. Cancel and dismiss do nothing.
        SolarLunarDatePicker datePicker = new SolarLunarDatePicker(activity, SolarLunarDatePicker.PickerMode.YEAR_MONTH_DAY);
        datePicker.setListener(new SolarLunarDatePicker.DatePickerListener() {
            @Override
            public void onConfirm(SolarLunarDatePicker.SelectedDate date) {
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(date.year, date.month, date.day);
                CalendarTabFragment.this
                        .selectDate(selectedDate, false);
                CalendarTabFragment.this
                        .scrollToTop(true);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        // The picker opens on the currently selected day.
        datePicker.setDateFromCalendar(selectedDate);
        datePicker.show();
    }

    private kotlin.Unit onDayDoubleTapped(Calendar date) {
        // Order of checks: for days with sort order 2, 3 or 5, an active ad corner wins over the
        // festival page. Otherwise an active ad corner is shown, then the festival page for types
        // 2, 3 or 5, then the reminder list if the day has a label.
        AdCornerEntity adCorner = AdCornerCache.getAdCorner(date);
        DayInfo dayInfo = DayInfoCache.getCachedDayInfo(date);

        if (dayInfo != null && (dayInfo.getSortOrder() == 3 || dayInfo.getSortOrder() == 2 || dayInfo.getSortOrder() == 5)) {
            if (adCorner != null && adCorner.isInShowPeriod()) {
                adCorner.onClick(activity);
                StatsHelper.onEvent(adCorner.getStatisticEvent());
            } else {
                FestivalOneDayActivity.open(activity, date);
                StatsHelper.onEventValue("tabcalendar_calendar_twice_click", "festival");
            }
            // Returns null as the Kotlin Unit value the guide's callback expects.
            return null;
        }
        if (adCorner != null && adCorner.isInShowPeriod()) {
            adCorner.onClick(activity);
            StatsHelper.onEvent(adCorner.getStatisticEvent());
            return null;
        }

        if (dayInfo != null && (dayInfo.getType() == 3 || dayInfo.getType() == 2 || dayInfo.getType() == 5)) {
            FestivalOneDayActivity.open(activity, date);
            StatsHelper.onEventValue("tabcalendar_calendar_twice_click", "festival");
            return null;
        }

        if (reminderStore != null && !TextUtils.isEmpty(reminderStore.getDayLabel(date))) {
            ReminderListActivity.start(activity);
            StatsHelper.onEventValue("tabcalendar_calendar_twice_click", "reminder");
        }
        return null;
    }

    private void onHorizontalSlideTo(Calendar calendar) {
        // Used for dates in another month. It animates the pager and then resyncs the float week
        // view with selectedDate.
        selectDate(calendar, true);

        if (floatWeekView != null) {
            floatWeekView.setDate(reminderStore, selectedDate, true);
        }
    }

    public static void showSwitchMonthTip() {
        ToastUtils.showToast(R.string.switch_month_tip);
    }

    /**
     * Applies each animated height value and requests a layout so the pager follows the animation.
     */
    private void onHeightAnimated(ValueAnimator animation) {
        pager.setRealHeight((Integer) animation.getAnimatedValue());
        pager.requestLayout();
    }

    public final void loadCalendarDataAsync(boolean refreshCalendar) {
        // Only one load runs at a time. isLoading is cleared in onComplete, and only while the
        // fragment is still added.
        if (isLoading || activity == null) {
            return;
        }
        isLoading = true;

        // 加载完成数据之后修改adapter数据源，通知adapter更新UI改变
        Completable.create(this::loadCalendarData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onComplete() {
                        if (isAdded()) {
                            for (WeekPagerAdapter adapter : monthAdapters) {
                                if (adapter != null) {
                                    adapter.setDataProvider(reminderStore);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            isLoading = false;
                            if (refreshCalendar) {
                                reportNoticeIfAttached();
                            }
                        }
                    }
                });
    }

    public final void reportNoticeIfAttached() {
        if (isAdded() && cardNewsPresenter != null) {
            cardNewsPresenter.reportNotice();
        }
    }

    /**
     * Reloads the reminder data on the subscribing IO thread, then completes the Completable.
     */
    private void loadCalendarData(CompletableEmitter emitter) throws Exception {
        if (reminderStore != null) {
            reminderStore.reload(activity);
        }
        emitter.onComplete();
    }

    private CalendarRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * On the first attach after data has loaded, an InfoFlowFragment is added into the activity's
     * fl_infoflow_container. That container view is then moved into this footer on the next frame.
     * An attach before data has loaded leaves the listener in place for a later attach.
     */
    public final void createInfoFlowFooterView() {
        infoFlowContainer = new FrameLayout(activity);
        infoFlowContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        infoFlowContainer.setLayoutParams(params);
        infoFlowContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!infoFlowAdded && dataLoaded) {
                    infoFlowAdded = true;
                    try {
                        infoFlowFragment = InfoFlowFragment.newInstance(false);
                        getChildFragmentManager().beginTransaction()
                                .add(R.id.fl_infoflow_container, infoFlowFragment)
                                .commitAllowingStateLoss();
                        View target = activity.findViewById(R.id.fl_infoflow_container);
                        if (target == null) {
                            return;
                        }
                        infoFlowContainer.post(() -> moveToContainer(target));
                    } catch (Exception e) {
                    }
                    // Removed after the first attempt, even if adding the fragment threw. If the
                    // container was not found, the early return skips this, but infoFlowAdded
                    // already blocks repeats.
                    infoFlowContainer.removeOnAttachStateChangeListener(this);
                }
            }
            @Override
            public void onViewDetachedFromWindow(View v) {

            }

            // The container is only moved when its current parent is a ViewGroup. Any exception
            // during the move is ignored.
            private void moveToContainer(View target) {
                try {
                    ViewParent existParent = target.getParent();
                    if (existParent instanceof ViewGroup) {
                        ((ViewGroup) existParent).removeView(target);
                        infoFlowContainer.addView(target);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
