/*
 * Shows the user's birth profile above a pager of fortune tabs, one child FortunePageFragment for
 * each period (today, tomorrow, week, month) that has data. initViews fills the header, builds the
 * tabs list and hands that same list to TabPagerAdapter, so buildTabs must refill it in place.
 * refreshAll repeats the header and tab building, then refreshes the selected child page or flags
 * the built pages for a later refresh. selectedTab is shared state: the page listener and
 * applyPendingTab write it, and analytics, refresh and unlocking read it. Registering with
 * EventBus in onCreate lets a RewardEvent start a rewarded video, and when that video finishes,
 * the selected tab's period is unlocked.
 */
package com.ralrazo.home.fortune.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tracking.TrackingUtils;

import analytics.Analytics;

import app.birthday.BirthdayReminder;

import callback.AdListener;

import click.ClickListenerWrapper;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.app.base.BaseFragment;
import com.ralrazo.home.fortune.activity.UserInfoActivity;
import com.ralrazo.home.fortune.view.DefNestedScrollView;
import com.ralrazo.notification.NotiPermGuideManager;
import com.evtelix.huangli.view.PagerSlidingTabStrip;
import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;
import app.navigation.ThemeUtils;

import appbase.AppContextHolder;

import app.util2.DensityUtils;

import event.RewardEvent;

import app.fortune.FortuneTabHelper;

import lunar.LunarCalendar;

import app.fortune.model.BirthInfo;
import app.fortune.model.FortuneTab;

import app.notification.NotificationHelper;

import app.prefs.FortunePrefs;
import app.prefs.LocalPushPrefs;

import request.AdRequest;

import app.thread.ThreadUtils;

import app.util.ActivityUtils;
import app.util.ListUtilsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 运势详情列表样式
 */
public class FortuneFragment extends BaseFragment {

    /**
     * These header views are looked up in initViews; bindUserInfo returns early while headView is
     * still null, so a call before initViews changes nothing.
     */
    public ImageView headView;
    public TextView nameView;
    public ImageView genderView;
    public TextView birthView;
    public TextView zodiacView;
    public TextView subscribeView;

    /**
     * Set in onCreate only when the host is a BaseActivity and stays null otherwise; while null,
     * the edit click, tab analytics and reward video skip their work.
     */
    public BaseActivity baseActivity;
    /**
     * Supplied through setBirthInfo and read by bindUserInfo and buildTabs, so it must be set
     * before initViews, or followed by refreshAll, to show up.
     */
    public BirthInfo birthInfo = null;            // 用户出生信息
    /**
     * Captured once in initViews; buildTabs derives the today and tomorrow dates from it, and
     * refreshAll does not renew it.
     */
    public Calendar today = null;                  // 今天
    public ViewPager viewPager = null;
    public TabPagerAdapter adapter = null;
    public PagerSlidingTabStrip tabStrip = null;
    /**
     * Created by onSubscribeClick; updateSubscribeButton asks it to recheck the permission only
     * when it exists.
     */
    public NotiPermGuideManager guideManager = null;
    /**
     * Becomes true in updateSubscribeButton when notifications are found off; on a later call with
     * notifications on, it selects the disabled already-on look instead of hiding the button.
     */
    public boolean subscribed = false;

    /**
     * This is the single list shared with TabPagerAdapter; buildTabs clears and refills it, so the
     * adapter sees new tabs after notifyDataSetChanged.
     */
    public ArrayList<FortuneTab> tabs = new ArrayList<>();
    public final PageChangeListener pageListener = new PageChangeListener();
    /**
     * An index into tabs, not a tab type; getTabTypeAt maps it to the type, because missing
     * periods shift the positions.
     */
    public int selectedTab = 0;
    /**
     * A tab key waiting for applyPendingTab; it stays set after being applied.
     */
    public String pendingTab = null;

    // tab页面
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Same list object as FortuneFragment.tabs, so the count and the titles follow each
         * buildTabs refill.
         */
        public List<FortuneTab> tabs;
        /**
         * Holds pages built by getItem, keyed by position; an entry stays until a later getItem
         * for that position replaces it, and getPage returns null for a position not built here.
         */
        public final SparseArray<FortunePageFragment> pages = new SparseArray<>();

        public TabPagerAdapter(FragmentManager fm, List<FortuneTab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        public FortunePageFragment getPage(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return (tabs == null) ? 0 : tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the list, or a null entry, falls back to type 0, the today page.
            int type = 0;
            if (tabs != null) {
                FortuneTab tab = ListUtilsKt.getOrNull(tabs, position);
                if (tab != null) {
                    type = tab.getType();
                }
            }
            FortunePageFragment item = FortunePageFragment.newInstance(type);
            // Recording the page lets FortuneFragment reach it later for refresh and unlock calls.
            pages.put(position, item);
            return item;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (tabs != null && position >= 0 && position < tabs.size()) {
                FortuneTab s = tabs.get(position);
                if (s != null) {
                    return s.getTitle();
                }
            }
            return super.getPageTitle(position);
        }
    }

    /**
     * Only page selection is handled: it keeps selectedTab in step with the pager and logs the
     * newly shown tab.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            selectedTab = i;
            reportTabSelected();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fortune, container, false);
    }

    @Override
    public void initViews(View v) {
        // Taken before buildTabs, which computes the tab dates from it.
        today = Calendar.getInstance();
        headView = (ImageView) v.findViewById(R.id.iv_head);
        nameView = (TextView) v.findViewById(R.id.tv_name);
        genderView = (ImageView) v.findViewById(R.id.iv_gender);
        birthView = (TextView) v.findViewById(R.id.tv_birth);
        zodiacView = (TextView) v.findViewById(R.id.tv_chinese_zodiac);
        v.findViewById(R.id.tv_edit_info).setOnClickListener(new ClickListenerWrapper(this::onEditInfoClick));
        subscribeView = (TextView) v.findViewById(R.id.tv_subscribe_fortune);
        subscribeView.setOnClickListener(new ClickListenerWrapper(this::onSubscribeClick));
        bindUserInfo();
        updateSubscribeButton();
        // tabs is filled before TabPagerAdapter receives it, so the pager's first layout already
        // counts every available tab.
        buildTabs();
        DefNestedScrollView scrollView = (DefNestedScrollView) v.findViewById(R.id.def_nested_scroll_view);
        scrollView.setFixGesture(true);

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        // With at most four tabs, a limit of four keeps every page alive once built, so getPage
        // can find them for refresh and unlock.
        viewPager.setOffscreenPageLimit(4);
        // Removes any listeners already on the pager so that pageListener is not added on top of
        // them.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(pageListener);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.pager_sliding_tab_strip);
        adapter = new TabPagerAdapter(getChildFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        // The strip reads its titles from adapter.getPageTitle through the pager.
        tabStrip.setViewPager(viewPager);

        LocalPushPrefs.INSTANCE.recordUserAction(1);
        Analytics.logEvent("tabfortune_show", "open");
    }

    /**
     * Maps a tab key to a type, then returns the first index holding that type; unknown keys count
     * as today, and a type with no tab gives 0. With tabs today, week and month, "month" gives
     * type 3 and index 2, while "tomorrow" finds no type 1 and gives 0.
     */
    public final int getTabIndexFor(String tab) {
        if (tabs == null) {
            return 0;
        }
        int type = 0;
        if (TextUtils.equals(tab, "today")) {
            type = 0;
        } else if (TextUtils.equals(tab, "tomorrow")) {
            type = 1;
        } else if (TextUtils.equals(tab, "week")) {
            type = 2;
        } else if (TextUtils.equals(tab, "month")) {
            type = 3;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (type == tabs.get(i).getType()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns -1 when index is outside tabs.
     */
    public final int getTabTypeAt(int index) {
        final FortuneTab tab = ListUtilsKt.getOrNull(tabs, index);
        return (tab != null) ? tab.getType() : -1;
    }

    /**
     * Rebuilds the tabs in display order today, tomorrow, week, month, adding each only when
     * FortuneTabHelper returns data for it, so the list can hold zero to four tabs. Nothing
     * happens without a Context, because the titles come from getString.
     */
    public final void buildTabs() {
        if (getContext() == null) {
            return;
        }
        if (tabs == null) {
            tabs = new ArrayList<>();
        } else {
            // The list is cleared in place rather than replaced because TabPagerAdapter holds this
            // same list.
            tabs.clear();
        }
        final Calendar date = CalendarUtils.startOfDay(this.today);
        if (FortuneTabHelper.getTodayEntity(birthInfo, date) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_today), 0));
        }
        // Adding one to DAY_OF_WEEK advances the date by one day, giving the start of tomorrow.
        date.add(Calendar.DAY_OF_WEEK, 1);
        if (FortuneTabHelper.getTomorrowEntity(birthInfo, date) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_tomorrow), 1));
        }
        if (FortuneTabHelper.getWeekEntity(birthInfo) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_week), 2));
        }
        if (FortuneTabHelper.getMonthEntity(birthInfo) != null) {
            tabs.add(new FortuneTab(getString(R.string.fortune_tab_month), 3));
        }
    }

    /**
     * Fills the header from birthInfo; it returns early when there is no profile or when initViews
     * has not yet found the views.
     */
    @SuppressLint("SetTextI18n")
    public final void bindUserInfo() {
        BirthInfo birthInfo = this.birthInfo;
        if (birthInfo == null) {
            return;
        }
        if (headView == null) {
            return;
        }
        //生肖
        int[] lunar = LunarCalendar.solarToLunar(birthInfo.getYear(), birthInfo.getMonth(), birthInfo.getDay());
        // The solar birth date is converted to lunar, and its first element, the lunar year,
        // selects both the zodiac avatar and the zodiac text below.
        headView.setImageResource(BirthInfo.getZodiacHeaderRes(lunar[0]));
        // Any gender other than "male", null included, shows the female icon.
        if ("male".equals(birthInfo.getGender())) {
            genderView.setImageResource(R.drawable.fortune_user_male);
        } else {
            genderView.setImageResource(R.drawable.fortune_user_female);
        }
        String name = birthInfo.getName();
        // Names longer than six characters shrink from 18 to 16 sp: a seven-character name gets 16
        // and a six-character name gets 18.
        if (!TextUtils.isEmpty(name) && name.length() > 6) {
            nameView.setTextSize(16);
        } else {
            nameView.setTextSize(18);
        }
        nameView.setText(name);
        birthView.setText(birthInfo.getFormattedDate());
        zodiacView.setText("生肖" + LunarCalendar.yearZodiac(lunar[0]));
    }

    /**
     * Rebuilds the header and tabs, signals the tab change and restores the last selection. If the
     * pager does not land on selectedTab, for example because setCurrentItem clamped it after the
     * tab count shrank, every built page is only flagged to refresh when next shown. Otherwise the
     * selected page refreshes at once.
     */
    public void refreshAll() {
        bindUserInfo();
        buildTabs();
        if (this.viewPager != null && adapter != null) {
            adapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(selectedTab);
            if (tabStrip != null) {
                tabStrip.updateTabs();
            }
            if (tabs != null && tabs.size() > 0) {
                if (this.selectedTab != this.viewPager.getCurrentItem()) {
                    for (int i = 0; i < tabs.size(); i++) {
                        FortunePageFragment page = adapter.getPage(i);
                        if (page != null) {
                            page.setPendingRefresh(true);
                        }
                    }
                } else if (this.selectedTab >= 0 && this.selectedTab < tabs.size()) {
                    FortunePageFragment page = adapter.getPage(selectedTab);
                    if (page != null) {
                        page.refresh();
                    }
                    // setCurrentItem does not fire onPageSelected when the item is already
                    // current, so for the first tab the selection is logged here directly.
                    if (selectedTab == 0) {
                        pageListener.onPageSelected(0);
                    }
                }
            }
        }
    }

    /**
     * Does nothing until a user profile is stored. With notifications off, the button offers to
     * turn them on and subscribed becomes true; with them on, the button shows a disabled
     * already-on state if subscribed was set earlier, and is hidden otherwise.
     */
    public void updateSubscribeButton() {
        if (BirthdayReminder.INSTANCE.loadUserInfo() == null) {
            return;
        }
        if (guideManager != null) {
            // The guide manager rechecks the permission before the notification state is read
            // below.
            guideManager.checkPermissionChanged();
        }
        if (!NotificationHelper.areNotificationsAllowed()) {
            subscribed = true;
            subscribeView.setTextColor(ContextCompat.getColor(AppContextHolder.getAppContext(),
                    R.color.main_color));
            subscribeView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.passThrough(
                    ContextCompat.getDrawable(AppContextHolder.getAppContext(), R.drawable.fortune_subscribed)),
                    null, null, null);
            subscribeView.setCompoundDrawablePadding(DensityUtils.dpToPx(3));
            subscribeView.setText("开启运势通知");
            subscribeView.setEnabled(true);
        } else {
            if (subscribed) {
                subscribeView.setTextColor(ContextCompat.getColor(AppContextHolder.getAppContext(),
                        R.color.text_gray2));
                subscribeView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.fortune_unsubscribe, 0, 0, 0);
                subscribeView.setText("已开启");
                subscribeView.setEnabled(false);
            } else {
                subscribeView.setVisibility(View.GONE);
            }
        }
    }

    private void onEditInfoClick(View view) {
        if (baseActivity != null) {
            UserInfoActivity.launchEdit(baseActivity);
        }
    }

    private void onSubscribeClick(View view) {
        // Each click creates a new guide manager that replaces the previous one, and
        // updateSubscribeButton uses the latest.
        guideManager = NotiPermGuideManager.Companion.create(getContext(), 2, true, null);
    }

    /**
     * Logs the selected tab's type as an analytics flag, choosing each lock flag from
     * FortunePrefs; a type outside 0 to 3 logs a null flag. Nothing is logged without a
     * BaseActivity or with selectedTab out of range.
     */
    public final void reportTabSelected() {
        if (baseActivity == null) {
            return;
        }
        if (tabs == null || selectedTab < 0 || selectedTab >= tabs.size()) {
            return;
        }
        FortuneTab tab = tabs.get(selectedTab);
        if (tab == null) {
            return;
        }
        String flag = null;
        switch (tab.getType()) {
            case 0:
                flag = "today";
                break;
            case 1:
                flag = FortunePrefs.INSTANCE.isTomorrowFortuneUnlocked() ?
                        "tomorrow_lock"
                        :
                        "tomorrow_unlock";
                break;
            case 2:
                flag = FortunePrefs.INSTANCE.isWeekFortuneUnlocked() ?
                        "week_lock"
                        :
                        "week_unlock";
                break;
            case 3:
                flag = FortunePrefs.INSTANCE.isMonthFortuneUnlocked() ?
                        "month_lock"
                        :
                        "month_unlock";
                break;
        }
        Analytics.logEvent("tabfortune_page_selected", flag);
    }

    public void setPendingTab(String tab) {
        pendingTab = tab;
        // The key is applied 500 ms later through ThreadUtils; if the pager or the tabs are not
        // ready then, nothing happens and the key is not retried.
        ThreadUtils.postDelayed(this::applyPendingTab, 500);
    }

    private void applyPendingTab() {
        if (viewPager != null && ListUtilsKt.sizeOrZero(tabs) > 0 && !TextUtils.isEmpty(pendingTab)) {
            // When the index differs, setCurrentItem fires onPageSelected, which stores the same
            // index again and logs the tab.
            selectedTab = getTabIndexFor(pendingTab);
            if (viewPager.getCurrentItem() != selectedTab) {
                viewPager.setCurrentItem(selectedTab);
            }
        }
    }

    /**
     * Only stores the profile; the views and the tabs pick it up on initViews or refreshAll.
     */
    public void setBirthInfo(BirthInfo info) {
        this.birthInfo = info;
    }

    /**
     * Unlocks the selected tab's period, then rebuilds that tab's page with adsInserted reset, so
     * the ads follow the unlocked state. An out-of-range selection passes type -1 to unlockPeriod.
     */
    public final void unlockCurrentTab() {
        FortuneTabHelper.unlockPeriod(getTabTypeAt(selectedTab));
        if (adapter != null) {
            FortunePageFragment page = adapter.getPage(selectedTab);
            if (page != null) {
                page.forceRefresh();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
        // Registration lets onRewardVideoPlay receive RewardEvent, and the matching unregister is
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 启动激励视频
    @Subscribe
    public void onRewardVideoPlay(RewardEvent event) {
        // The ad is skipped when ActivityUtils reports the host activity as not valid.
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        // Builds a rewarded video request for the host activity; of its callbacks, only onFinish
        // acts.
        AdRequest adRequest = new AdRequest.Builder()
                .setActivity(baseActivity)
                .setAdPlacement(1404)
                .setCsjSlotId("YOUR_REWARD_AD_CODE_ID")
                .setBdSlotId("YOUR_REWARD_AD_POSITION_ID")
                .setBdAppId("YOUR_AD_APP_ID")
                .setAdListener(new AdListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onFinish() {
                        // The video played to its end: the reward unlocks the selected period.
                        unlockCurrentTab();
                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFailed(int errorCode) {

                    }

                    @Override
                    public void onRetryDialog(int type) {

                    }

                    @Override
                    public void onRetryCancelled(int type) {

                    }
                }).build();
        TrackingUtils.showRewardVideo(adRequest);
    }

}
