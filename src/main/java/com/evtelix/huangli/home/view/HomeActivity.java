/*
 * Hosts the home screen, where a tab bar picks which of five tab fragments is shown; fragments are
 * created on first use and cached by tab index in the fragments map. The launch helpers pack a tab
 * indicator and an optional date, scroll target and sub-tab into extras. handleIntent either opens
 * a data URI or dispatches those extras to the tab bar and the current fragment, then strips them
 * from the intent. onCreate sets up the views, the refresh broadcast receiver and the EventBus
 * subscription, posts delayed handler messages and shows the notification-permission guide, which
 * must close before an interstitial ad is shown. onPause resets the resumed flag and resume
 * timestamp, and onResume sets them again and requeues stale startup work.
 */
package com.evtelix.huangli.home.view;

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
import com.evtelix.huangli.ad.InterstitialAdManager;
import com.evtelix.huangli.app.AppStateManager;
import com.evtelix.huangli.app.CalendarApplication;
import com.evtelix.huangli.home.huangli.view.HuangliFragment;
import com.evtelix.huangli.home.tab.view.HomeTabLayout;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.startup.StartupChecker;
import com.evtelix.huangli.startup.StartupRecorder;
import com.umeng.umzid.pro.eq;
import com.umeng.umzid.pro.gk;
import com.umeng.umzid.pro.gq;
import com.umeng.umzid.pro.gr;
import com.umeng.umzid.pro.hg;
import com.umeng.umzid.pro.il;
import com.umeng.umzid.pro.jo;
import com.umeng.umzid.pro.km;
import com.umeng.umzid.pro.ko;
import com.umeng.umzid.pro.lm0;
import com.umeng.umzid.pro.lo;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.pl;
import com.umeng.umzid.pro.qo;
import com.umeng.umzid.pro.qq;
import com.umeng.umzid.pro.sq;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.tr;
import com.umeng.umzid.pro.wn;
import com.umeng.umzid.pro.zh;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the tab bar listener so tab changes and selections reach switchFragment, and
 * implements pl.a so that f() can move the tab bar.
 */
public class HomeActivity extends zh implements HomeTabLayout.TabListener, pl.a {

    private HomeTabLayout tabLayout;
    /**
     * Maps tab indicators to fragments; getCurrentFragment reads only this map, so it returns null
     * for a tab that has never been switched to.
     */
    private HashMap<Integer, pl> fragments;

    /**
     * Receives the numbered delayed messages posted from onCreate and onResume; il is given this
     * activity.
     */
    private final Handler handler = new il(this);

    private NotiPermGuideManager notiPermGuideManager;
    /**
     * True only between onResume and onPause; it is public so other code can read it.
     */
    public boolean resumed = false;
    /**
     * Stays true while the permission guide is up, so another guide request is ignored until one
     * of the guide callbacks clears it.
     */
    private boolean guideShowing = false;
    /**
     * Zero while paused, so getElapsedSinceResume gives a real duration only while the activity is
     * resumed.
     */
    private long resumeTimeMillis;
    private InterstitialAdManager adManager;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Only the home-tab refresh action re-renders the tab bar, and registerRefreshReceiver
            // subscribes to just this action.
            if (TextUtils.equals(intent.getAction(), "com.evtelix.calendar.action.refresh_home_tab")) {
                if (tabLayout != null) {
                    tabLayout.refresh();
                }
            }
        }
    };

    /**
     * Looks up both fragments in the cache, building missing ones with createFragment when lo.a
     * accepts the indicator, and falls back to instantiateFragment for the target. It then passes
     * both to a(to, from). Only a fragment from instantiateFragment is also added to the container
     * here; one from createFragment is only cached.
     */
    private void switchFragment(int toIndicator, int fromIndicator) {
        // Created here because a tab switch can be the first thing to touch the map.
        if (fragments == null) {
            fragments = new HashMap<>();
        }

        pl from = null;
        pl to = null;
        if (lo.a(fromIndicator)) {
            from = fragments.get(fromIndicator);
        }
        if (from == null && lo.a(fromIndicator)) {
            from = createFragment(fromIndicator);
            if (from != null) {
                fragments.put(fromIndicator, from);
            }
        }
        if (lo.a(toIndicator)) {
            to = fragments.get(toIndicator);
        }
        if (to == null && lo.a(toIndicator)) {
            to = createFragment(toIndicator);
            if (to != null) {
                fragments.put(toIndicator, to);
            }
        }
        // Fallback used when lo.a rejects toIndicator or createFragment returns null; an indicator
        // outside 0 to 4 still leaves to null.
        if (to == null) {
            to = instantiateFragment(toIndicator);
            if (to != null) {
                fragments.put(toIndicator, to);
                a(R.id.home_activity_fragment_container, 0, new lm0[]{to});
            }
        }

        a(to, from);

        if (from instanceof qo) {
            hg.a(from, true);
        }
        if (to instanceof qo) {
            hg.a(from, ((qo) to).s());
        }
    }

    /**
     * Opens the home screen on the given tab with no date, scroll target or sub-tab.
     */
    public static void start(Context context, int indicator) {
        startWithParams(context, indicator, null, null, null);
    }

    /**
     * Null or empty strings are left out of the bundle, so receivers see them as absent rather
     * than empty.
     */
    public static void startWithParams(Context context, int indicator, String date, String scrollTo, String subTab) {
        Bundle bundle = new Bundle();
        bundle.putInt("indicator", indicator);
        if (!TextUtils.isEmpty(date)) {
            bundle.putString("date", date);
        }
        if (!TextUtils.isEmpty(scrollTo)) {
            bundle.putString("scrollTo", scrollTo);
        }
        if (!TextUtils.isEmpty(subTab)) {
            bundle.putString("subTab", subTab);
        }
        mr.a(context, HomeActivity.class, bundle);
    }

    public static void startWithDate(Context context, int indicator, Calendar calendar) {
        // The date has no zero padding, so a one-digit month and day come out as in yyyy-3-5. A
        // null calendar sends no date but still asks to scroll to "top".
        startWithParams(context, indicator, calendar == null ? null : new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).format(calendar.getTime()), "top", null);
    }

    /**
     * A hot-interstitial call shows the ad with the event's value and shows nothing when param is
     * null; a non-hot call shows the default ad.
     */
    private void showAd(boolean fromHotInterstitial, gk param) {
        if (adManager == null) {
            return;
        }
        if (fromHotInterstitial && param != null) {
            adManager.show(this, param.a());
        } else if (!fromHotInterstitial) {
            adManager.show(this);
        }
    }

    /**
     * Called once at start (not hot, null param) and for each gk event. It first resets the ad
     * manager when the event's value is at least sq.a_4.c(). Every guide outcome clears the flag
     * and then calls showAd, so the ad waits until the guide is finished.
     */
    private void maybeShowGuide(boolean fromHotInterstitial, gk param) {
        if (adManager != null && param != null && param.a() >= sq.a_4.c()) {
            adManager.reset();
        }

        if (guideShowing || (adManager != null && adManager.isShowing())) {
            // 有热插屏广告时，不显示引导
            return;
        }
        // Set before the guide is shown, so a gk event that arrives while the guide is open is
        // dropped.
        guideShowing = true;
        notiPermGuideManager = NotiPermGuideManager.Companion.show(this, 1, true, new NotiPermGuideManager.Callback() {
            @Override
            public void onGranted() {
                super.onGranted();
                guideShowing = false;
                showAd(fromHotInterstitial, param);
            }

            @Override
            public void onDenied() {
                super.onDenied();
                guideShowing = false;
                showAd(fromHotInterstitial, param);
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
                guideShowing = false;
                showAd(fromHotInterstitial, param);
            }
        });
    }

    /**
     * Removes the data URI and every extra that startWithParams writes, so handling the same
     * intent again does not repeat the navigation.
     */
    private void clearIntentExtras(Intent intent) {
        if (intent != null) {
            intent.setData(null);
            intent.removeExtra("date");
            intent.removeExtra("indicator");
            intent.removeExtra("scrollTo");
            intent.removeExtra("subTab");
        }
    }

    private void openUri(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                eq.a(this, data);
            }
        }
    }

    /**
     * Resets qq.a with 0 first and skips the intent when gq.a_4.a returns true. Otherwise it hands
     * tr.b one of two tasks: dispatch the extras when there is no data URI, or open the URI when
     * there is one. Both tasks clear the intent afterwards.
     */
    private void handleIntent(Intent intent) {
        qq.a.a(0L);
        if (intent != null && !gq.a_4.a(this, intent)) {
            tr.b(intent.getData() == null ? () -> {
                dispatchIntent(intent);
                clearIntentExtras(intent);
            } : () -> {
                openUri(intent);
                clearIntentExtras(intent);
            });
        }
    }

    /**
     * Maps tab index 0 to 4 to a fragment class and gets the instance from a(clz); any other index
     * gives null. The cases must stay in the same order as in instantiateFragment.
     */
    private pl createFragment(int index) {
        Class<?> clz;
        switch (index) {
            case 0:
                clz = km.class;
                break;

            case 1:
                clz = HuangliFragment.class;
                break;

            case 2:
                clz = qo.class;
                break;

            case 3:
                clz = wn.class;
                break;

            case 4:
                clz = jo.class;
                break;

            default:
                return null;
        }

        return (pl) a(clz);
    }

    /**
     * When the extra is absent the default is -1, which keeps the current tab. Otherwise the tab
     * bar is moved before getCurrentFragment runs, so the intent goes to the fragment for the tab
     * now indicated.
     */
    private void dispatchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        int indicator = intent.getIntExtra("indicator", -1);
        if (indicator != -1) {
            setTabIndicator(indicator);
        }
        pl currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.a(intent);
        }
    }

    private pl instantiateFragment(int index) {
        switch (index) {
            case 0:
                return new km();

            case 1:
                return new HuangliFragment();

            case 2:
                return new qo();

            case 3:
                return new wn();

            case 4:
                return new jo();

            default:
                return null;
        }
    }

    /**
     * The from-indicator comes from ko.c(), not from the caller.
     */
    private void switchTabTo(int index) {
        switchFragment(index, ko.c());
    }

    /**
     * Resets the application-wide flag as it reads it, so one setting finishes only one launch or
     * intent.
     */
    private boolean finishIfFlagged() {
        if (CalendarApplication.needFinishHome()) {
            CalendarApplication.setNeedFinishHome(false);
            finish();
            return true;
        }
        return false;
    }

    private void initTabLayout() {
        tabLayout = findViewById(R.id.home_activity_tab_layout);
        tabLayout.setTabListener(this);
        tabLayout.refresh();
    }

    /**
     * A registration error is swallowed and only costs the broadcast refreshes;
     * unregisterRefreshReceiver likewise ignores the error thrown when nothing was registered.
     */
    private void registerRefreshReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evtelix.calendar.action.refresh_home_tab");
            registerReceiver(refreshReceiver, intentFilter);
        } catch (Throwable ignored) {
        }
    }

    private void unregisterRefreshReceiver() {
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onTabChanged(int toIndicator, int fromIndicator, boolean fromUser) {
        switchFragment(toIndicator, fromIndicator);
    }

    @Override
    public void onTabReselected(int index, boolean refresh) {
    }

    /**
     * Switches first so the selected tab's fragment is already cached when it receives the
     * selection state.
     */
    @Override
    public void onTabSelected(int index, boolean selected) {
        switchTabTo(index);

        pl currentFragment;
        if (fragments == null) {
            currentFragment = null;
        } else {
            currentFragment = fragments.get(index);
        }
        if (currentFragment != null) {
            currentFragment.a(selected);
        }
    }

    public void setTabIndicator(int indicator) {
        if (tabLayout != null) {
            tabLayout.setCurrentIndication(indicator);
        }
    }

    /**
     * Callback from pl.a that moves the tab bar to the indicator from ko.b().
     */
    @Override
    public void f() {
        setTabIndicator(ko.b());
    }

    /**
     * Turns off the exit animation, to match the zero transition set in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns null before initTabLayout has run, or when the current tab's fragment is not cached
     * yet.
     */
    public pl getCurrentFragment() {
        if (tabLayout == null) {
            return null;
        }
        int currentIndication = tabLayout.getCurrentIndicator();
        return fragments == null ? null : fragments.get(currentIndication);
    }

    /**
     * While paused, resumeTimeMillis is 0, so this returns the raw current epoch time.
     */
    public long getElapsedSinceResume() {
        return System.currentTimeMillis() - resumeTimeMillis;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate. A launch without a data URI uses
        // ThemeForHomeWhite, and a launch with one uses ThemeForHome.
        int theme = getIntent() == null || getIntent().getData() == null ? R.style.ThemeForHomeWhite : R.style.ThemeForHome;
        setTheme(theme);
        super.onCreate(savedInstanceState);

        // Returning here skips the views, receiver and EventBus registration, yet onDestroy still
        // runs its unregister steps; the receiver's unregister catches the resulting error.
        if (finishIfFlagged()) {
            return;
        }

        setContentView(R.layout.activity_home);

        j();

        // close activity`s animation
        overridePendingTransition(0, 0);

        qq.a.l();

        // The tab bar must exist before handleIntent runs, because dispatchIntent moves it and
        // reads the current tab from it.
        initTabLayout();

        handleIntent(getIntent());

        registerRefreshReceiver();

        // Registration is needed for showHotInterstitial to receive gk events.
        EventBus.getDefault().register(this);

        // The delayed messages, the ad manager and the guide are set up only when the startup
        // check does not ask to finish. Without adManager, showAd does nothing and the guide is
        // not held back by an ad.
        if (StartupChecker.INSTANCE.shouldFinish()) {
            finish();
        } else {
            handler.sendEmptyMessageDelayed(1, 150L);
            handler.sendEmptyMessageDelayed(2, 250L);
            handler.sendEmptyMessageDelayed(3, 500L);
            adManager = new InterstitialAdManager();

            // With a null param this cannot reset the ad manager, and once the guide ends the
            // default ad is shown.
            maybeShowGuide(false, null);

            handler.sendEmptyMessageDelayed(6, 1500L);
            handler.sendEmptyMessageDelayed(4, 1500L);

            handler.sendEmptyMessageDelayed(7, 2000L);
            sr.a("home_start");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the startup timestamps that onResume passes to isRecent.
        StartupRecorder.INSTANCE.setLastCheckTime(0L);
        StartupRecorder.INSTANCE.setLastRefreshTime(0L);
        ko.a();

        unregisterRefreshReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When the finish flag is set, the activity finishes and the new intent is dropped.
        if (finishIfFlagged()) {
            // do nothing
        } else {
            handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Zeroed so the resume timestamp is not kept after the activity stops being visible.
        resumeTimeMillis = 0;
        resumed = false;

        gr.e.b(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeTimeMillis = System.currentTimeMillis();
        resumed = true;

        gr.e.b(true);
        gr.e.a();

        AppStateManager.getInstance().onHomeResume();

        if (adManager != null) {
            adManager.onResume();
        }
        if (notiPermGuideManager != null) {
            // 进入App后，再次需要校验GUIDE
            notiPermGuideManager.recheck();
        }

        // Messages 5 and 3 are queued only when the matching timestamp is not recent, which limits
        // repeated checks and refreshes on frequent resumes.
        StartupRecorder startup = StartupRecorder.INSTANCE;
        if (!startup.isRecent(startup.getLastCheckTime())) {
            handler.sendEmptyMessageDelayed(5, 300L);
        }
        if (!startup.isRecent(startup.getLastRefreshTime())) {
            handler.sendEmptyMessageDelayed(3, 500L);
        }
    }

    /**
     * EventBus delivers each posted gk here on the main thread. The event goes through the guide
     * first, so the ad never overlaps the permission guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showHotInterstitial(gk param) {
        maybeShowGuide(true, param);
    }
}
