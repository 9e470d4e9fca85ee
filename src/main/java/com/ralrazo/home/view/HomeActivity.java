/*
 * Hosts the home screen: a HomeTabLayout driving which BaseTabFragment is shown, plus startup work
 * such as intent routing, delayed handler tasks, and ad and notification guide prompts. Tab layout
 * callbacks reach switchFragment, which finds a fragment in fragmentCache or among existing
 * fragments, or creates one, then swaps it with the previous one. Incoming intents are either
 * consumed by push handling, opened as deep links, or read for a tab type and passed to the
 * current fragment, and their data and extras are then stripped. A broadcast triggers tab
 * rebuilds, and an EventBus event triggers hot-start interstitials.
 */
package com.ralrazo.home.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ralrazo.app.CalendarApplication;
import com.ralrazo.app.base.BaseTabActivity;
import com.ralrazo.home.base.fragment.BaseTabFragment;
import com.ralrazo.home.calendar.fragment.CalendarTabFragment;
import com.ralrazo.home.fortune.fragment.FortuneTabFragment;
import com.ralrazo.home.huangli.view.HuangLiTabFragment;
import com.ralrazo.home.info.InfoFlowTabFragment;
import com.ralrazo.home.tab.view.HomeTabLayout;
import com.ralrazo.home.weather.fragment.WeatherTabFragment;
import com.ralrazo.notification.NotiPermGuideManager;
import com.evtelix.calendar.R;

import app.activity.ActivityStack;
import home.ad.HomeAdController;
import analytics.Analytics;
import deeplink.DeepLinkHandler;
import app.model.flags.LongBox;
import app.login.LoginManager;
import app.navigation.ActivityNavigator;
import app.prefs.AppRecordPrefs;
import app.prefs.CommonConfigPrefs;
import app.push.PushLinkHandler;
import startup.config.ConfigRepository;
import startup.config.SecurityCheckManager;
import app.ui.StatusBarUtils;
import tabconfig.TabConfig;
import tabconfig.TabTypeValidator;
import app.thread.ThreadUtils;
import app.ui.permission.MainHandler;
import app.upgrade.UpgradeManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseTabActivity implements
        HomeTabLayout.TabSelectionListener, BaseTabFragment.BackHandler {
    public HomeTabLayout tabLayout;
    /**
     * Keyed by tab type; created lazily in switchFragment, so readers must allow it to be null.
     */
    public HashMap<Integer, BaseTabFragment> fragmentCache;
    /**
     * Set on resume and zeroed on pause; getStayDuration subtracts it from the current time.
     */
    public long resumeTimestamp;
    public HomeAdController interstitialManager;
    public NotiPermGuideManager notiPermGuideManager;
    public final Handler handler = new MainHandler(this);
    public boolean resumed = false;
    /**
     * Blocks a second guide while one is open; cleared only by the guide callbacks through
     * setGuideShowing.
     */
    public boolean guideShowing = false;
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Any other action is ignored; a match rebuilds the tabs from TabConfig while keeping
            // the current type if it still exists.
            if (TextUtils.equals(intent.getAction(), "com.evtelix.calendar.action.refresh_home_tab")) {
                if (getTabLayout(HomeActivity.this) != null) {
                    getTabLayout(HomeActivity.this).refresh();
                }
            }
        }
    };

    /**
     * Both intent paths clear data and extras afterwards, so a later read of the same Intent finds
     * none of the values startWithParams wrote.
     */
    private void handleIndicatorIntent(Intent intent) {
        dispatchIntentToFragment(intent);
        clearIntentExtras(intent);
    }
    private void handleDataIntent(Intent intent) {
        handleUriIntent(intent);
        clearIntentExtras(intent);
    }

    // -------- 跳转 --------

    public static void start(Context context, int indicator) {
        startWithParams(context, indicator, null, null, null);
    }

    /**
     * indicator is always stored; date, scrollTo and subTab are put only when non-empty, so null
     * or "" leaves the key absent.
     */
    public static void startWithParams(Context context, int indicator, String date, String scrollTo, String subTab) {
        Bundle bundle = new Bundle();
        bundle.putInt("indicator", indicator);
        if (!TextUtils.isEmpty(date)) bundle.putString("date", date);
        if (!TextUtils.isEmpty(scrollTo)) bundle.putString("scrollTo", scrollTo);
        if (!TextUtils.isEmpty(subTab)) bundle.putString("subTab", subTab);
        ActivityNavigator.start(context, HomeActivity.class, bundle);
    }

    public static void startAtDate(Context context, int indicator, Calendar calendar) {
        String date = null;
        if (calendar != null) {
            // Pattern yyyy-M-d writes month and day without zero padding; a null calendar leaves
            // date null and so adds no date extra, while scrollTo is always "top".
            date = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(calendar.getTime());
        }
        startWithParams(context, indicator, date, "top", null);
    }

    // -------- public API --------

    public void setCurrentIndicator(int indicatorType) {
        if (tabLayout != null) {
            // setCurrentIndication first maps an absent type to an existing one, so any int is
            // accepted.
            tabLayout.setCurrentIndication(indicatorType);
        }
    }

    public BaseTabFragment getCurrentFragment() {
        if (tabLayout == null) return null;
        int type = tabLayout.getCurrentIndicator();
        // Null until the current type has passed through switchFragment.
        return fragmentCache != null ? fragmentCache.get(type) : null;
    }

    public long getStayDuration() {
        return System.currentTimeMillis() - resumeTimestamp;
    }

    @Override
    public void onBack() {
        // Back returns to the configured default tab.
        setCurrentIndicator(TabConfig.getDefaultIndicator());
    }

    // -------- lifecycle --------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 只用于“直达 data”的冷启动做主题切换
        if (getIntent() == null || getIntent().getData() == null) {
            // Theme is set before super.onCreate and setContentView so it applies to the inflated
            // views; intents without data get the white variant.
            setTheme(R.style.ThemeForHomeWhite);
        } else {
            setTheme(R.style.ThemeForHome);
        }

        super.onCreate(savedInstanceState);

        // Returns before any view or receiver setup, so tabLayout stays null; onDestroy still
        // runs, and the try around unregisterReceiver absorbs the error Android raises for a
        // receiver that was never registered.
        if (exitIfNeeded()) {
            return;
        }

        setContentView(R.layout.activity_home);
        applyTransparentStatusBar();
        overridePendingTransition(0, 0);

        AppRecordPrefs.INSTANCE.recordFirstEntryHomeActivity();

        // Builds the tabs and shows the first fragment before the intent is handled, so an
        // indicator extra switches away from a live tab.
        initTabLayout();

        handleIntent(getIntent());
        registerRefreshReceiver();
        EventBus.getDefault().register(this);

        // Placed after receiver and EventBus registration, so finishing here still leads to
        // onDestroy undoing both; it also skips the delayed tasks and ad setup below.
        if (SecurityCheckManager.INSTANCE.isBlocked()) {
            finish();
            return;
        }

        // 延迟任务由 MainHandler 按消息编号处理
        handler.sendEmptyMessageDelayed(1, 150L);
        handler.sendEmptyMessageDelayed(2, 250L);
        handler.sendEmptyMessageDelayed(3, 500L);

        interstitialManager = new HomeAdController();
        // Cold start: the null box skips the ad-destroy check, and once the guide closes
        // loadInterstitial calls loadAd directly.
        showInterstitialOrGuide(false, null);

        handler.sendEmptyMessageDelayed(6, 1500L);
        handler.sendEmptyMessageDelayed(4, 1500L);
        handler.sendEmptyMessageDelayed(7, 2000L);
        handler.sendEmptyMessageDelayed(8, 3000L);

        if (LoginManager.INSTANCE.isLoggedIn()) {
            Analytics.onEventWithParam("home_start", "already_login");
        } else {
            Analytics.onEvent("home_start");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (exitIfNeeded()) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start of the visible stretch measured by getStayDuration.
        resumeTimestamp = System.currentTimeMillis();
        resumed = true;

        // Upgrade prompts are enabled only between onResume and onPause.
        UpgradeManager.INSTANCE.setUpgradeEnabled(true);
        UpgradeManager.INSTANCE.showUpgradeDialog();

        ActivityStack.getInstance().finishActivitiesAboveHome();

        if (interstitialManager != null) interstitialManager.showPendingAd();
        if (notiPermGuideManager != null) notiPermGuideManager.checkPermissionChanged();

        // Messages 5 and 3 are queued again only when the stored startup or common config time
        // fails ConfigRepository's cache check.
        if (!ConfigRepository.INSTANCE.isCacheValid(ConfigRepository.INSTANCE.getLastStartupTime())) {
            handler.sendEmptyMessageDelayed(5, 300L);
        }
        if (!ConfigRepository.INSTANCE.isCacheValid(ConfigRepository.INSTANCE.getLastCommonConfigTime())) {
            handler.sendEmptyMessageDelayed(3, 500L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeTimestamp = 0;
        resumed = false;
        UpgradeManager.INSTANCE.setUpgradeEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets both stored config times to 0 and clears TabConfig as this screen goes away.
        ConfigRepository.INSTANCE.setLastStartupTime(0);
        ConfigRepository.INSTANCE.setLastCommonConfigTime(0);
        TabConfig.clear();
        unregisterRefreshReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish to suppress the exit animation, matching the zero transition
        // set in onCreate.
        overridePendingTransition(0, 0);
    }

    // -------- tab callbacks --------

    @Override
    public void onTabChanged(int newIndicator, int oldIndicator, boolean userAction) {
        // The tab layout has already updated its selection; this only swaps fragments.
        switchFragment(newIndicator, oldIndicator);
    }

    @Override
    public void onTabReselected(int indicatorType, boolean userAction) {
        // Reselect uses TabConfig's saved type as the previous one, then tells the fragment of the
        // reselected type about the visibility change, passing userAction.
        selectTab(indicatorType);
        BaseTabFragment fragment = fragmentCache != null ? fragmentCache.get(indicatorType) : null;
        if (fragment != null) fragment.onTabVisibilityChanged(userAction);
    }

    /**
     * Nothing to do here: onTabChanged already passed the old type to switchFragment.
     */
    @Override
    public void onTabUnselected(int oldIndicator, boolean userAction) {
    }

    public final boolean exitIfNeeded() {
        // When the flag is set, it is cleared and the activity finishes; callers must return
        // immediately on true.
        if (CalendarApplication.isPolicyAgreed()) {
            CalendarApplication.setPolicyAgreed(false);
            finish();
            return true;
        }
        return false;
    }

    public final void initTabLayout() {
        tabLayout = findViewById(R.id.home_activity_tab_layout);
        tabLayout.setTabListener(this);
        // refresh rebuilds from TabConfig and selects a type, which calls back into onTabChanged
        // or onTabReselected and so shows the first fragment.
        tabLayout.refresh();
    }

    public final void registerRefreshReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.refresh_home_tab");
            // Any Throwable is swallowed, leaving the receiver unregistered.
            registerReceiver(refreshReceiver, filter);
        } catch (Throwable ignored) {
        }
    }

    public final void unregisterRefreshReceiver() {
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Throwable ignored) {
        }
    }

    public final void selectTab(int indicator) {
        switchFragment(indicator, TabConfig.getSavedIndicator());
    }

    /**
     * Each side is looked up in fragmentCache, then through obtainCachedFragment among fragments
     * the base class already holds, and any hit is cached. Only the new side falls back to
     * createFragment, and only a newly created fragment is added to the container with showTab
     * before switchTabFragment swaps the two. An invalid old type gives a null old fragment, and
     * an unknown new type leaves the new one null.
     */
    public final void switchFragment(int indicatorInt, int oldIndicatorInt) {
        if (fragmentCache == null) fragmentCache = new HashMap<>();

        //1. 隐藏旧的
        BaseTabFragment oldFragment = TabTypeValidator.isValidType(oldIndicatorInt) ? fragmentCache.get(oldIndicatorInt) : null;
        if (oldFragment == null && TabTypeValidator.isValidType(oldIndicatorInt)) {
            oldFragment = obtainCachedFragment(oldIndicatorInt);
            if (oldFragment != null) {
                fragmentCache.put(oldIndicatorInt, oldFragment);
            }
        }
        //2. 显示新的
        BaseTabFragment newFragment = TabTypeValidator.isValidType(indicatorInt) ? fragmentCache.get(indicatorInt) : null;

        // 2.1 手动恢复
        if (newFragment == null && TabTypeValidator.isValidType(indicatorInt)) {
            newFragment = obtainCachedFragment(indicatorInt);
            if (newFragment != null) {
                fragmentCache.put(indicatorInt, newFragment);
            }
        }

        // 2.2 如果缓存没有，再新建
        if (newFragment == null) {
            newFragment = createFragment(indicatorInt);
            if (newFragment != null) {
                fragmentCache.put(indicatorInt, newFragment);
                showTab(R.id.home_activity_fragment_container, 0, newFragment);
            }
        }

        switchTabFragment(newFragment, oldFragment);

        // A WeatherTabFragment that is leaving sets dark status icons; one that is arriving sets
        // them from its own isDarkMode.
        if (oldFragment instanceof WeatherTabFragment) {
            StatusBarUtils.setDarkStatusIconForFragment(oldFragment, true);
        }
        if (newFragment instanceof WeatherTabFragment) {
            StatusBarUtils.setDarkStatusIconForFragment(newFragment, ((WeatherTabFragment) newFragment).isDarkMode());
        }
    }

    /**
     * Maps types 0 to 4 to the same fragment classes as createFragment; any other value gives
     * null.
     */
    public final BaseTabFragment obtainCachedFragment(int indicatorInt) {
        switch (indicatorInt) {
            case 0:
                return findTabFragment(CalendarTabFragment.class);
            case 1:
                return findTabFragment(HuangLiTabFragment.class);
            case 2:
                return findTabFragment(WeatherTabFragment.class);
            case 3:
                return findTabFragment(FortuneTabFragment.class);
            case 4:
                return findTabFragment(InfoFlowTabFragment.class);
            default:
                return null;
        }
    }

    public final BaseTabFragment createFragment(int indicatorInt) {
        switch (indicatorInt) {
            case 0:
                return new CalendarTabFragment();
            case 1:
                return new HuangLiTabFragment();
            case 2:
                return new WeatherTabFragment();
            case 3:
                return new FortuneTabFragment();
            case 4:
                return new InfoFlowTabFragment();
            default:
                return null;
        }
    }

    public final void handleIntent(Intent intent) {
        // Runs before the null check, so every call, even with a null intent, resets the stored
        // switch-to-background time.
        AppRecordPrefs.INSTANCE.saveSwitchToBackgroundTime(0);

        if (intent == null) {
            return;
        }
        // A push intent that the handler consumes stops all further routing.
        if (PushLinkHandler.INSTANCE.handleSchemePushIntent(this, intent)) {
            return;
        }

        // Intents without data are routed by their extras, and intents with data go to
        // DeepLinkHandler; both are run through ThreadUtils.runOnMainThread.
        if (intent.getData() == null) {
            ThreadUtils.runOnMainThread(() -> {
                handleIndicatorIntent(intent);
            });
        } else {
            ThreadUtils.runOnMainThread(() -> {
                handleDataIntent(intent);
            });
        }
    }

    public final void clearIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.setData(null);
        intent.removeExtra("date");
        intent.removeExtra("indicator");
        intent.removeExtra("scrollTo");
        intent.removeExtra("subTab");
    }

    public final void dispatchIntentToFragment(Intent intent) {
        if (intent == null) return;

        // -1 marks a missing extra; any other value goes through findValidIndicator, so a type
        // with no tab falls back to the first tab.
        int indicator = intent.getIntExtra("indicator", -1);
        if (indicator != -1) {
            setCurrentIndicator(indicator);
        }

        // Read after the switch, so the intent reaches the fragment of the requested tab.
        BaseTabFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.handleIntent(intent);
        }
    }

    public final void showInterstitialOrGuide(boolean isHotStart, LongBox hotStartIntervalBox) {
        // A hot start whose box value is at least the configured interval destroys the existing ad
        // before deciding what to show.
        if (interstitialManager != null && hotStartIntervalBox != null
                && hotStartIntervalBox.getValue() >= CommonConfigPrefs.INSTANCE.getHotStartInterstitialInterval()) {
            interstitialManager.destroyAd();
        }

        // Returns without showing anything while a guide is open or an ad is loading, and in that
        // case no load is triggered either.
        if (guideShowing || (interstitialManager != null && interstitialManager.isLoading())) {
            return;
        }
        // Failure, cancel and dismiss all clear the flag and then load the interstitial, so the ad
        // load waits for the guide's outcome.
        guideShowing = true;
        notiPermGuideManager = NotiPermGuideManager.Companion.create(this, 1, true, new NotiPermGuideManager.EmptyCallback() {
            @Override
            public void onFailed() {
                super.onFailed();
                setGuideShowing(HomeActivity.this, false);
                applyInterstitial(HomeActivity.this, isHotStart, hotStartIntervalBox);
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                setGuideShowing(HomeActivity.this, false);
                applyInterstitial(HomeActivity.this, isHotStart, hotStartIntervalBox);
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
                setGuideShowing(HomeActivity.this, false);
                applyInterstitial(HomeActivity.this, isHotStart, hotStartIntervalBox);
            }
        });
    }

    public final void handleUriIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            DeepLinkHandler.open(this, uri);
        }
    }

    public final void loadInterstitial(boolean isHotStart, LongBox hotStartIntervalBox) {
        if (interstitialManager == null) return;
        // A hot start with a box loads after its value as the interval, a hot start without a box
        // does nothing, and a cold start calls loadAd.
        if (isHotStart && hotStartIntervalBox != null) {
            interstitialManager.loadAdAfterInterval(this, hotStartIntervalBox.getValue());
        } else if (!isHotStart) {
            interstitialManager.loadAd(this);
        }
    }

    /**
     * These static bridges are what the anonymous guide callback and the receiver call to reach
     * instance members.
     */
    public static void applyInterstitial(HomeActivity activity, boolean isHotStart, LongBox hotStartIntervalBox) {
        activity.loadInterstitial(isHotStart, hotStartIntervalBox);
    }

    public static HomeTabLayout getTabLayout(HomeActivity activity) {
        return activity.tabLayout;
    }

    public static boolean setGuideShowing(HomeActivity activity, boolean showing) {
        activity.guideShowing = showing;
        return showing;
    }

    /**
     * LongBox events are delivered on the main thread and count as hot starts, with the box
     * carrying the interval value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHotInterstitial(LongBox data) {
        showInterstitialOrGuide(true, data);
    }
}
