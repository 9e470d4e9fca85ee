/*
 * Shows one dream interpretation, reached through static entry points that put a dream id and a
 * back-to-home flag into navigation params for parseIntent to read. loadData first looks in the
 * local database and fetches from the network only when no local row has non-empty content; both
 * paths end in showDream, which fills the title, the HTML body and a grid of similar dreams. The
 * show* methods each set the same four views, so loading, error, empty and content never appear
 * together. Tapping a similar dream re-enters through start, and onNewIntent scrolls to the top
 * and reloads with the new id.
 */
package com.ralrazo.dream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.base.http.BaseHttp;
import com.base.http.Call;
import com.base.http.Callback;
import com.base.http.bean.Response;
import com.evtelix.huangli.ad.AdFeedView;
import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.database.DreamDbHelper;
import com.ralrazo.database.entity.DreamEntity;
import com.ralrazo.dream.view.CustomScrollView;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.MeasureGridView;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;
import com.sdk.adsdk.view.ErrorView;
import com.sdk.adsdk.view.LoadingView;

import adapter.DreamGridAdapter;
import analytics.Analytics;
import app.api.ApiProvider;
import app.api.ApiService;
import click.ClickThrottle;
import app.navigation.ActivityNavigator;
import app.prefs.CommonConfigPrefs;
import app.prefs.LocalPushPrefs;
import app.util.TextUtilsKt;
import calendar.unlock.VideoUnlockDialog;
import app.util2.DensityUtils;
import app.util2.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 周公解梦详情页面
 */
public class DreamDetailActivity extends BaseActivity {

    /**
     * These keys must match between launch, which writes the params, and parseIntent, which reads
     * them.
     */
    private static final String KEY_DREAM_ID = "dream_id";
    private static final String KEY_BACK_TO_DREAM_MAIN = "back_to_dream_main";
    public SimpleTitleBar titleBar;
    public CustomScrollView scrollView;
    public TextView titleView;
    public TextView contentView;
    public View dividerView;
    public AdFeedView adFeedView;
    public View similarDreamLayout;
    public MeasureGridView similarDreamGrid;
    public LoadingView loadingView;
    public ErrorView errorView;
    public EmptyView emptyView;
    public int dreamId;
    /**
     * Only the value 1 makes goBack open the dream home screen before finishing; start passes -1.
     */
    public int backToDreamMain;
    /**
     * The list is replaced in showDream by the database result, so the adapter gets new rows
     * through setData rather than by sharing this list.
     */
    public List<DreamEntity> similarDreams;
    public DreamGridAdapter similarAdapter;

    /**
     * Resets the search counter and then launches; it is the action the unlock dialog runs once it
     * completes.
     */
    public static void openDetail(Context context, int dreamId, int backToDreamMain) {
        CommonConfigPrefs.INSTANCE.resetDreamSearchTimes();
        launch(context, dreamId, backToDreamMain);
    }

    /**
     * Passes -1 as the flag, so leaving the page only finishes it and does not reopen the home
     * screen.
     */
    public static void start(Context context, int dreamId) {
        startWithUnlockCheck(context, dreamId, -1);
    }

    /**
     * When the prefs report isDreamUnlocked and the context is an Activity, the launch is deferred
     * to the video dialog's callback, which resets the counter itself through openDetail.
     * Otherwise the page opens at once and the counter is reset right after.
     */
    public static void startWithUnlockCheck(Context context, int dreamId, int backToDreamMain) {
        CommonConfigPrefs mCommonConfigPrefs = CommonConfigPrefs.INSTANCE;
        if (mCommonConfigPrefs.isDreamUnlocked() && context instanceof Activity) {
            VideoUnlockDialog.INSTANCE.showVideoUnlockDialog((Activity) context,
                    1402, () -> openDetail(context, dreamId, backToDreamMain));
        } else {
            launch(context, dreamId, backToDreamMain);
            mCommonConfigPrefs.resetDreamSearchTimes();
        }
    }

    public static void launch(Context context, int dreamId, int backToDreamMain) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(KEY_DREAM_ID, dreamId);
        params.put(KEY_BACK_TO_DREAM_MAIN, backToDreamMain);
        ActivityNavigator.navigateWithParams(context, DreamDetailActivity.class, params);
    }

    /**
     * parseIntent has to run before loadData, because it creates the adapter that loadData
     * attaches to the grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_detail);
        fitStatusBar(findViewById(R.id.activity_title_bar));
        parseIntent(getIntent());
        initViews();
        loadData();
        loadAd();
        LocalPushPrefs.INSTANCE.recordUserAction(4);
        Analytics.onEvent("dream_detail_show");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scrolls back to the top before reloading, so the new dream does not open at the previous
        // dream's scroll offset.
        scrollView.fullScroll(View.FOCUS_UP);
        parseIntent(intent);
        loadData();
    }

    /**
     * With no intent or no id extra the page finishes. Each call builds a fresh list and adapter,
     * so a dream opened through onNewIntent starts with no similar items left over from the
     * previous one.
     */
    public final void parseIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(KEY_DREAM_ID)) {
            finish();
            return;
        }
        dreamId = intent.getIntExtra(KEY_DREAM_ID, -1);
        backToDreamMain = intent.getIntExtra(KEY_BACK_TO_DREAM_MAIN, -1);
        similarDreams = new ArrayList<>();
        similarAdapter = new DreamGridAdapter(this, similarDreams);
        DreamDbHelper.getAllCategories();
    }

    public final void initViews() {
        titleBar = findViewById(R.id.activity_title_bar);
        // The title bar's back button goes through goBack, the same as the system back key, so
        // both obey the home-screen flag.
        titleBar.setOnBackClickListener((View v) -> {
            goBack();
        });

        scrollView = findViewById(R.id.sv_dream_detail);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        dividerView = findViewById(R.id.view_divider);
        adFeedView = findViewById(R.id.ad_feed_view);

        similarDreamLayout = findViewById(R.id.ll_similar_dream);
        TextView similarTitleView = findViewById(R.id.tv_second_category_title);
        similarTitleView.setText("相似的梦");
        similarDreamGrid = findViewById(R.id.gv_similar_dream);
        // ClickThrottle drops rapid repeat taps so one touch cannot open several detail pages.
        // Opening goes through start and can therefore show the unlock dialog.
        similarDreamGrid.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (!ClickThrottle.isFastClick()) {
                DreamEntity entity = similarAdapter.getItem(position);
                if (entity != null) {
                    DreamDetailActivity.start(this, entity.getId());
                    Analytics.onEvent("dream_item_click");
                }
            }
        });

        loadingView = findViewById(R.id.view_loading);
        errorView = findViewById(R.id.view_error);
        emptyView = findViewById(R.id.view_empty);
        emptyView.setText(getString(R.string.dream_empty));
    }

    /**
     * The adapter is attached again here because parseIntent may have replaced it. A local row
     * with non-empty content is shown without any network call. A missing row, or one whose
     * content is empty, triggers loadDream.
     */
    public final void loadData() {
        similarDreamGrid.setAdapter(similarAdapter);
        showLoading();

        DreamEntity dreamEntity = DreamDbHelper.getDreamById(dreamId);
        if (dreamEntity != null) {
            String content = dreamEntity.getContent();
            if (!TextUtils.isEmpty(content)) {
                showDream(dreamEntity);
                return;
            }
        }
        loadDream(dreamId);
    }

    /**
     * The divider is shown only after an ad loads and hidden when it is closed; a failed load
     * leaves the divider as it was.
     */
    public final void loadAd() {
        if (adFeedView == null) {
            return;
        }
        adFeedView.loadAd(new AdFeedView.AdFeedConfig(1310, "YOUR_AD_SLOT_ID_1", "YOUR_AD_SLOT_ID_2", null), null,
                new AdFeedView.FeedAdCallback() {
                    @Override
                    public void onClosed() {
                        if (dividerView != null) {
                            dividerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onLoaded() {
                        if (dividerView != null) {
                            dividerView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * A flag of 1 starts the home screen first, so the user lands there instead of the previous
     * screen; any other value only finishes.
     */
    public final void goBack() {
        if (backToDreamMain == 1) {
            DreamHomeActivity.start(this);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Shows loading again because the error view's retry also calls this. A response that passes
     * responseOK goes to showDream, which also copes with null data. Any other response shows
     * error 2. A failed call shows error 1 when no network is available and error 2 otherwise.
     */
    public final void loadDream(int id) {
        showLoading();
        ApiProvider.ApiProviderFactory.getApi().fetchDreamDetail(String.valueOf(id), ApiService.ApiUrls.getBaseUrl()).enqueue(new Callback<Response<DreamEntity>>() {
            @Override
            public void onResponse(Call<Response<DreamEntity>> call, Response<DreamEntity> response) {
                if (BaseHttp.responseOK(response)) {
                    showDream(response.getData());
                } else {
                    showError(2);
                }
            }

            @Override
            public void onFailure(Call<Response<DreamEntity>> call, Throwable t) {
                if (NetworkUtil.isNetworkAvailable()) {
                    showError(2);
                } else {
                    showError(1);
                }
            }
        });
    }

    /**
     * Null data gives the same network-based error code as loadDream, and empty content gives the
     * empty state. Only a dream with content reaches showContent.
     */
    public final void showDream(DreamEntity dreamEntity) {
        if (dreamEntity == null) {
            showError(NetworkUtil.isNetworkAvailable() ? 2 : 1);
            return;
        }
        String content = dreamEntity.getContent();
        if (TextUtils.isEmpty(content)) {
            showEmpty();
            return;
        }
        showContent();

        titleBar.setTitleText(getCategoryName(dreamEntity.getCategory1()));
        String title = dreamEntity.getName();
        titleView.setText(title);
        // A null title, or one longer than ten characters, uses 16sp and anything shorter uses
        // 17sp; for example, a 12-character title gets 16sp.
        titleView.setTextSize(title == null || title.length() > 10 ? 16f : 17f);
        if (TextUtils.isEmpty(content)) {
            contentView.setText("");
        } else {
            try {
                contentView.setText(TextUtilsKt.toSpannedHtml(content));
                // A body that ends with a closing paragraph tag gets a bottom padding of minus
                // 25dp. Any other body gets 15dp at the bottom, with 15dp on both sides in either
                // case.
                if (content.endsWith("</p>")) {
                    contentView.setPadding(DensityUtils.dpToPx(15.0F), 0, DensityUtils.dpToPx(15.0F), -DensityUtils.dpToPx(25.0F));
                } else {
                    contentView.setPadding(DensityUtils.dpToPx(15.0F), 0, DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(15.0F));
                }
            } catch (Exception e) {
            }
        }
        // The stored similar-id string is looked up with a limit of 10 rows. When the string is
        // empty or no rows come back, the whole section is hidden instead of showing an empty
        // grid.
        String similarDreamIds = dreamEntity.getSimilarDreamId();
        if (TextUtils.isEmpty(similarDreamIds)) {
            similarDreamLayout.setVisibility(View.GONE);
        } else {
            similarDreams.clear();
            similarDreams = DreamDbHelper.getDreamsByIds(similarDreamIds, 10);
            if (similarDreams == null || similarDreams.size() == 0) {
                similarDreamLayout.setVisibility(View.GONE);
            } else {
                similarDreamLayout.setVisibility(View.VISIBLE);
                similarAdapter.setData(similarDreams);
            }
        }
    }

    /**
     * Each of the four state methods sets all four views, so switching between any two states
     * leaves none of the others showing.
     */
    public final void showLoading() {
        loadingView.setVisibility(true);
        errorView.showErrorIf(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    public final void showError(int error) {
        loadingView.setVisibility(false);
        // Retry always calls loadDream, going straight to the network without checking the
        // database again.
        errorView.showErrorIf(true, error, (View v) -> {
            loadDream(dreamId);
        });
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    public final void showEmpty() {
        loadingView.setVisibility(false);
        errorView.showErrorIf(false, 0, null);
        emptyView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    public final void showContent() {
        loadingView.setVisibility(false);
        errorView.showErrorIf(false, 0, null);
        emptyView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Maps known category ids to the title-bar text. An id not listed, such as 2, falls back to
     * the generic dream-interpretation title.
     */
    public final String getCategoryName(int id) {
        switch (id) {
            case 1:
                return "人物";
            case 4:
                return "动物";
            case 10:
                return "植物";
            case 16:
                return "物品";
            case 27:
                return "活动";
            case 34:
                return "自然";
            case 37:
                return "鬼神";
            case 41:
                return "建筑";
            case 44:
                return "其它";
            case 54:
                return "孕妇解梦";
            case 56:
                return "生活";
            case 63:
                return "梦的百科";
            default:
                return "周公解梦";
        }
    }
}
