/*
 * Builds the dream home screen: a grid of hot dreams, a grid of categories, and one
 * DreamHomeCategoryView per category holding sample dreams, plus search and back-to-top controls.
 * onCreate reads the hot dreams and categories synchronously and creates the adapters.
 * createContentView wires the views and starts loadCategoryDreams. That query fills categoryDreams
 * on the IO scheduler, one list per category in category order, and addCategoryViews then adds the
 * rows on the main thread. Category taps and a row's more link both open the category fragment
 * through the host activity.
 */
package com.ralrazo.dream.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ralrazo.app.base.BaseFragment;
import com.ralrazo.database.DreamDbHelper;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;
import com.ralrazo.dream.activity.DreamDetailActivity;
import com.ralrazo.dream.activity.DreamHomeActivity;
import com.ralrazo.dream.view.CustomScrollView;
import com.ralrazo.dream.view.DreamHomeCategoryView;
import com.evtelix.calendar.R;

import adapter.CategoryAdapter;
import adapter.HotDreamAdapter;
import analytics.Analytics;
import click.ClickListenerWrapper;
import click.ClickThrottle;
import app.util.ListUtilsKt;
import mainthread.MainThreadScheduler;
import app.observer.BaseObserver;
import schedulers.IoScheduler;
import app.async.BackgroundTask;
import app.async.ThrowingAction;
import app.util2.DensityUtils;
import app.util2.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DreamHomeFragment extends BaseFragment implements DreamHomeCategoryView.MoreListener {

    /**
     * Holds the per-category rows; a container with children means they were already added.
     */
    public ViewGroup categoryContainer;
    public CustomScrollView scrollView;
    public View backToTopView;
    public DreamHomeActivity homeActivity;
    public HotDreamAdapter hotDreamAdapter;
    public CategoryAdapter categoryAdapter;
    public List<DreamCategoryEntity> categories;
    /**
     * Parallel to categories: entry i holds the sample dreams for categories.get(i).
     */
    public List<List<DreamEntity>> categoryDreams;
    /**
     * Vertical scroll offset in pixels beyond which the back-to-top button shows.
     */
    public int scrollThreshold;

    public static DreamHomeFragment newInstance() {
        return new DreamHomeFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dream_home, container, false);
        rootView.findViewById(R.id.ll_search).setOnClickListener(new ClickListenerWrapper(this::onSearchClicked));
        scrollView = rootView.findViewById(R.id.sv_dream_home);
        scrollView.setScrollListener(this::onScrollChanged);

        GridView hotDreamView = rootView.findViewById(R.id.gv_hot_dream);
        hotDreamView.setAdapter(hotDreamAdapter);
        hotDreamView.setOnItemClickListener(this::onHotDreamClick);

        GridView categoryView = rootView.findViewById(R.id.gv_dream_category);
        categoryView.setAdapter(categoryAdapter);
        categoryView.setOnItemClickListener(this::onCategoryClick);

        categoryContainer = rootView.findViewById(R.id.ll_dream_home_category);

        backToTopView = rootView.findViewById(R.id.iv_back_to_top);
        backToTopView.setVisibility(View.GONE);
        backToTopView.setOnClickListener(new ClickListenerWrapper(this::onBackToTopClicked));

        // Started after categoryContainer is found, so the completion callback has a container to
        // fill.
        loadCategoryDreams();
        return rootView;
    }

    @Override
    public void initViews(View rootView) {

    }

    public final void addCategoryViews() {
        if (!isAdded()) {
            return;
        }
        // If any of these is null, such as no context after detaching, there is nothing to add
        // yet.
        if (ObjectUtil.INSTANCE.anyNull(new Object[]{getContext(), categoryContainer, categories, categoryDreams})) {
            return;
        }
        // Keeps the rows from being added twice when refreshCategoryViews calls this again.
        if (categoryContainer.getChildCount() > 0) {
            //已添加
            return;
        }
        // categoryDreams is filled one entry at a time on the IO thread, so unequal sizes mean the
        // query has not finished.
        if (categories.size() != categoryDreams.size()) {
            //条件未就绪
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            DreamCategoryEntity category = categories.get(i);
            DreamHomeCategoryView categoryView = new DreamHomeCategoryView(getContext());
            //设置分类和梦境
            categoryView.bind(category, categoryDreams.get(i));
            categoryView.setMoreListener(this);
            categoryContainer.addView(categoryView);
        }
    }

    public final void loadCategoryDreams() {
        // categories is set in onCreate; if the database gave null, no category rows are built.
        if (categories == null) {
            return;
        }
        BackgroundTask.create(this::queryCategoryDreams)
                .runOn(IoScheduler.get())
                .deliverOn(MainThreadScheduler.get())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onComplete() {
                        addCategoryViews();
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof DreamHomeActivity) {
            homeActivity = (DreamHomeActivity) activity;
        }
        // Takes the 20 latest dreams, shuffles them and keeps the 0-to-9 range via subListClamped,
        // so the hot grid shows a new random pick each time the fragment is created.
        List<DreamEntity> hotDreams = DreamDbHelper.getLatestDreams(20);
        if (hotDreams != null) {
            Collections.shuffle(hotDreams);
        }
        hotDreams = ListUtilsKt.subListClamped(hotDreams, 0, 9);
        hotDreamAdapter = new HotDreamAdapter(getContext(), hotDreams);
        categories = DreamDbHelper.getAllCategories();
        categoryAdapter = new CategoryAdapter(getContext(), categories);
        // Example: on a 2000 px screen where dp2px(120) gives 360 px, the button shows past an
        // offset of 1640 px.
        scrollThreshold = DensityUtils.getScreenHeight() - DensityUtils.dp2px(120f);
    }

    @Override
    public void onMoreClick(DreamCategoryEntity category) {
        if (homeActivity != null && category != null) {
            homeActivity.showFragment("category", category);
        }
    }

    private void queryCategoryDreams(ThrowingAction callback) throws Exception {
        // A fresh list starts empty, so addCategoryViews sees matching sizes only after the loop
        // finishes.
        categoryDreams = new ArrayList<>();
        int suggestNum = 9;
        for (DreamCategoryEntity category : categories) {
            // suggestNum is never reset, so once a direct category appears, it and every later
            // category keep six dreams while earlier ones keep nine.
            if (category.isDirectCategory()) {
                suggestNum = 6;
            }
            // Each category fetches a page of 20 dreams, shuffled before trimming so the samples
            // vary.
            List<DreamEntity> dreams = DreamDbHelper.getDreamsByCategoryPage(category.getId(), 20);
            if (dreams != null) {
                Collections.shuffle(dreams);
            }
            dreams = ListUtilsKt.subListClamped(dreams, 0, suggestNum);
            categoryDreams.add(dreams);
        }
        // Runs only after every category has its entry, so onComplete sees categoryDreams
        // complete.
        callback.run();
    }

    private void onSearchClicked(View v) {
        if (homeActivity != null) {
            homeActivity.switchFragment("search", true, false);
        }
    }

    private void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
        // The comparison is strict, so at exactly the threshold the button stays hidden.
        if (y > scrollThreshold) {
            if (backToTopView.getVisibility() != View.VISIBLE) {
                backToTopView.setVisibility(View.VISIBLE);
            }
        } else {
            if (backToTopView.getVisibility() == View.VISIBLE) {
                backToTopView.setVisibility(View.GONE);
            }
        }
    }

    private void onBackToTopClicked(View v) {
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    private void onHotDreamClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps that follow the previous one too closely, so a double tap does not open two
        // screens.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        try {
            // The item comes from the adapter; only a DreamEntity opens a detail screen, and any
            // exception leaves the tap without effect.
            Object object = parent.getItemAtPosition(position);
            if (object instanceof DreamEntity) {
                DreamEntity entity = (DreamEntity) object;
                int dreamId = entity.getId();
                // 跳转详情
                DreamDetailActivity.start(getContext(), dreamId);
                Analytics.onEvent("dream_item_click");
            }
        } catch (Exception ignore) {

        }
    }

    private void onCategoryClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        try {
            Object object = parent.getItemAtPosition(position);
            if (object instanceof DreamCategoryEntity) {
                if (homeActivity != null) {
                    homeActivity.showFragment("category", object);
                }
            }
        } catch (Exception ignore) {

        }
    }

    public static void refreshCategoryViews(DreamHomeFragment homeFragment) {
        // Repeated calls add nothing once rows exist, because of the child-count check in
        // addCategoryViews.
        homeFragment.addCategoryViews();
    }
}
