/*
 * Hosts the fortune tab. It places either FortuneFragment (user info has a name) or
 * FortuneSampleFragment in fl_container, fetches fortune data through FortuneTabHelper, and shows
 * loading and error states. onActivityCreated reads the config, registers a receiver for the fetch
 * and update broadcasts, restores or adds the child, checks cache and network, and starts a fetch.
 * A successful fetch broadcasts update_fortune and refreshes the content directly; the updated
 * flag stops this fragment's own broadcast from refreshing a second time. Fetches requested while
 * the tab is hidden wait in pendingRefresh until onPageVisible, and the receiver is unregistered
 * in onDestroy.
 */
package com.ralrazo.home.fortune.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.Analytics;

import app.birthday.BirthdayReminder;
import app.fortune.FortuneTabHelper;
import app.fortune.model.BirthInfo;
import app.util.ActivityUtils;
import app.util2.NetworkUtil;
import app.util2.ToastUtils;

import com.ralrazo.home.base.fragment.BaseTabFragment;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;
import com.sdk.adsdk.view.ErrorView;
import com.sdk.adsdk.view.LoadingView;

public class FortuneTabFragment extends BaseTabFragment {

    /**
     * Normally only one of the two children sits in fl_container; sampleFragment is cleared when
     * the real fragment replaces it.
     */
    public FortuneSampleFragment sampleFragment = null;
    public FortuneFragment fortuneFragment = null;
    public SimpleTitleBar titleBar;
    public LoadingView loadingView;
    public ErrorView errorView;
    /**
     * Set when a fetch is wanted but the tab is not showing. onPageVisible() (the tab shown) or a resumed broadcast
     * consumes it.
     */
    public boolean pendingRefresh = false;
    // 该loading用于控制数据加载状态，请求结束（成功或失败）后置为false
    public boolean loading = false;
    public boolean updated = false; // 该值用于标识设置更新后收到更新广播是否是本地发送的
    /**
     * Non-null after initConfig; hasName() on it decides which child is shown.
     */
    public BirthInfo fortuneConfig;
    public String subTab;

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // subTab is handed to FortuneFragment once in onPageVisible() (the tab shown) and then cleared.
            subTab = intent.getStringExtra("subTab");
        }
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_fortune, container,false);
    }

    @Override
    public void initViews(View rootView) {
        // On early return the title bar, loading view and error view stay null.
        if(rootView == null || activity2 == null){
            return;
        }
        titleBar = rootView.findViewById(R.id.activity_title_bar);
        activity2.setClipPaddingView(titleBar);
        loadingView = rootView.findViewById(R.id.view_loading);
        errorView = rootView.findViewById(R.id.view_error);

        Analytics.logEvent("tabfortune_show");
    }

    private void onRetryClick(View view){
        fetchFortune();
    }

    @Override
    public void loadData() {
        // 标记在tab可见时拉取数据
        pendingRefresh = true;
    }

    /**
     * Reuses an existing instance. add is used only from onActivityCreated, when the container
     * holds no restored child. commitAllowingStateLoss lets the commit go through after state has
     * been saved, and exceptions are swallowed.
     */
    public final void addFortuneFragment() {
        try {
            if (fortuneFragment == null) {
                fortuneFragment = new FortuneFragment();
                fortuneFragment.setBirthInfo(fortuneConfig);
            }
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container, fortuneFragment)
                    .commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    public final void addSampleFragment() {
        try {
            if (sampleFragment == null) {
                sampleFragment = new FortuneSampleFragment();
            }
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container, sampleFragment)
                    .commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    /**
     * Only one request runs at a time. loading is cleared by onSuccess, onError and
     * onOffline.
     */
    public final void fetchFortune() {
        // Example: two fetch broadcasts in quick succession start only one request, because the
        // second call sees loading still true.
        if (loading) {
            return;
        }
        loading = true;
        FortuneTabHelper.fetchFortune(BirthdayReminder.INSTANCE.loadUserInfo(), fetchCallback);
    }

    /**
     * Each callback first checks isAdded() and returns without touching any state if the fragment
     * is no longer attached.
     */
    public final FortuneTabHelper.FortuneLoadListener fetchCallback = new FortuneTabHelper.FortuneLoadListener() {
        @Override
        public void onStart() {
            if (!isAdded()) {
                return;
            }
            if (loadingView != null) {
                loadingView.setVisibility(true);
            }
        }

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            refreshTime = System.currentTimeMillis();
            loading = false;
            // Set before the broadcast is sent, so this fragment's receiver recognises its own
            // update, skips refreshContent and resets the flag; the content is refreshed directly
            // below instead.
            updated = true;

            visible = true;
            if (activity2 != null) {
                activity2.sendBroadcast(new Intent("com.evtelix.calendar.action.update_fortune"));
            }
            if (loadingView != null) {
                loadingView.setVisibility(false);
            }
            if(errorView != null){
                errorView.showErrorIf(false, 0, null);
            }

            if (ActivityUtils.isActivityValid(activity2)) {
                refreshContent();
            }
        }

        @Override
        public void onError() {
            if (!isAdded()) {
                return;
            }
            loading = false;
            visible = true;
            if (loadingView != null) {
                loadingView.setVisibility(false);
            }
            // With cached fortune data the existing content stays on screen and only the toast
            // appears.
            if(!FortuneTabHelper.hasCachedFortune()){
                errorView.showErrorIf(true, 2, this::retryFetch);
            }
            ToastUtils.showToast(R.string.fetch_fortune_failed);
        }

        // Clears loading and hides the spinner, but shows no error view or toast.
        @Override
        public void onOffline() {
            if (!isAdded()) {
                return;
            }
            loading = false;
            visible = true;
            if (loadingView != null) {
                loadingView.setVisibility(false);
            }
        }

        private void retryFetch(View view){
            fetchFortune();
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals("com.evtelix.calendar.action.fetch_fortune", intent.getAction())) {
                // Fetch now if resumed, otherwise defer to onPageVisible() (the tab shown).
                if (isResumed()) {
                    pendingRefresh = false;
                    fetchFortune();
                } else {
                    // fragment未显示时，先记录需要更新
                    pendingRefresh = true;
                }
            } else if (TextUtils.equals("com.evtelix.calendar.action.update_fortune", intent.getAction())) {
                // Example: onSuccess sets updated, its broadcast arrives, the refresh is skipped
                // and updated goes back to false; a later broadcast from another sender then
                // refreshes the content.
                if (!updated) {
                    refreshContent();
                }
                updated = false;
            }
        }
    };

    /**
     * Registered on activity2, matching the unregisterReceiver call in onDestroy.
     */
    public final void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.fetch_fortune");
            filter.addAction("com.evtelix.calendar.action.update_fortune");
            if (activity2 != null) {
                activity2.registerReceiver(receiver, filter);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Used when switching from the sample to the real fragment, so replace removes the sample from
     * the container.
     */
    public final void replaceWithFortuneFragment() {
        try {
            if (fortuneFragment == null) {
                fortuneFragment = new FortuneFragment();
                fortuneFragment.setBirthInfo(fortuneConfig);
            }
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fortuneFragment)
                    .commitAllowingStateLoss();
        } catch (Exception ignored) {

        }
    }

    public final void refreshContent() {
        // 已配置用户信息时刷新FortuneFragment，否则重新读取配置后替换为FortuneFragment或刷新示例页
        if (fortuneConfig != null && fortuneConfig.hasName()) {
            // The branch is chosen by the config held before re-reading. An already shown
            // FortuneFragment is therefore kept and handed the fresh config.
            initConfig();
            updateFortuneFragment();
            titleBar.setDividerVisibility(View.GONE);
        } else {
            initConfig();
            if (fortuneConfig != null && fortuneConfig.hasName()) {
                replaceWithFortuneFragment();
                // Dropped so that later refreshes do not call refresh() on a sample that has been
                // removed.
                sampleFragment = null;
                titleBar.setDividerVisibility(View.GONE);
            } else {
                // When there is no sample instance, nothing is refreshed and the divider is left
                // unchanged.
                if (sampleFragment != null) {
                    sampleFragment.refresh();
                    titleBar.setDividerVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void updateFortuneFragment() {
        if (fortuneFragment != null) {
            fortuneFragment.setBirthInfo(fortuneConfig);
            fortuneFragment.refreshAll();
        }
    }

    public final void initConfig() {
        // Falls back to a new BirthInfo, so callers never see null afterwards.
        fortuneConfig = BirthdayReminder.INSTANCE.loadUserInfo();
        if (fortuneConfig == null) {
            fortuneConfig = new BirthInfo();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initConfig();
        registerReceiver();
        // After recreation the child fragment manager has already restored the previous child.
        // Reusing it avoids stacking a second fragment in the container.
        Object restored = getChildFragmentManager().findFragmentById(R.id.fl_container);
        if (restored instanceof FortuneFragment) {
            fortuneFragment = (FortuneFragment) restored;
            fortuneFragment.setBirthInfo(fortuneConfig);
            titleBar.setDividerVisibility(View.GONE);
        } else if (restored instanceof FortuneSampleFragment) {
            sampleFragment = (FortuneSampleFragment) restored;
            titleBar.setDividerVisibility(View.VISIBLE);
        } else if (fortuneConfig != null && fortuneConfig.hasName()) {
            addFortuneFragment();  // 配置了用户信息
            titleBar.setDividerVisibility(View.GONE);
        } else {
            addSampleFragment();
            titleBar.setDividerVisibility(View.VISIBLE);
        }

        // Rebuilds the cache when there are no daily entities.
        if (!FortuneTabHelper.hasDailyEntities()) {
            FortuneTabHelper.refreshCache();
        }

        // Shows the error view only when there is nothing cached and no network; the fetch below
        // is still attempted.
        if(!FortuneTabHelper.hasCachedFortune() && !NetworkUtil.isNetworkAvailable()){
            errorView.showErrorIf(true, 1, this::onRetryClick);
        }else{
            errorView.showErrorIf(false, 0,null);
        }

        fetchFortune();
    }

    /**
     * Static, so its value is shared by every instance. Set true when a fetch completes in any way
     * and false in onDestroy.
     */
    public static boolean visible;

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;

        try {
            if (activity2 != null) {
                activity2.unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reports "open" when the real fortune fragment exists and "not_open" while the sample
            // is in use.
            Analytics.logEventWithValue("tabfortune_show",
                    fortuneFragment != null ? "open" : "not_open");
        }
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        // Consumes a deferred request from loadData or from a broadcast that arrived while the tab
        // was not resumed.
        if (pendingRefresh) {
            pendingRefresh = false;
            fetchFortune();
        }

        if (fortuneFragment != null) {
            fortuneFragment.setPendingTab(subTab);
            subTab = null;
            // Reloads the real fortune content every time the tab becomes visible, independent of
            // any fetch.
            fortuneFragment.refreshAll();
        }
    }
}
