/*
 * Screen for adding a reminder: three edit pages (schedule, birthday, anniversary) sit in a pager
 * with a tab strip, and the starting page comes from an intent extra clamped to 0..2. Each page
 * reports back through onEditFinished, which returns RESULT_OK with a flag asking the caller to
 * show the notification-permission guide. Page changes hide the keyboard and retitle the screen
 * through updateTitleForPage. initPages must run before initViews because the adapter reads
 * pageViews and the initial selection uses tabPosition.
 */
package com.ralrazo.reminder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.notification.NotiPermGuideManager;
import com.evtelix.huangli.view.PagerSlidingTabStrip;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import app.navigation.ActivityNavigator;
import app.util.ListUtilsKt;
import analytics.Analytics;
import reminder.ui.AnniversaryEditView;
import reminder.ui.BirthdayEditView;
import reminder.ui.EditReminderListener;
import reminder.ui.ScheduleEditView;
import click.ClickListenerWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加提醒页面
 */
public class AddReminderActivity extends BaseActivity implements EditReminderListener {

    /** 页面列表 */
    public final List<View> pageViews = new ArrayList<>();
    /** 页面适配器 */
    public ReminderPagerAdapter pagerAdapter;
    /** 标题栏 */
    public SimpleTitleBar titleBar;

    /**
     * Index of the page to show first, kept within 0..2 by initPages to match the three pages.
     */
    public int tabPosition;
    /**
     * Created only when the notification banner is tapped; onResume uses it to check for a
     * permission change after the user comes back.
     */
    public NotiPermGuideManager notiPermGuideManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_reminder);
        setupStatusBar(findViewById(R.id.activity_title_bar));

        // 初始化页面
        initPages();
        // 初始化View
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (notiPermGuideManager != null) {
            notiPermGuideManager.checkPermissionChanged();
        }
    }

    public final void initPages() {
        Intent intent = getIntent();
        if (intent != null) {
            // 具体选中的页面
            tabPosition = intent.getIntExtra("key_tab_pos_selected", 0);
        }
        // Clamping example: an extra of 5 becomes 2 and -3 becomes 0, so setCurrentItem gets a
        // valid page.
        if (tabPosition < 0) {
            tabPosition = 0;
        }
        if (tabPosition > 2) {
            tabPosition = 2;
        }

        // The add order fixes the page indices (0 schedule, 1 birthday, 2 anniversary), which
        // getPageTitle and updateTitleForPage rely on.
        ScheduleEditView scheduleEditView = new ScheduleEditView(this);
        scheduleEditView.setEditReminderInterface(this);
        pageViews.add(scheduleEditView);

        BirthdayEditView beb = new BirthdayEditView(this);
        beb.setEditReminderInterface(this);
        pageViews.add(beb);

        AnniversaryEditView earv = new AnniversaryEditView(this);
        earv.setEditReminderInterface(this);
        pageViews.add(earv);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(this::onBackClick);

        PagerSlidingTabStrip psts = findViewById(R.id.pager_sliding_tab_strip);
        ViewPager vp = findViewById(R.id.view_pager);

        pagerAdapter = new ReminderPagerAdapter();
        vp.setAdapter(pagerAdapter);
        psts.setViewPager(vp);

        psts.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ActivityNavigator.hideSoftInput(AddReminderActivity.this, AddReminderActivity.this.getCurrentFocus());
                AddReminderActivity.this.updateTitleForPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A ViewPager calls onPageSelected only when the item changes, so when the target is
        // already current (page 0 on a new pager) the title is set here directly.
        if (vp.getCurrentItem() == tabPosition) {
            this.updateTitleForPage(tabPosition);
        }
        vp.setCurrentItem(tabPosition);

        findViewById(R.id.fl_open_notification).setOnClickListener(new ClickListenerWrapper(this::onOpenNotificationClick));
    }

    public final void updateTitleForPage(int position) {
        if (titleBar == null || pagerAdapter == null) {
            return;
        }
        // Positions outside the three pages leave the title and analytics untouched.
        if (position < 0 || position > 2) {
            return;
        }
        // The page title fills the placeholder of the event_add string, so the header names the
        // kind of reminder being added.
        titleBar.setTitleText(getString(R.string.event_add, pagerAdapter.getPageTitle(position)));

        switch (position) {
            case 0:
                Analytics.onEventValue("remindadd_page_selected", "schedule");
                break;
            case 1:
                Analytics.onEventValue("remindadd_page_selected", "birthday");
                break;
            case 2:
                Analytics.onEventValue("remindadd_page_selected", "anniversary");
                break;
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onEditFinished() {
        // 提醒添加成功回调处理
        // 跳转到列表页面，并弹出弹窗，用户设置
        Intent intent = new Intent();
        // 需要弹出去设置通知弹窗标记
        intent.putExtra("key_show_guide_dialog", true);
        // ReminderListActivity reads this result for request 10001 and opens the permission guide
        // when the flag is set.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * 点击打开通知设置
     */
    private void onOpenNotificationClick(View view) {
        notiPermGuideManager = NotiPermGuideManager.Companion.create(this, 5, false, null);
    }

    /**
     * 提醒页面切换适配器
     */
    public class ReminderPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removal is bounds-checked, so an index outside pageViews removes nothing.
            if (pageViews != null && position >= 0 && position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return (view == object);
        }

        @Override
        public int getCount() {
            return ListUtilsKt.sizeOrZero(pageViews);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.reminder_birthday);
                case 2:
                    return getString(R.string.reminder_anniversary);
            }
            // Any position other than 1 or 2, including 0, gets the schedule title.
            return getString(R.string.reminder_schedule);
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (pageViews != null && position >= 0 && position < pageViews.size()) {
                View v = pageViews.get(position);
                container.addView(v);
                return v;
            }
            // For an index outside pageViews, a new schedule view is returned without being added
            // to the container.
            return new ScheduleEditView(AddReminderActivity.this);
        }
    }
}
