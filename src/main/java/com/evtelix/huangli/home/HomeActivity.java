/*
 * Hosts the home screen's bottom tabs and keeps one TabFragment per tab indicator 0 to 4 in the
 * fragments map, showing the selected one and hiding the previous one. Launch intents pass through
 * handleIntent. IntentRouter gets the first chance to consume them; otherwise a posted task either
 * selects the tab named by the "indicator" extra and passes the intent to the current tab, or
 * hands the data Uri to UriHandler. Both paths then strip the extras they consumed. The activity
 * also runs the notification permission guide before each interstitial ad, using showingGuide so
 * only one guide runs at a time, and queues numbered delayed handler messages in onCreate and
 * onResume.
 */
package com.evtelix.huangli.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.app.AppSession;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.app.CalendarApplication;
import com.evtelix.huangli.ad.AdManager;
import com.evtelix.huangli.event.HotInterstitialEvent;
import com.evtelix.huangli.extras.ExtrasFragment;
import com.evtelix.huangli.guide.GuideShowStats;
import com.evtelix.huangli.guide.GuideTimestamps;
import com.evtelix.huangli.home.base.fragment.TabFragment;
import com.evtelix.huangli.home.calendar.view.CalendarFragment;
import com.evtelix.huangli.home.detail.HomeDetailFragment;
import com.evtelix.huangli.home.extra.ExtraFragment;
import com.evtelix.huangli.home.huangli.view.DayDetailLauncher;
import com.evtelix.huangli.home.tabdata.TabDataSource;
import com.evtelix.huangli.home.tabdata.TabValidator;
import com.evtelix.huangli.home.tab.view.HomeTabLayout;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.scheme.UriHandler;
import com.evtelix.huangli.scheme.dispatch.IntentRouter;
import com.evtelix.huangli.startup.StartupConfig;
import com.evtelix.huangli.stats.PageStats;

import analytics.Analytics;
import common.base.task.TaskRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.ui.DateUtils2;

/**
 * 首页 Activity：承载底部 Tab 切换
 */
public class HomeActivity extends BaseActivity implements HomeTabLayout.TabListener,
        TabFragment.ChildListener {

    private HomeTabLayout tabLayout;
    /**
     * Maps a tab indicator to its fragment and is created lazily in switchTo. It is also filled
     * with fragments found already added to the activity, so those are reused instead of being
     * loaded a second time.
     */
    private HashMap<Integer, TabFragment> fragments;
    private AdManager adManager;
    private NotiPermGuideManager notiGuide;

    // 通知栏权限引导是否正在显示，避免重复展示
    private boolean showingGuide = false;

    private final Handler handler = new HomeHandler(this);

    // 仅在 home 界面内部刷新 tab 采用的广播
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            // Only this action refreshes the tab bar. The receiver is registered in onCreate and
            // unregistered in onDestroy.
            if (TextUtils.equals(action, "com.evtelix.calendar.action.refresh_main_tab")) {
                if (tabLayout != null) {
                    tabLayout.refresh();
                }
            }
        }
    };

    public static void start(Context context, int indicator) {
        start(context, indicator, null, null, null);
    }

    public static void start(Context context, int indicator, String date, String scrollTo, String subTab) {
        DateUtils2.launch(context, HomeActivity.class, buildArgs(indicator, date, scrollTo, subTab));
    }

    /**
     * The pattern "yyyy-M-d" does not zero-pad, so a month of 3 and a day of 5 appear as "3" and
     * "5", not "03" and "05". A null calendar sends no date, and the scroll target is always
     * "top".
     */
    public static void start(Context context, int indicator, Calendar cal) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d", Locale.getDefault());
        String date = cal != null ? f.format(cal.getTime()) : null;
        start(context, indicator, date, "top", null);
    }

    /**
     * This overload adds a "permission" flag and does not go through buildArgs, so it never sets a
     * date, scroll target or sub tab.
     */
    public static void start(Context context, int indicator, boolean permission) {
        Bundle args = new Bundle();
        args.putInt("indicator", indicator);
        args.putBoolean("permission", permission);
        DateUtils2.launch(context, HomeActivity.class, args);
    }

    /**
     * Null or empty strings are left out of the Bundle entirely, so a reader sees them as absent.
     * The indicator is always stored, even a value that no tab handles.
     */
    private static Bundle buildArgs(int indicator, String date, String scrollTo, String subTab) {
        Bundle args = new Bundle();
        args.putInt("indicator", indicator);
        if (!TextUtils.isEmpty(date)) {
            args.putString("date", date);
        }
        if (!TextUtils.isEmpty(scrollTo)) {
            args.putString("scrollTo", scrollTo);
        }
        if (!TextUtils.isEmpty(subTab)) {
            args.putString("subTab", subTab);
        }
        return args;
    }

    /**
     * 显示中插广告
     */
    private void showInterstitialAd(boolean isCheckCacheTime, HotInterstitialEvent e) {
        if (adManager == null) return;

        // With cache checking on, the event supplies the cache time, and a null event shows no ad
        // at all. With cache checking off, the plain overload is used and the event is ignored.
        if (isCheckCacheTime && e != null) {
            adManager.showInterstitial(this, e.getCacheTime());
        } else if (!isCheckCacheTime) {
            adManager.showInterstitial(this);
        }
    }

    /**
     * 显示中插广告前需要先展示通知栏权限引导
     */
    private void showGuideThenAd(boolean isCheckCacheTime, HotInterstitialEvent e) {
        // 当前页面没有正在显示通知栏权限引导以及广告
        if (showingGuide || adManager.isShowing()) return;

        // 正在展示通知栏引导的标记置位true
        showingGuide = true;

        // 显示通知栏权限引导，引导结束后再展示广告
        notiGuide = NotiPermGuideManager.factory.show(this, 1, true, new NotiPermGuideManager.GuideListenerAdapter() {
            // Each of the three guide outcomes clears showingGuide before showing the ad, so a
            // later call can start a new guide. The ad therefore waits until the guide reports
            // that it closed or was not needed.
            @Override
            public void onDialogClosed() {
                super.onDialogClosed();
                showingGuide = false;
                showInterstitialAd(isCheckCacheTime, e);
            }

            @Override
            public void onGuideClosed() {
                super.onGuideClosed();
                showingGuide = false;
                showInterstitialAd(isCheckCacheTime, e);
            }

            @Override
            public void onNotNeeded() {
                super.onNotNeeded();
                showingGuide = false;
                showInterstitialAd(isCheckCacheTime, e);
            }
        });
    }

    /**
     * Runs after the intent has been routed or its Uri handled. It removes the data Uri and the
     * routing extras, so a later read of the same intent finds nothing left to act on.
     */
    private void clearIntentExtras(Intent intent) {
        if (intent == null) return;

        intent.setData(null);
        intent.removeExtra("date");
        intent.removeExtra("indicator");
        intent.removeExtra("scrollTo");
        intent.removeExtra("subTab");
    }

    private void handleUri(Intent intent) {
        if (intent == null) return;

        // The application is activated by an Uri
        Uri uri = intent.getData();
        if (uri != null) {
            UriHandler.handle(this, uri);
        }
    }

    /**
     * 处理启动 Intent；带 Uri 与不带 Uri 的都异步处理
     */
    private void handleIntent(Intent intent) {
        // The guide timestamp is reset to 0 for every incoming intent. This happens before
        // IntentRouter runs, so it applies even when the router consumes the intent.
        GuideTimestamps.instance.setLastShowTime(0L);

        // 优先处理路由分发，若已被处理则直接返回
        if (intent == null || IntentRouter.instance.route(this, intent)) return;

        // Uri 为空的 intent，一般是点击图标或者其它可以进入日历的入口
        if (intent.getData() == null) {
            // Both branches run through TaskRunner.post. In each, the extras are cleared inside
            // the same task, only after routing or Uri handling has read them.
            TaskRunner.post(() -> {
                routeIntent(intent);
                clearIntentExtras(intent);
            });
        } else {
            // The application is activated by an Uri
            TaskRunner.post(() -> {
                handleUri(intent);
                clearIntentExtras(intent);
            });
        }
    }

    /**
     * Maps an indicator to its fragment class and then looks for an instance of that class that
     * was already added. An unknown indicator returns null without any lookup. The cases must stay
     * in step with newFragment.
     */
    private TabFragment findTabFragment(int indicator) {
        Class<? extends TabFragment> clazz;
        switch (indicator) {
            case 0:
                clazz = CalendarFragment.class;
                break;
            case 1:
                clazz = DayDetailLauncher.class;
                break;
            case 2:
                clazz = ExtrasFragment.class;
                break;
            case 3:
                clazz = ExtraFragment.class;
                break;
            case 4:
                clazz = HomeDetailFragment.class;
                break;
            default:
                return null;
        }

        TabFragment fragment = findFragment(clazz);
        return fragment;
    }

    private void routeIntent(Intent intent) {
        if (intent == null)
            return;

        // Configure page indicator
        int indicator = intent.getIntExtra("indicator", -1);
        // -1 is the default when the extra is missing, so the tab is changed only when the caller
        // supplied one. The intent then goes to whatever fragment is current.
        if (indicator != -1) {
            setIndicator(indicator);
        }

        // 交给当前 Tab 处理
        TabFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.handleIntent(intent);
        }
    }

    /**
     * Returns null for any indicator outside 0 to 4, in which case switchTo loads nothing.
     */
    private TabFragment newFragment(int indicator) {
        switch (indicator) {
            case 0:
                return new CalendarFragment();
            case 1:
                return new DayDetailLauncher();
            case 2:
                return new ExtrasFragment();
            case 3:
                return new ExtraFragment();
            case 4:
                return new HomeDetailFragment();
        }

        return null;
    }

    /**
     * Select the destination fragment
     *
     * @param indicator Destination tab
     */
    private void selectFragment(int indicator) {
        switchTo(indicator, TabDataSource.getLastIndicator());
    }

    /**
     * Each fragment is resolved in up to three steps: the fragments map, then an already-added
     * instance (cached when found), and only for the target tab a new instance loaded into the
     * container. A previous fragment is never created here. For example, switching from a cached
     * tab 0 to a tab 3 that was never added: tab 0 comes from the map, findTabFragment finds no
     * instance for tab 3, newFragment builds an ExtraFragment, which is cached and loaded, and it
     * is then shown while tab 0 is hidden.
     */
    private void switchTo(int tabIndicator, int preTabIndicator) {
        if (this.fragments == null) {
            this.fragments = new HashMap<>();
        }
        // 获取上一个显示的Fragment
        TabFragment preFragment = TabValidator.isValid(preTabIndicator) ? fragments.get(Integer.valueOf(preTabIndicator)) : null;
        // 如果没有则从已添加的Fragment里面查找
        if (preFragment == null && TabValidator.isValid(preTabIndicator)) {
            preFragment = findTabFragment(preTabIndicator);
            if (preFragment != null) {
                fragments.put(preTabIndicator, preFragment);
            }
        }

        // 获取要显示的Fragment
        TabFragment showFragment = TabValidator.isValid(tabIndicator) ? fragments.get(Integer.valueOf(tabIndicator)) : null;
        // 如果没有则从已添加的Fragment里面查找
        if (showFragment == null && TabValidator.isValid(tabIndicator)) {
            showFragment = findTabFragment(tabIndicator);
            if (showFragment != null) {
                fragments.put(tabIndicator, showFragment);
            }
        }

        if (showFragment == null) {
            showFragment = newFragment(tabIndicator);
            if (showFragment != null) {
                // 保存并加载这个Fragment
                fragments.put(tabIndicator, showFragment);
                loadMultipleRootFragment(R.id.home_activity_fragment_container, 0, showFragment);
            }
        }
        // 显示当前的，隐藏上一个
        showHideFragment(showFragment, preFragment);
    }

    /**
     * Checked at the start of onCreate and onNewIntent. The flag is cleared before finish, so the
     * next check returns false.
     */
    private boolean finishIfRestart() {
        if (CalendarApplication.isPendingRestart()) {
            CalendarApplication.setPendingRestart(false);
            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The theme is set before super.onCreate so that it applies. Launches without a data Uri
        // get the white home theme, and launches with a Uri get the other theme.
        int theme = (intent == null || intent.getData() == null) ? R.style.AppThemeForHomeWhite : R.style.AppThemeForHome;
        this.setTheme(theme);
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView and everything after it, including receiver and
        // EventBus registration.
        if (finishIfRestart())
            return;

        setContentView(R.layout.activity_calendar_home);
        initWindow();
        overridePendingTransition(0, 0);
        GuideTimestamps.instance.onHomeCreated();
        initTabs();
        // initTabs runs first because routing calls setIndicator, which does nothing while
        // tabLayout is still null.
        handleIntent(getIntent());

        // 注册首页 tab 的刷新监听
        registerRefresh();

        // 注册EventBus
        EventBus.getDefault().register(this);

        // Schedule to do ...
        handler.sendEmptyMessageDelayed(1, 150);
        // Messages 2 and 3 follow message 1 at 200 and 500 ms. onResume queues message 3 again
        // whenever the stored guide time is not today.
        handler.sendEmptyMessageDelayed(2, 200);
        handler.sendEmptyMessageDelayed(3, 500);

        adManager = new AdManager();

        // adManager is created on the line above because showGuideThenAd calls
        // adManager.isShowing() without a null check. Passing false shows the ad without a cache
        // time.
        showGuideThenAd(false, null);

        handler.sendEmptyMessageDelayed(4, 1500L);

        Analytics.onEvent("home_start");

    }

    /**
     * Register the necessary receiver to allow refreshing main page
     */
    private void registerRefresh() {
        // Registration errors are swallowed, which leaves the tab bar without broadcast refreshes.
        // unregisterRefresh ignores errors the same way, including when registration never
        // happened.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.refresh_main_tab");
            registerReceiver(receiver, filter);
        } catch (Throwable t) { // NOSONAR
        }
    }

    private void unregisterRefresh() {
        try {
            unregisterReceiver(receiver);
        } catch (Throwable t) { // NOSONAR
        }
    }

    private void initTabs() {
        tabLayout = findViewById(R.id.home_activity_tab_layout);
        tabLayout.setTabListener(this);
        tabLayout.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both stored show times are reset to 0. These are the values onResume passes to
        // GuideShowStats.isToday when deciding whether to queue messages 5 and 3.
        StartupConfig.ShowTimes.setInterstitialTime(0L);
        StartupConfig.ShowTimes.setGuideTime(0L);
        TabDataSource.reset();
        unregisterRefresh();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (finishIfRestart())
            return;

        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStats.reporter.setVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStats.reporter.setVisible(true);
        PageStats.reporter.reportResume();

        AppSession.getInstance().refresh();


        // adManager stays null if onCreate returned early. notiGuide stays null until
        // showGuideThenAd has started a guide.
        if(adManager!=null){
            adManager.onResume();
        }
        if (notiGuide != null) {
            notiGuide.onResume();
        }

        // Message 5 is queued when the last interstitial time is not today, and message 3 when the
        // last guide time is not today. Both checks run again on every resume.
        if (!GuideShowStats.instance.isToday(StartupConfig.ShowTimes.getInterstitialTime())) {
            handler.sendEmptyMessageDelayed(5, 300);
        }

        if (!GuideShowStats.instance.isToday(StartupConfig.ShowTimes.getGuideTime())) {
            handler.sendEmptyMessageDelayed(3, 500);
        }

    }

    @Override
    public void onTabChanged(int tabIndicator, int preTabIndicator, boolean selectionUpdated) {
        // The tab bar callback drives switchTo directly, using the previous indicator the bar
        // reports.
        switchTo(tabIndicator, preTabIndicator);
    }

    @Override
    public void onTabReselected(int tabIndicator, boolean visible) {
        // Reselection first runs the switch again, with TabDataSource's last indicator as the
        // previous tab. It then passes the visible flag to the cached fragment, if there is one.
        selectFragment(tabIndicator);
        TabFragment fragment = fragments != null ? fragments.get(tabIndicator) : null;
        if (fragment != null) {
            fragment.onReselected(visible);
        }
    }

    @Override
    public void onTabUnselected(int tabIndicator, boolean visible) {
    }

    public void setIndicator(int indicator) {
        if (tabLayout != null) {
            tabLayout.setCurrentIndication(indicator);
        }
    }

    @Override
    public void onNeedRefresh() {
        // A child fragment that asks for a refresh moves the bar to TabDataSource's default
        // indicator.
        setIndicator(TabDataSource.getDefaultIndicator());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHotInterstitial(HotInterstitialEvent event) {
        // EventBus delivers hot interstitial events on the main thread. They take the same
        // guide-then-ad path, with cache checking on, so the event's cache time is used.
        showGuideThenAd(true, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that closing uses no animation, matching the zero
        // transition set in onCreate.
        overridePendingTransition(0, 0);
    }

    public TabFragment currentFragment() {
        // Returns null before initTabs has run, or while the current tab's fragment is not yet in
        // the map.
        if (tabLayout == null) return null;
        int indicator = tabLayout.getCurrentIndicator();
        return fragments != null ? fragments.get(indicator) : null;
    }


}
