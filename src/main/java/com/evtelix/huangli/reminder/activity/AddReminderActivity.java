/*
 * Hosts three reminder editors (schedule, birthday, anniversary) as pages of a ViewPager linked to
 * a tab strip, and opens on the page chosen by the launching intent. onCreate must run initPages
 * before initViews, because initViews builds the adapter over mPageViews and selects the clamped
 * mTabPosition. The first page and every later page change go through onTabSelected, which sets
 * the title and passes a page-specific string to sr.a. When an editor calls onEditFinished, the
 * activity returns RESULT_OK with a flag that ReminderListActivity reads to show its notification
 * guide.
 */
package com.evtelix.huangli.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evtelix.calendar.R;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.reminder.view.EditAnniversaryView;
import com.evtelix.huangli.reminder.view.EditBirthdayView;
import com.evtelix.huangli.reminder.view.EditReminderListener;
import com.evtelix.huangli.reminder.view.EditScheduleView;
import com.evtelix.huangli.view.PagerSlidingTabStrip;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.zr;

import java.util.ArrayList;
import java.util.List;

public class AddReminderActivity extends xh implements EditReminderListener {

    private SimpleTitleBar mTitleBar;
    /**
     * Page views in tab order: index 0 schedule, 1 birthday, 2 anniversary. getPageTitle and
     * onTabSelected rely on this order.
     */
    private List<View> mPageViews = new ArrayList<View>();
    private ReminderPagerAdapter mPagerAdapter;
    /**
     * Initial tab index, clamped to 0..2 in initPages before initViews uses it.
     */
    private int mTabPosition;
    /**
     * Null until the notification button is clicked. onResume calls refresh on it only when it is
     * present.
     */
    private NotiPermGuideManager mNotiPermGuide = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_reminder);
        a(findViewById(R.id.activity_title_bar));
        initPages();
        initViews();
    }

    @Override
    public void onEditFinished() {
        Intent intent = new Intent();
        intent.putExtra("key_show_guide_dialog", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initPages() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra falls back to 0, the schedule tab.
            mTabPosition = intent.getIntExtra("key_tab_pos_selected", 0);
        }
        // Clamps the index to the three pages, so setCurrentItem and onTabSelected always get a
        // valid index. For example, 5 becomes 2 and -1 becomes 0.
        if (mTabPosition < 0) {
            mTabPosition = 0;
        }
        if (mTabPosition > 2) {
            mTabPosition = 2;
        }

        //日程
        EditScheduleView scheduleEditor = new EditScheduleView(this);
        // Registering this activity lets the editor reach onEditFinished. The same call is made
        // for all three pages below.
        scheduleEditor.setEditReminderInterface(this);
        mPageViews.add(scheduleEditor);

        //生日
        EditBirthdayView birthdayEditor = new EditBirthdayView(this);
        birthdayEditor.setEditReminderInterface(this);
        mPageViews.add(birthdayEditor);

        //纪念日
        EditAnniversaryView anniversaryEditor = new EditAnniversaryView(this);
        anniversaryEditor.setEditReminderInterface(this);
        mPageViews.add(anniversaryEditor);
    }

    private void initViews() {
        mTitleBar = findViewById(R.id.activity_title_bar);
        mTitleBar.setOnBackClickListener(view -> finish());

        PagerSlidingTabStrip tabIndicator = findViewById(R.id.pager_sliding_tab_strip);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new ReminderPagerAdapter();
        viewPager.setAdapter(mPagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Before updating the title, the newly selected position and the currently focused
                // view are passed to mr.a.
                mr.a(AddReminderActivity.this, getCurrentFocus());
                onTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager reports no page change when the target is already the current item, which is
        // the case for tab 0. So the title and show event are applied directly only in that case;
        // otherwise the listener applies them.
        if (viewPager.getCurrentItem() == mTabPosition) {
            onTabSelected(mTabPosition);
        } else {
            viewPager.setCurrentItem(mTabPosition);
        }

        // 开启通知
        findViewById(R.id.fl_open_notification).setOnClickListener(new vr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned manager is kept so onResume can refresh it later.
                mNotiPermGuide = NotiPermGuideManager.Companion.showGuide(AddReminderActivity.this, 5, false, null);
            }
        }));
    }

    private void onTabSelected(int position) {
        // Ignores calls made before initViews has set the title bar and adapter, and ignores
        // positions outside 0..2.
        if (null != mTitleBar && null != mPagerAdapter && position >= 0 && position <= 2) {
            CharSequence title = mPagerAdapter.getPageTitle(position);
            // The title is R.string.event_add formatted with the page title. For example, position
            // 1 formats it with the birthday string.
            mTitleBar.setTitleText(getString(R.string.event_add, title));

            switch (position) {
                case 0: {
                    sr.a("remindadd_schedule_show");
                    break;
                }
                case 1: {
                    sr.a("remindadd_birthday_show");
                    break;
                }
                case 2: {
                    sr.a("remindadd_anniversary_show");
                    break;
                }
            }
        }
    }

    private class ReminderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is derived from mPageViews through zr.a.
            return zr.a(mPageViews);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Each page object is the view itself, so an identity comparison is enough.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (null == mPageViews || position < 0 || position >= mPageViews.size()) {
                return new EditScheduleView(AddReminderActivity.this);
            }
            View pageView = mPageViews.get(position);
            // Views are reused from mPageViews instead of being recreated, so each editor keeps
            // its state while offscreen. destroyItem only detaches the view.
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (null == mPageViews || position < 0 || position >= mPageViews.size()) {
                return;
            }
            View pageView = mPageViews.get(position);
            container.removeView(pageView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 1 or 2, including out-of-range ones, gets the schedule
            // title.
            switch (position) {
                case 1: {
                    return getString(R.string.reminder_birthday);
                }
                case 2: {
                    return getString(R.string.reminder_anniversary);
                }
                default: {
                    return getString(R.string.reminder_schedule);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the guide created by the notification button each time the activity resumes.
        if (mNotiPermGuide != null) {
            mNotiPermGuide.refresh();
        }
    }
}
