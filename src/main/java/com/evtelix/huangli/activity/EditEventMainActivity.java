/*
 * Hosts three event-editing pages (normal, birthday, memorial) in a swipeable pager with a tab
 * strip, and closes with an OK result once any page reports a saved event. onCreate builds the
 * page views from the launching intent, then looks up the layout's views, then attaches the
 * adapter; setupPages must come first because the adapter reads pageViews. The intent can choose
 * the opening tab through "direct_to_position" and pass a time through "event_time". Selecting a
 * tab rewrites the title bar and logs a per-tab analytics event. A tips button opens a
 * notification-permission guide, which then receives onResume calls.
 */
package com.evtelix.huangli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.notification.NotiPermGuideManager;
import com.evtelix.huangli.view.EditEventBirthdayView;
import com.evtelix.huangli.view.EditEventMemoriseView;
import com.evtelix.huangli.view.EditEventNormalView;
import com.evtelix.huangli.view.EditEventViewListener;
import com.evtelix.huangli.view.PagerSlidingTabStrip;
import com.evtelix.huangli.view.SimpleTitleBar;

import java.util.ArrayList;
import java.util.List;
import click.ClickListenerWrapper;
import app.util2.ToastUtils;

public class EditEventMainActivity extends BaseActivity implements EditEventViewListener {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Filled once by setupPages; its order fixes page indexes 0 normal, 1 birthday, 2 memorial,
     * which getPageTitle and the analytics switch also rely on.
     */
    private List<View> pageViews = new ArrayList<>();
    private EventPagerAdapter pagerAdapter;
    private int startPosition;
    private SimpleTitleBar titleBar;

    private NotiPermGuideManager permGuideManager = null;

    private void setupPages(Intent intent) {
        // Clamped to 0..2 because there are exactly three pages, so 5 becomes 2 and -1 becomes 0.
        startPosition = getIntent().getIntExtra("direct_to_position", 0);
        if (startPosition < 0) {
            startPosition = 0;
        }
        if (startPosition > 2) {
            startPosition = 2;
        }
        // Long.MIN_VALUE marks "no time supplied"; only a larger value is handed to the normal and
        // memorial pages, and the birthday page never receives it.
        long eventTime;
        if (intent != null) {
            eventTime = intent.getLongExtra("event_time", Long.MIN_VALUE);
        } else {
            eventTime = Long.MIN_VALUE;
        }
        EditEventNormalView eventView = new EditEventNormalView(this);
        eventView.setEditEventViewInterface(this);
        if (eventTime > Long.MIN_VALUE) {
            eventView.setEventTime(eventTime);
        }
        pageViews.add(eventView);

        EditEventBirthdayView birthdayView = new EditEventBirthdayView(this);
        birthdayView.setEditEventViewInterface(this);
        pageViews.add(birthdayView);

        EditEventMemoriseView memoriseView = new EditEventMemoriseView(this);
        memoriseView.setEditEventViewInterface(this);
        if (eventTime > Long.MIN_VALUE) {
            memoriseView.setEventTime(eventTime);
        }
        pageViews.add(memoriseView);
    }

    /**
     * Serves the prebuilt views in pageViews instead of inflating pages, so each page's key object
     * is the view itself.
     */
    private class EventPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison is enough because instantiateItem returns the stored view as the
            // key.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.edit_event_main_birthday_title);
                case 2:
                    return getString(R.string.edit_event_main_memorial_title);
                case 0:
                // Any unexpected position falls back to the normal-event title.
                default:
                    return getString(R.string.edit_event_main_normal_title);
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // An out-of-range position yields null instead of throwing.
            if (container == null || pageViews == null
                    || position < 0 || position >= pageViews.size()
            ) {
                return null;
            }
            View view = pageViews.get(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container == null || pageViews == null || position < 0 || position >= pageViews.size()) {
                return;
            }
            // Only detaches the view; it stays in pageViews so the same instance, with whatever
            // the user typed, is re-added later.
            container.removeView(pageViews.get(position));
        }
    }

    private void setupViewPager() {
        pagerAdapter = new EventPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The tab strip is attached after the adapter is set so it can read the page count and
        // titles.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The title is the event_add format string filled with the tab's title, so it
                // matches the tab label.
                titleBar.setTitleText(getString(R.string.event_add, pagerAdapter.getPageTitle(position)));

                String bi = null;
                switch (position) {
                    case 0:
                        bi = "remindadd_note_show";
                        break;
                    case 1:
                        bi = "remindadd_birth_show";
                        break;
                    case 2:
                        bi = "remindadd_anniversary_show";
                        break;
                    default:
                        break;
                }
                if (bi != null) {
                    Analytics.onEvent(bi);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(startPosition);

        // A new pager already sits on item 0, and selecting the current item fires no
        // page-selected callback, so the title and show event are set here by hand.
        if (startPosition == 0) {
            titleBar.setTitleText(getString(R.string.event_add, pagerAdapter.getPageTitle(0)));
            Analytics.onEvent("remindadd_note_show");
        }
    }

    private void bindViews() {

        titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(v -> finish());

        tabStrip = findViewById(R.id.edit_event_main_title_tabs);
        viewPager = findViewById(R.id.edit_event_main_view_pager);

        findViewById(R.id.edit_event_tips)
                .setOnClickListener(new ClickListenerWrapper(v -> showPermGuide()));
    }

    private void showPermGuide() {
        // The returned manager is kept so onResume can forward to it after the user comes back
        // from the guide.
        permGuideManager = NotiPermGuideManager.factory.show(this, 5, false, null);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(msg);
    }

    @Override
    public void onEventSaved() {
        // set result data
        Intent data = new Intent();
        // Tells the caller to show its alarm dialog after this activity finishes.
        data.putExtra("showAlarmedDialog", true);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event_main);

        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        setupPages(getIntent());

        bindViews();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays null until the tips button has been tapped.
        if (permGuideManager != null) {
            permGuideManager.onResume();
        }
    }
}
