/*
 * Shows one dream interpretation, chosen by an int id passed in the launch extras. The entry is
 * read from DreamDatabase first, and the network is used only when the entry is missing or has no
 * content. Both paths end in showDream, which renders the HTML text and fills a grid with up to 10
 * similar dreams from the database. The four show* methods switch between the loading, content,
 * empty and error states, and the error view's retry repeats the network load. Leaving the screen,
 * by hardware back or the title bar, reopens the dream home screen only when the
 * back_to_dream_main extra is 1.
 */
package com.evtelix.huangli.dream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sdk.adsdk.view.ErrorView;
import com.sdk.adsdk.view.LoadingView;
import com.evtelix.calendar.R;
import com.evtelix.http.HttpCall;
import com.evtelix.http.HttpCallback;
import com.evtelix.http.HttpUtil;
import com.evtelix.http.bean.Response;
import com.evtelix.huangli.ad.view.AdFeedView;
import com.evtelix.huangli.ad.view.AdLauncher;
import com.evtelix.huangli.database.DreamDatabase;
import com.evtelix.huangli.database.entity.DreamEntity;
import com.evtelix.huangli.dream.view.CustomScrollView;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.MeasureGridView;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.fj;
import com.umeng.umzid.pro.gp;
import com.umeng.umzid.pro.hp;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.sq;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xq;
import com.umeng.umzid.pro.xr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.util2.DensityUtils;
import app.util2.NetworkUtil;

public class DreamDetailActivity extends xh {

    private SimpleTitleBar titleBar;
    private CustomScrollView scrollView;
    private TextView nameView;
    private TextView contentView;
    private View dividerView;
    private AdFeedView adFeedView;
    private View similarDreamLayout;
    private MeasureGridView similarGridView;
    private LoadingView loadingView;
    private ErrorView errorView;
    private EmptyView emptyView;

    private int dreamId;
    private int backToDreamMain; // 为1时返回时打开解梦首页
    /**
     * Holds the similar dreams shown in the grid. It is created together with the adapter in
     * handleIntent and replaced by the database result in showDream.
     */
    private List<DreamEntity> dreamList;
    private fj adapter;

    /**
     * Passes -1 for backToDreamMain, so leaving a detail page opened this way only finishes it and
     * does not reopen the home screen.
     */
    public static void open(Context context, int dreamId) {
        openWithAd(context, dreamId, -1);
    }

    /**
     * The map keys must match the extras that handleIntent reads. The int values are stored as
     * boxed Integers.
     */
    private static void launch(Context context, int dreamId, int backToDreamMain) {
        HashMap map = new HashMap();
        map.put("dream_id", dreamId);
        map.put("back_to_dream_main", backToDreamMain);
        mr.a(context, DreamDetailActivity.class, map);
    }

    /**
     * Without a dream_id extra the activity finishes. Each call builds a fresh list and adapter,
     * so a new intent never shows the previous dream's similar list. DreamDatabase.init runs here
     * so that the reads in loadData come after it.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("dream_id")) {
            finish();
            return;
        }

        dreamId = intent.getIntExtra("dream_id", -1);
        backToDreamMain = intent.getIntExtra("back_to_dream_main", -1);

        dreamList = new ArrayList<>();
        adapter = new fj(this, dreamList);

        DreamDatabase.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        scrollView.fullScroll(View.FOCUS_UP);
        handleIntent(intent);
        loadData();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_detail);
        a(findViewById(R.id.activity_title_bar));
        // loadData and loadAd need both the views from initViews and the adapter from
        // handleIntent, so they run after both.
        handleIntent(getIntent());
        initViews();
        loadData();
        loadAd();
        xq.a.b(4);
        sr.a("dream_detail_show");
    }

    private void initViews() {
        titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(v -> {
            goBack();
        });

        scrollView = findViewById(R.id.sv_dream_detail);
        nameView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        dividerView = findViewById(R.id.view_divider);
        adFeedView = findViewById(R.id.ad_feed_view);
        similarDreamLayout = findViewById(R.id.ll_similar_dream);

        TextView secondCategoryTitle = findViewById(R.id.tv_second_category_title);
        secondCategoryTitle.setText("相似的梦");

        similarGridView = findViewById(R.id.gv_similar_dream);
        // Taps are ignored while xr.a() returns true. A tapped similar dream is opened through
        // open, so it carries no return-to-home flag and goes through the same ad check.
        similarGridView.setOnItemClickListener((parent, view, position, id) -> {
            if (xr.a()) {
                return;
            }

            DreamEntity dream = adapter.getItem(position);
            if (dream != null) {
                DreamDetailActivity.open(this, dream.getId());
                sr.a("dream_item_click");
            }
        });

        loadingView = findViewById(R.id.view_loading);
        errorView = findViewById(R.id.view_error);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setText(getString(R.string.dream_empty));
    }

    private void goBack() {
        // Only the exact value 1 reopens the home screen. The default of -1, or any other value,
        // just finishes.
        if (backToDreamMain == 1) {
            DreamHomeActivity.open(this);
        }
        finish();
    }

    /**
     * The adapter is attached again on every load because handleIntent may have replaced it. A
     * cached entry with non-empty content is shown at once with no request; a missing entry or
     * blank content goes to the network.
     */
    private void loadData() {
        similarGridView.setAdapter(adapter);
        showLoading();
        DreamEntity dream = DreamDatabase.getDream(dreamId);
        if (dream == null || TextUtils.isEmpty(dream.getContent())) {
            loadDream(dreamId);
        } else {
            showDream(dream);
        }
    }

    private void loadDream(int dreamId) {
        showLoading();
        // The dream is requested by its id converted to a string. A success response hands its
        // data to showDream, which also covers null data. Any other response shows error type 2.
        gp.a.a().a(String.valueOf(dreamId),
                hp.a_4.a()).enqueue(new HttpCallback<Response<DreamEntity>>() {
            @Override
            public void onSuccess(HttpCall<Response<DreamEntity>> call, Response<DreamEntity> response) {
                if (HttpUtil.isSuccess(response)) {
                    showDream(response.getData());
                } else {
                    showError(2);
                }
            }

            @Override
            public void onFailure(HttpCall<Response<DreamEntity>> call, Throwable throwable) {
                // Error type 1 is used when there is no connection and 2 when a connection exists,
                // so the error view can tell the two cases apart.
                showError(NetworkUtil.isConnected() ? 2 : 1);
            }
        });
    }

    /**
     * Null data becomes an error and blank content becomes the empty view. Only entries with text
     * reach showContent and fill in the title, text and similar list.
     */
    private void showDream(DreamEntity dream) {
        if (dream == null) {
            showError(NetworkUtil.isConnected() ? 2 : 1);
            return;
        }
        if (TextUtils.isEmpty(dream.getContent())) {
            showEmpty();
            return;
        }
        showContent();

        titleBar.setTitleText(getCategoryName(dream.getCategory1()));

        String name = dream.getName();
        nameView.setText(name);
        // setTextSize with one argument uses sp. Names of 10 characters or fewer are shown at
        // 17sp; longer or null names are shown at 16sp. For example, a 12-character name gets
        // 16sp.
        nameView.setTextSize(name != null && name.length() <= 10 ? 17 : 16);

        String content = dream.getContent();
        if (TextUtils.isEmpty(content)) {
            contentView.setText("");
        } else {
            try {
                Spanned htmlContent = Html.fromHtml(content);
                contentView.setText(htmlContent);
                // Content ending in a closing paragraph tag gets -25dp of bottom padding. All
                // other content gets 15dp. Both cases get 15dp on each side.
                if (content.endsWith("</p>")) {
                    contentView.setPadding(DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15), -DensityUtils.dpToPx(25));
                } else {
                    contentView.setPadding(DensityUtils.dpToPx(15), 0, DensityUtils.dpToPx(15), DensityUtils.dpToPx(15));
                }
            } catch (Exception e) {
            }
        }
        // Each dream hides the section unless it has a non-empty similar id and the database
        // returns at least one entry. This keeps a section from the previous dream from staying
        // visible after onNewIntent.
        String similarDreamId = dream.getSimilarDreamId();
        if (!TextUtils.isEmpty(similarDreamId)) {
            dreamList.clear();
            // At most 10 similar dreams are requested.
            dreamList = DreamDatabase.getSimilarDreams(similarDreamId, 10);
            if (dreamList != null && dreamList.size() != 0) {
                similarDreamLayout.setVisibility(View.VISIBLE);
                adapter.a(dreamList);
            } else {
                similarDreamLayout.setVisibility(View.GONE);
            }
        } else {
            similarDreamLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a first-level category id into the title bar text. Any id not listed, including 0,
     * falls back to the general title 周公解梦.
     */
    private String getCategoryName(int category) {
        String name;
        switch (category) {
            case 1:
                name = "人物";
                break;
            case 27:
                name = "活动";
                break;
            case 41:
                name = "建筑";
                break;
            case 4:
                name = "动物";
                break;
            case 56:
                name = "生活";
                break;
            case 16:
                name = "物品";
                break;
            case 10:
                name = "植物";
                break;
            case 34:
                name = "自然";
                break;
            case 37:
                name = "鬼神";
                break;
            case 44:
                name = "其它";
                break;
            case 54:
                name = "孕妇解梦";
                break;
            case 63:
                name = "梦的百科";
                break;
            default:
                name = "周公解梦";
                break;
        }
        return name;
    }

    /**
     * Each of the four show methods sets all four views, so after any call exactly one of loading,
     * error, empty or content is visible.
     */
    private void showLoading() {
        loadingView.setVisibility(true);
        errorView.setErrorState(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(false);
        errorView.setErrorState(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingView.setVisibility(false);
        errorView.setErrorState(false, 0, null);
        emptyView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    private void showError(int errorType) {
        loadingView.setVisibility(false);
        // Retry always goes to the network for the current dreamId and skips the database lookup.
        errorView.setErrorState(true, errorType, v -> loadDream(dreamId));
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    private void loadAd() {
        if (adFeedView != null) {
            // The divider above the ad is shown only after the ad loads and is hidden again when
            // the ad is closed. A failed load leaves it as it was.
            adFeedView.loadAd(new AdFeedView.FeedAdParams(1310, "YOUR_AD_SLOT_ID_1", "YOUR_AD_SLOT_ID_2"), null, new AdFeedView.FeedAdCallback() {
                @Override
                public void onLoaded() {
                    if (dividerView != null) {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onClosed() {
                    if (dividerView != null) {
                        dividerView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 需要时先展示广告，再打开详情页
     */
    public static void openWithAd(Context context, int dreamId, int backToDreamMain) {
        // When sq.a_4.j() is true and the caller is an Activity, the launch waits until the
        // AdLauncher callback runs. Otherwise it launches at once. sq.a_4.l() is called in both
        // paths: before the launch after the ad, and after the launch when it is direct.
        if (sq.a_4.j() && context instanceof Activity) {
            AdLauncher.instance.show((Activity) context, 1402, () -> {
                sq.a_4.l();
                launch(context, dreamId, backToDreamMain);
            });
        } else {
            launch(context, dreamId, backToDreamMain);
            sq.a_4.l();
        }
    }
}
