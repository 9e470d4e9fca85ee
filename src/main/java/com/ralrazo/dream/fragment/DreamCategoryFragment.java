/*
 * Shows the dreams of one category, picked by the "category_id" argument, with a grid of its
 * subcategories in a list header and a back-to-top button. onCreate builds an empty subcategory
 * list and both adapters before createContentView attaches them. initViews then loads the
 * subcategories, marks one as selected through selectIndex and starts loadDreams. The selected
 * subcategory, kept in selectedIndex and selectedCategory, decides which dreams are queried on the
 * IO scheduler and applied on the main thread. Tapping another subcategory repeats this
 * select-then-load step, and results from earlier selections are dropped.
 */
package com.ralrazo.dream.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ralrazo.app.base.BaseFragment;
import com.ralrazo.database.DreamDbHelper;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;
import com.ralrazo.dream.activity.DreamHomeActivity;
import com.evtelix.calendar.R;

import adapter.DreamItemAdapter;
import adapter.SecondCategoryAdapter;
import click.ClickListenerWrapper;
import mainthread.MainThreadScheduler;
import app.observer.BaseObserver;
import schedulers.IoScheduler;
import app.async.BackgroundTask;
import app.async.ThrowingAction;

import java.util.ArrayList;
import java.util.List;

public class DreamCategoryFragment extends BaseFragment {
    public TextView titleView;
    public View secondCategoryLayout;
    public TextView secondCategoryTitleView;
    public ListView dreamListView;
    public View backToTopView;
    public DreamHomeActivity homeActivity;
    public DreamCategoryEntity category;
    public List<DreamCategoryEntity> categories;
    public SecondCategoryAdapter categoryAdapter;
    public DreamCategoryEntity selectedCategory;
    /**
     * Index into categories of the current subcategory; it starts at 0, so onLazyLoad selects the
     * first subcategory unless this was changed.
     */
    public int selectedIndex;
    public View searchLayout;
    /**
     * Latest dream list handed to the adapter; each accepted load replaces it whole.
     */
    public List<DreamEntity> dreams = new ArrayList<>();
    public DreamItemAdapter dreamItemAdapter;
    /**
     * Number of rows visible on the first scroll callback that shows more than one row; -1 means
     * not yet recorded.
     */
    public int scrollThreshold = -1;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dream_category, container, false);
        searchLayout = rootView.findViewById(R.id.ll_search);
        searchLayout.requestFocus();
        searchLayout.setOnClickListener(new ClickListenerWrapper(this::onSearchClicked));
        dreamListView = rootView.findViewById(R.id.lv_dream_item);
        // The header holds the title and the subcategory grid, so it scrolls with the dreams and
        // counts as list position 0 in scroll callbacks.
        View header = inflater.inflate(R.layout.item_dream_category_header, null);
        bindViews(header);
        dreamListView.addHeaderView(header);
        // dreamItemAdapter already exists here because onCreate ran initData before the view was
        // created.
        dreamListView.setAdapter(dreamItemAdapter);
        dreamListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Callbacks for an empty or one-row list, such as before data arrives, are skipped
                // so they cannot set the threshold.
                if (visibleItemCount <= 1) return;
                // 首次回调记录一屏可见条目数作为阈值
                if (scrollThreshold <= 1) {
                    scrollThreshold = visibleItemCount;
                    return;
                }
                // Example: if eight rows were visible at first, the threshold is 8, the button
                // appears once position 7 reaches the top, and it hides again when the list
                // scrolls back above that.
                if (firstVisibleItem >= scrollThreshold - 1) {
                    if (backToTopView.getVisibility() != View.VISIBLE) {
                        backToTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backToTopView.getVisibility() == View.VISIBLE) {
                        backToTopView.setVisibility(View.GONE);
                    }
                }
            }
        });
        backToTopView = rootView.findViewById(R.id.iv_back_to_top);
        backToTopView.setOnClickListener(new ClickListenerWrapper(this::onBackToTopClicked));
        return rootView;
    }

    public final void bindViews(View header) {
        titleView = header.findViewById(R.id.tv_title);
        secondCategoryLayout = header.findViewById(R.id.ll_second_category);
        GridView categoryGrid = header.findViewById(R.id.gv_second_category);
        secondCategoryTitleView = header.findViewById(R.id.tv_second_category_title);
        // categoryAdapter was made in initData and is refilled later through setData, so it can be
        // attached before the subcategories are loaded.
        categoryGrid.setAdapter(categoryAdapter);
        categoryGrid.setOnItemClickListener(this::onSecondCategoryItemClick);
    }

    public final void initData() {
        if (getArguments() != null) {
            // Without arguments, category stays null, the title is hidden and no subcategories are
            // loaded.
            category = DreamDbHelper.getCategoryById(getArguments().getInt("category_id"));
        }
        categories = new ArrayList<>();
        categoryAdapter = new SecondCategoryAdapter(getContext(), categories);
        dreamItemAdapter = new DreamItemAdapter(getContext(), false);
    }

    @Override
    public void initViews(View rootView) {
        if (category != null) {
            categories = DreamDbHelper.getCategoriesByParent(category.getId());
        }
        // With one or zero subcategories there is nothing to choose, so the picker section is
        // hidden.
        if (categories != null && categories.size() <= 1) {
            secondCategoryLayout.setVisibility(View.GONE);
        } else {
            secondCategoryLayout.setVisibility(View.VISIBLE);
        }
        categoryAdapter.setData(categories);
        tryLazyLoad();
        // loadDreams returns early while selectedCategory is null, so it queries only after
        // selectIndex has picked a subcategory.
        loadDreams();
    }

    @Override
    public void onLazyLoad() {
        if (category != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(category.getName());
            titleView.setCompoundDrawablesWithIntrinsicBounds(category.getIconResourceId(), 0, 0, 0);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Reapplies the stored index, which flags that subcategory as selected and shows its name.
        selectIndex(selectedIndex);
    }

    public final void selectIndex(int index) {
        // An index outside the list, including any index on an empty list, leaves the previous
        // selection unchanged; the subtitle is still refreshed from selectedCategory, or cleared
        // if none was ever chosen.
        if (categories != null && index >= 0 && index < categories.size()) {
            // Exactly one entry ends up flagged: with three subcategories and index 1, the flags
            // become false, true, false.
            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).setSelect(i == index);
            }
            selectedIndex = index;
            selectedCategory = categories.get(index);
            categoryAdapter.notifyDataSetChanged();
        }
        secondCategoryTitleView.setText(selectedCategory != null ? selectedCategory.getName() : "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof DreamHomeActivity) {
            homeActivity = (DreamHomeActivity) activity;
        }
        // Builds the list and adapters here so createContentView can attach them.
        initData();
    }

    private void onSearchClicked(View v) {
        if (homeActivity != null) {
            homeActivity.switchFragment("search", true, false);
        }
        if (searchLayout != null) {
            searchLayout.requestFocus();
        }
    }

    private void onSecondCategoryItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the subcategory that is already selected neither reselects nor reloads.
        if (selectedIndex == position) return;
        selectIndex(position);
        loadDreams();
    }

    private void loadDreams() {
        if (selectedCategory == null) return;
        // Capturing the selection lets onComplete tell whether another subcategory was picked
        // while the query ran; the check compares references.
        final DreamCategoryEntity target = selectedCategory;
        final List<DreamEntity> result = new ArrayList<>();
        BackgroundTask.create(callback -> queryDreams(target, result, callback))
                .runOn(IoScheduler.get())
                .deliverOn(MainThreadScheduler.get())
                .subscribe(new BaseObserver() {
                    @Override
                    public void onComplete() {
                        // Drops the result if the fragment was detached while the query ran.
                        if (!isAdded() || dreamItemAdapter == null) return;
                        // A later selection supersedes this result.
                        if (target != selectedCategory) return;
                        dreams = result;
                        // The flag tells the adapter whether the list carries the wiki
                        // section-title entries built in queryDreams.
                        dreamItemAdapter.setDreams(result, target.isDreamWiKi());
                    }
                });
    }

    private void queryDreams(DreamCategoryEntity target, List<DreamEntity> result, ThrowingAction callback) throws Exception {
        // Wiki categories get up to two sections, each led by a placeholder entry with id -1 whose
        // name is the section title: the filtered hot entries first, then all entries; a null or
        // empty query adds no section.
        if (target.isDreamWiKi()) {
            List<DreamEntity> hotDreams = DreamDbHelper.getDreamsByCategoryFiltered(target.getId(), true);
            List<DreamEntity> allDreams = DreamDbHelper.getDreamsByCategoryFiltered(target.getId(), false);
            if (hotDreams != null && hotDreams.size() > 0) {
                DreamEntity title = new DreamEntity();
                title.setId(-1);
                title.setName("热门百科");
                result.add(title);
                result.addAll(hotDreams);
            }
            if (allDreams != null && allDreams.size() > 0) {
                DreamEntity title = new DreamEntity();
                title.setId(-1);
                title.setName("百科大全");
                result.add(title);
                result.addAll(allDreams);
            }
        } else {
            // A null result leaves result empty.
            List<DreamEntity> found = DreamDbHelper.getDreamsByCategory(target.getId());
            if (found != null) result.addAll(found);
        }
        // Signals completion only after result holds the new list, so onComplete reads the fresh
        // result.
        callback.run();
    }

    private void onBackToTopClicked(View v) {
        if (dreamListView != null) {
            // Scrolls back to position 0, the header, over 150 ms.
            dreamListView.smoothScrollToPositionFromTop(0, 0, 150);
        }
    }
}
