/*
 * Shows one dream interpretation by id. The static entry methods may show an interstitial ad
 * first, then start this page with the id and a back-to-main flag as extras. On create, the extras
 * are read, the views are bound and the entry is looked up in the local database; it is fetched
 * from the network only when the row is missing or has no content. showDream fills the name, the
 * HTML content and up to ten similar entries, while the four show methods switch between the
 * loading, error, empty and content states. Tapping a similar entry starts this page again with
 * that entry's id; when that arrives through onNewIntent, the page rereads the extras and reloads.
 */
package com.evtelix.huangli.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import analytics.Analytics;

import com.sdk.adsdk.view.ErrorView;
import com.sdk.adsdk.view.LoadingView;
import com.evtelix.calendar.R;
import com.evtelix.http.Call;
import com.evtelix.http.ResponseCallback;
import com.evtelix.http.ResponseUtils;
import com.evtelix.http.bean.Response;
import com.evtelix.huangli.ad.AdFeedView;
import com.evtelix.huangli.ad.AdHelper;
import com.evtelix.huangli.adapter.DreamListAdapter;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.database.DreamDao;
import com.evtelix.huangli.database.entity.DreamEntity;
import com.evtelix.huangli.manager.AdControlManager;
import com.evtelix.huangli.manager.BehaviorTracker;
import com.evtelix.huangli.net.api.ApiParamsProvider;
import com.evtelix.huangli.net.api.DreamRepository;
import com.evtelix.huangli.view.CustomScrollView;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.MeasureGridView;
import com.evtelix.huangli.view.SimpleTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import click.ClickThrottle;
import app.util2.NetworkUtil;
import app.ui.DateUtils2;

/**
 * 周公解梦--明细页
 */
public class DreamDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Id of the shown entry, taken from the "dream_id" extra and reused by the error view's retry.
     */
    private int dreamId;
    /**
     * Read from "back_to_dream_main"; only the value 1 makes goBack open the dream home page
     * before finishing, and start passes -1.
     */
    private int backToMainFlag; // 返回主页面标记
    private CustomScrollView scrollView;
    private LoadingView loadingView;
    private ErrorView errorView;
    private EmptyView emptyView;
    private TextView nameView;
    private TextView contentView;
    private View similarContainer;
    private MeasureGridView similarGridView;
    private AdFeedView adFeedView;
    private View adDividerView;

    private DreamListAdapter adapter;
    /**
     * Backing list handed to the adapter in handleIntent; showDream later swaps the reference for
     * the database result and gives it to the adapter through setData.
     */
    private List<DreamEntity> similarDreams;

    /**
     * Entry point that does not ask to return to the home page: it passes -1, so goBack just
     * finishes.
     */
    public static void start(Context context, int dreamId) {
        startWithAd(context, dreamId, -1);
    }

    /**
     * When ads are allowed and the context is an Activity, the detail page opens only from the
     * ad's callback; otherwise it opens at once. Either way recordEntry runs once per call, before
     * the launch on the ad path and after it on the direct path.
     */
    public static void startWithAd(Context context, int dreamId, int backToMain) {
        if (AdControlManager.INSTANCE.canShowAd() && context instanceof Activity) {
            // show the ad first, then open the detail page
            AdHelper.INSTANCE.showAd((Activity) context, 1402, () -> {
                AdControlManager.INSTANCE.recordEntry();
                launchDetail(context, dreamId, backToMain);
            });
        } else {
            launchDetail(context, dreamId, backToMain);
            AdControlManager.INSTANCE.recordEntry();
        }
    }

    /**
     * Packs the id and flag under the keys that handleIntent reads, so these key names must stay
     * in step with it.
     */
    private static void launchDetail(Context context, int dreamId, int backToMain) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("dream_id", dreamId);
        params.put("back_to_dream_main", backToMain);
        DateUtils2.startActivityWithExtras(context, DreamDetailActivity.class, params);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_detail);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // Order matters: handleIntent creates the list and adapter that initData binds, and
        // findViews must run before initListeners and initData touch any view.
        handleIntent(getIntent());
        findViews();
        initListeners();
        initData();
        loadAd();

        // 记录行为数据
        BehaviorTracker.PageStatistics.recordPageVisit(4);
        // 日志事件
        Analytics.onEvent("dream_detail_show");
    }

    private void initListeners() {
        ((SimpleTitleBar) findViewById(R.id.activity_title_bar)).setOnBackClickListener(view -> {
            goBack();
        });
        similarGridView.setOnItemClickListener(this);
    }

    /**
     * Shared by the system back key and the title bar arrow, so both honour the back-to-main flag.
     */
    private void goBack() {
        if (backToMainFlag == 1) {
            DreamMainActivity.start(this);
        }
        finish();
    }


    private void findViews() {
        scrollView = findViewById(R.id.dream_detail_scroll);
        loadingView = findViewById(R.id.view_loading);
        errorView = findViewById(R.id.view_error);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setText(getString(R.string.dream_empty_data_about_word));

        nameView = findViewById(R.id.dream_detail_key);
        contentView = findViewById(R.id.dream_detail_content);
        similarContainer = findViewById(R.id.dream_similar_container);
        similarGridView = findViewById(R.id.dream_similar_gridView);

        adFeedView = findViewById(R.id.mob_ad_view);
        adDividerView = findViewById(R.id.ad_divider_view);
    }

    /**
     * The divider next to the feed ad is shown only once an ad loads and is hidden again when the
     * user closes it; a failure leaves it as laid out.
     */
    private void loadAd() {
        if (adFeedView != null) {
            adFeedView.loadAd(new AdFeedView.AdFeedConfig(1310, "YOUR_FEED_AD_SLOT_ID", "YOUR_FEED_AD_PLACEMENT_ID", ""), null, new AdFeedView.FeedAdCallback() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onLoaded() {
                    if (adDividerView != null) {
                        adDividerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClosed() {
                    if (adDividerView != null) {
                        adDividerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Local data is preferred: the network request runs only when the database has no row or an
     * empty content field for this id. Loading is shown first, so the page is not blank while the
     * request runs.
     */
    private void initData() {
        similarGridView.setAdapter(adapter);
        showLoading();
        DreamEntity entity = DreamDao.queryById(dreamId);
        if (entity == null || TextUtils.isEmpty(entity.getContent())) {
            loadDream(dreamId);
        } else {
            showDream(entity);
        }
    }

    /**
     * Without the "dream_id" extra the activity finishes. Each call builds a fresh list and
     * adapter, which is why onNewIntent calls initData afterwards to rebind the grid.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra("dream_id")) {
            dreamId = intent.getIntExtra("dream_id", -1);
            backToMainFlag = intent.getIntExtra("back_to_dream_main", -1);
            similarDreams = new ArrayList<>();
            adapter = new DreamListAdapter(this, similarDreams);
            intent.removeExtra("comeFrom");
        } else {
            this.finish();
        }
    }

    /**
     * A null entity means the fetch returned no data: error type 2 if the network is up, 1 if not.
     * An entity with empty content shows the empty view instead.
     */
    private void showDream(DreamEntity dreamEntity) {
        if (dreamEntity == null) {
            // 2: data error while the network is up, 1: network error
            showError(NetworkUtil.isNetworkAvailable() ? 2 : 1);
        } else if (TextUtils.isEmpty(dreamEntity.getContent())) {
            showEmpty();
        } else {
            showContent();
            String name = dreamEntity.getName();
            if (TextUtils.isEmpty(name)) {
                nameView.setText("");
            } else {
                nameView.setText(name);
            }

            String content = dreamEntity.getContent();
            if (TextUtils.isEmpty(content)) {
                nameView.setText("");
            } else {
                // Html.fromHtml renders the markup in the stored content; if it throws, the
                // exception is logged and the content view keeps its previous text.
                try {
                    contentView.setText(Html.fromHtml(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The similar ids are passed as one string to queryByIds with a limit of 10; no ids,
            // or no matching rows, hide the whole similar section.
            String similarId = dreamEntity.getSimilarDreamId();
            if (TextUtils.isEmpty(similarId)) {
                similarContainer.setVisibility(View.GONE);
            } else {
                similarDreams.clear();
                similarDreams = DreamDao.queryByIds(similarId, 10);
                if (similarDreams == null || similarDreams.size() == 0) {
                    similarContainer.setVisibility(View.GONE);
                } else {
                    similarContainer.setVisibility(View.VISIBLE);
                    adapter.setData(similarDreams);
                }
            }
        }
    }

    /**
     * Asynchronous fetch of one entry: a successful response goes through showDream, an
     * unsuccessful one shows error type 2, and a transport failure picks type 2 or 1 depending on
     * network state.
     */
    private void loadDream(int dreamId) {
        showLoading();
        DreamRepository.INSTANCE.getApi().getDreamDetail(String.valueOf(dreamId), ApiParamsProvider.INSTANCE.getParams()).enqueue(new ResponseCallback<Response<DreamEntity>>() {
            @Override
            public void onResponse(Call<Response<DreamEntity>> call, Response<DreamEntity> response) {
                if (ResponseUtils.isSuccess(response)) {
                    showDream(response.getData());
                } else {
                    showError(2);
                }
            }

            @Override
            public void onFailure(Call<Response<DreamEntity>> call, Throwable e) {
                showError(NetworkUtil.isNetworkAvailable() ? 2 : 1);
            }
        });
    }

    /**
     * The error view's retry calls loadDream again for the current id, going straight to the
     * network and skipping the database lookup.
     */
    private void showError(int errorType) {
        loadingView.setVisibility(false);
        errorView.showError(true, errorType, view -> {
            DreamDetailActivity.this.loadDream(dreamId);
        });
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Each of the four state methods sets all four of the loading, error, empty and scroll views,
     * so exactly one of them is visible afterwards.
     */
    private void showContent() {
        loadingView.setVisibility(false);
        errorView.showError(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingView.setVisibility(false);
        errorView.showError(false, 0, null);
        emptyView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(true);
        errorView.showError(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        // If the adapter returns null for the position, the tap is ignored and neither a
        // navigation nor an event is logged.
        DreamEntity dreamEntity = adapter.getItem(position);
        if (dreamEntity != null) {
            DreamDetailActivity.start(DreamDetailActivity.this, dreamEntity.getId());
            // 日志事件
            Analytics.onEvent("dream_item_click");
        }
    }

    /**
     * Rereads the extras, scrolls back to the top and reloads, so a new id replaces the shown
     * entry inside the same activity instance.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        scrollView.fullScroll(View.FOCUS_UP);
        initData();
    }
}
