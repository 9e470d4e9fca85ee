/*
 * Lets the user pick a yi or ji activity to look up lucky days for. A ViewPager holds two
 * LuckyDayPage views, yi at index 0 and ji at index 1, switched by swiping or by the two title
 * tabs. Every page selection updates the tab styles, logs a show event and refreshes that page. A
 * keyword tap on either page comes back through showResult and opens the result screen.
 */
package com.evtelix.huangli.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;
import common.base.task.TaskRunner;
import common.base.util.collection.ListUtils;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.PageAdapter;
import com.evtelix.huangli.helper.FortuneCalculator;
import com.evtelix.huangli.view.LuckyDayPage;

import java.util.ArrayList;
import java.util.List;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.ui.DateUtils2;

public class LuckyDayInquiryActivity extends BaseActivity implements ClickCallback, ViewPager.OnPageChangeListener, LuckyDayPage.PageKeyListener {

    // 页面1： 宜
    // 页面2:忌
    private ViewPager pager;
    private TextView appropriateTab;
    private TextView tabooTab;
    /**
     * Index order must match onPageSelected and onClick: 0 is yi, 1 is ji.
     */
    private List<LuckyDayPage> pages = new ArrayList<>(2);

    public static void start(Context context) {
        DateUtils2.startActivity(context, LuckyDayInquiryActivity.class);
    }

    /**
     * Pass true for yi. The selected tab gets the selected background with text color -1, which is
     * opaque white as an ARGB int, and the other tab gets the main color.
     */
    private void updateTabStyles(boolean isYi) {
        int highLightColor = getResources().getColor(R.color.main_color);
        int normalColor = -1;
        appropriateTab.setTextColor(isYi ? normalColor : highLightColor);
        appropriateTab.setBackgroundResource(isYi ? R.drawable.luckyday_bg_title_left_selected : R.drawable.luckyday_bg_title_left);
        tabooTab.setTextColor(isYi ? highLightColor : normalColor);
        tabooTab.setBackgroundResource(isYi ? R.drawable.luckyday_bg_title_right : R.drawable.luckyday_bg_title_right_selected);
    }

    private void initPages(){
			// Runs FortuneCalculator.preload on a background task, so building the pages does not
			// wait for it to finish.
			TaskRunner.execute(()->
			{
				FortuneCalculator.preload(LuckyDayInquiryActivity.this);
			});
        LuckyDayPage yi = new LuckyDayPage(this, true);
        yi.setKeyClickedListener(this);
        LuckyDayPage ji = new LuckyDayPage(this, false);
        ji.setKeyClickedListener(this);
        pages.add(yi);
        pages.add(ji);
        pager.setAdapter(new PageAdapter<>(pages));
    }

	private void initViews(){
        findViewById(R.id.title_back).setOnClickListener(new ClickListenerWrapper(this));
        appropriateTab = findViewById(R.id.lucky_day_title_appropriate);
        appropriateTab.setOnClickListener(new ClickListenerWrapper(this));
        tabooTab = findViewById(R.id.lucky_day_title_taboo);
        tabooTab.setOnClickListener(new ClickListenerWrapper(this));
        pager = findViewById(R.id.all_important_view_pager);
        pager.addOnPageChangeListener(this);
    }

		@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lucky_day_title_appropriate:
                // false jumps to the page without animation; the tab style is set here and again
                // by onPageSelected.
                pager.setCurrentItem(0, false);
                updateTabStyles(true);
                break;
            case R.id.lucky_day_title_taboo:
                pager.setCurrentItem(1, false);
                updateTabStyles(false);
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luckyday_inquiry);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        initViews();
        initPages();
        // Called directly so the first page gets its tab style, analytics event and refresh
        // without waiting for a page change.
        onPageSelected(0);
    }

		@Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        String event = "";
        if (i == 0) {
            updateTabStyles(true);
            event = "telderix_yi_show";
        } else {
            updateTabStyles(false);
            event = "telderix_ji_show";
        }
        Analytics.onEvent(event);
        // A null result for an index with no page skips the refresh.
        LuckyDayPage page = ListUtils.getOrNull(pages, i);
        if (page != null) {
            page.refresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

		@Override
    public void showResult(String keyword, boolean isYi) {
        LuckyDayInquiryResultActivity.openWithAd(this, keyword, isYi);
    }
}
