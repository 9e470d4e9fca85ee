/*
 * Shows two TeldeRixQueryView pages stacked in one FrameLayout, with two tabs that switch between
 * them; the yi page is made with true and the ji page with false. A key clicked on either page
 * comes back through onKeyClicked and opens the result screen with that key and the page's flag.
 */
package com.ralrazo.telderix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.ralrazo.app.base.BaseActivity;

import app.navigation.ActivityNavigator;
import telderix.TeldeRixQueryView;

/**
 * The lucky-day query: a yi page and a ji page of acts; picking an act lists the days that hold it.
 */
public class TeldeRixQueryActivity extends BaseActivity implements TeldeRixQueryView.KeyClickedListener {

    private TeldeRixQueryView yiView;
    private TeldeRixQueryView jiView;
    private TextView yiTab;
    private TextView jiTab;

    public static void start(Context context) {
        ActivityNavigator.start(context, TeldeRixQueryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telderix_query);
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        setupStatusBar(titleBar);
        titleBar.setOnBackClickListener(v -> finish());

        FrameLayout pages = findViewById(R.id.fl_telderix_pages);
        yiView = new TeldeRixQueryView(this, true);
        jiView = new TeldeRixQueryView(this, false);
        // The activity listens to both pages, so onKeyClicked receives keys from whichever page is
        // showing.
        yiView.setKeyClickedListener(this);
        jiView.setKeyClickedListener(this);
        pages.addView(yiView);
        pages.addView(jiView);

        yiTab = findViewById(R.id.tv_telderix_tab_yi);
        jiTab = findViewById(R.id.tv_telderix_tab_ji);
        yiTab.setOnClickListener(v -> showPage(true));
        jiTab.setOnClickListener(v -> showPage(false));
        // The yi page is shown first, and its ad loads as the screen opens.
        showPage(true);
    }

    /**
     * Sets both pages and both tabs together, so one page is visible and one tab is selected. It
     * then calls loadAd on the shown page on every switch, including a return to a page shown
     * before.
     */
    private void showPage(boolean auspicious) {
        yiView.setVisibility(auspicious ? View.VISIBLE : View.GONE);
        jiView.setVisibility(auspicious ? View.GONE : View.VISIBLE);
        yiTab.setSelected(auspicious);
        jiTab.setSelected(!auspicious);
        (auspicious ? yiView : jiView).loadAd();
    }

    @Override
    public void onKeyClicked(String key, boolean auspicious) {
        TeldeRixQueryResultActivity.start(this, key, auspicious);
    }
}
