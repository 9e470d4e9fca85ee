/*
 * Runs a search screen for dream entries. Each edit of the search field cancels any running
 * SearchTask and starts a new background thread. That thread asks DreamDbHelper for up to 50
 * matches, wraps them as SearchItem objects and posts them back to the main thread for
 * ResultAdapter. latestSearchTime is set by every SearchTask constructor, which lets an older
 * thread see that a newer search has replaced it and drop its results. An empty field hides the
 * results and shows the saved history tags from SearchHistoryHelper instead. Tapping a result
 * opens DreamDetailActivity, records the entry in history and rebuilds the tags.
 */
package com.ralrazo.dream.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.Analytics;

import click.ClickListenerWrapper;
import click.ClickThrottle;

import com.ralrazo.app.base.BaseFragment;
import com.ralrazo.database.DreamDbHelper;
import com.ralrazo.database.entity.DreamEntity;
import com.ralrazo.dream.activity.DreamDetailActivity;
import com.ralrazo.dream.view.DreamSearchHistoryView;
import com.evtelix.calendar.R;

import dialog.DialogBuilder;

import app.dream.DreamItem;

import history.SearchHistoryHelper;

import java.util.ArrayList;
import java.util.List;

import app.navigation.ActivityNavigator;

import app.thread.ThreadUtils;

import app.util.ListUtilsKt;
import app.util.TextUtilsKt;

public class DreamSearchFragment extends BaseFragment {

    public EditText searchInput;

    public DreamSearchHistoryView historyView;

    /**
     * Holds the rows for the latest delivered search; each delivery replaces its whole list.
     */
    public ResultAdapter resultAdapter;

    public ListView resultList;

    public View clearSearchView;

    public View noResultView;

    /**
     * Saved in createContentView and reused by ResultAdapter.getView to inflate rows.
     */
    public LayoutInflater layoutInflater;

    /**
     * Container of the history tags; shown only while the field is empty and at least one tag
     * exists.
     */
    public View historyLayout;

    /**
     * Timestamp of the newest SearchTask. It is written by the SearchTask constructor on the UI
     * thread and read by worker threads to tell whether their results are still current.
     */
    public long latestSearchTime;

    /**
     * Most recently started search thread, kept so the next edit or an empty field can cancel it.
     */
    public SearchTask searchTask;

    /**
     * Rows show each item's name as converted by toSpannedHtml, while getItem returns the
     * underlying DreamEntity so that click handling can open it.
     */
    public class ResultAdapter extends BaseAdapter {

        public List<SearchItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return ListUtilsKt.sizeOrZero(items);
        }

        @Override
        public DreamEntity getItem(int i) {
            // A position with no SearchItem yields null, which onResultItemClick ignores because
            // it acts only on DreamEntity instances.
            SearchItem searchItem = ListUtilsKt.getOrNull(items, i);
            if (searchItem == null) {
                return null;
            }
            return searchItem.getEntity();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable across result sets.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // when a new row is inflated.
            if (view == null) {
                // Inflated without a parent, which is why the InflateParams lint warning is
                // suppressed on this method.
                view = layoutInflater.inflate(R.layout.item_search_result, null);
                viewHolder = new ViewHolder();
                viewHolder.resultText = view.findViewById(R.id.tv_search_result);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.resultText.setText(TextUtilsKt.toSpannedHtml(items.get(position).getName()));
            return view;
        }

        /**
         * A null list is ignored and the previous rows stay. Any other list replaces the reference
         * as is and triggers a redraw.
         */
        public void setItems(List<SearchItem> items) {
            if (items != null) {
                this.items = items;
                notifyDataSetChanged();
            }
        }
    }

    public static class ViewHolder {

        public TextView resultText;
    }

    /**
     * One background search per text change. Cancelling does not interrupt the thread; the thread
     * checks the cancel flag and latestSearchTime at fixed points before handing results to the UI
     * thread.
     */
    public class SearchTask extends Thread {

        public final long timestamp;

        public final String content;

        /**
         * Set from the UI thread by cancel(), then read on the worker thread and again in
         * deliverResults.
         */
        public boolean cancel;

        public SearchTask(long timestamp, String content) {
            this.timestamp = timestamp;
            this.content = content;
            // Creating a task makes it the current search, so any older task still running finds
            // latestSearchTime different from its own timestamp and discards its results.
            latestSearchTime = timestamp;
        }

        public void cancel() {
            cancel = true;
        }

        @Override
        public void run() {
            // A null result from the database is treated as no matches, so the UI still receives
            // an empty list.
            List<DreamEntity> dreamList = DreamDbHelper.searchDreams(content, 50);
            if (dreamList == null) {
                dreamList = new ArrayList<>();
            }
            // Drop results of a cancelled or superseded search
            if (cancel || resultList == null || latestSearchTime != timestamp) {
                return;
            }
            synchronized ("dream_lock_tag") {
                List<SearchItem> breathHistoryList = toSearchItems(dreamList);
                // The checks run again after the items are built, because a newer search may have
                // started in the meantime.
                if (cancel || latestSearchTime != timestamp) {
                    return;
                }

                // Results are posted to the main thread, where views may be touched.
                // deliverResults checks cancel once more there, since the field may have been
                // cleared after posting.
                ThreadUtils.post(() -> deliverResults(breathHistoryList));
            }
        }

        public final String entityName(@NonNull DreamEntity entity) {
            return entity != null ? entity.getName() : "";
        }

        /**
         * Copies the input, returns an empty list when there are no entities, and otherwise builds
         * one SearchItem per entity in the same order. For example, three entities become items at
         * positions 0, 1 and 2.
         */
        public final List<SearchItem> toSearchItems(List<DreamEntity> entityList) {
            List<DreamEntity> result = new ArrayList<>(entityList);
            List<SearchItem> searchItemList = new ArrayList<>();
            if (result.size() <= 0) {
                return searchItemList;
            }
            searchItemList = new ArrayList<>();
            SearchItem searchItem;
            for (DreamEntity entity : result) {
                searchItem = new SearchItem();
                searchItem.setEntity(entity);
                searchItem.setName(entityName(entity));
                searchItemList.add(searchItem);
            }
            return searchItemList;
        }

        private void deliverResults(List<SearchItem> list) {
            if (cancel) {
                return;
            }
            // An empty result shows the no-result view only while the field still has text. A
            // non-empty result leaves that view hidden, as the text watcher set it when the search
            // began.
            if (ListUtilsKt.sizeOrZero(list) == 0) {
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    noResultView.setVisibility(View.GONE);
                }
            }
            // Runs even for an empty list, so rows from the previous query disappear.
            resultAdapter.setItems(list);
        }

    }

    /**
     * Builds the view, wires every listener and stores the views that the handlers toggle later.
     * initViews reads historyView and searchInput, which are assigned here.
     */
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_dream_search, container, false);

        searchInput = view.findViewById(R.id.et_search);
        // The text watcher is attached further down, so this reset starts no search.
        searchInput.setText("");

        clearSearchView = view.findViewById(R.id.iv_clear_search);
        clearSearchView.setOnClickListener(new ClickListenerWrapper(v -> clearSearchText(v)));

        View cancelSearchBtn = view.findViewById(R.id.tv_cancel);
        cancelSearchBtn.setOnClickListener(new ClickListenerWrapper(v -> onCancelClick(v)));

        historyLayout = view.findViewById(R.id.ll_search_history);

        historyView = view.findViewById(R.id.custom_tag_view);
        historyView.setMaxLine(4);
        View deleteHistoryBtn = view.findViewById(R.id.iv_delete);
        deleteHistoryBtn.setOnClickListener(new ClickListenerWrapper(v -> onDeleteHistoryClick(v)));

        resultList = view.findViewById(R.id.lv_search_result);
        noResultView = view.findViewById(R.id.ll_search_no_result);
        resultAdapter = new ResultAdapter();
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((AdapterView<?> adapterView, View itemView, int i, long l) -> onResultItemClick(adapterView, itemView, i, l));
        // Once the user starts dragging the result list, the focused view loses focus and
        // hideKeyboard is called.
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == i) {
                    if (getActivity() != null) {
                        View focusView = getActivity().getCurrentFocus();
                        if (focusView != null) {
                            focusView.clearFocus();
                        }
                    }
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A fresh empty list, used to clear the adapter when the field becomes empty.
                List<SearchItem> list = new ArrayList<>();
                String content = searchInput.getText().toString();
                // Empty text returns to the history state. Result and no-result views are hidden,
                // history is shown only if tags exist, the adapter is emptied and the running
                // search is cancelled so its posted results are dropped.
                if (TextUtils.isEmpty(content)) {
                    clearSearchView.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    if (historyView.getTagsCount() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    if (resultAdapter != null) {
                        resultAdapter.setItems(list);
                    }
                    if (searchTask != null) {
                        searchTask.cancel();
                    }
                } else {
                    // Each keystroke cancels the previous search and starts a new thread. Typing
                    // "abc" starts three threads, and only the last can deliver, because the first
                    // two are cancelled and their timestamps no longer match.
                    clearSearchView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                    if (searchTask != null) {
                        searchTask.cancel();
                    }
                    // The current system time becomes the task's timestamp and, through the
                    // constructor, the new latestSearchTime.
                    searchTask = new SearchTask(System.currentTimeMillis(), content);
                    searchTask.start();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        historyView.setOnTagClickListener((dreamItem, position) -> onHistoryTagClick(dreamItem, position));
        return view;
    }

    @Override
    public void initViews(View decor) {
        refreshHistory();
        searchInput.requestFocus();
        // The keyboard is shown 200 ms later through a posted task, not immediately.
        scheduleShowKeyboard();
    }

    /**
     * Time of the last hide that hideKeyboard actually performed, used for its 150 ms throttle.
     */
    public long lastKeyboardShowTime;

    private void showKeyboard() {
        ActivityNavigator.showSoftInput(getContext(), searchInput);
    }

    public final void hideKeyboard() {
        // After a hide at t=1000, a call at t=1100 is skipped (100 is not over 150), while a call
        // at t=1200 hides again and becomes the new reference.
        long now = System.currentTimeMillis();
        // Throttle repeated hide requests while scrolling
        if (now - lastKeyboardShowTime > 150) {
            lastKeyboardShowTime = now;
            ActivityNavigator.hideSoftInput(getContext(), searchInput);
        }
    }

    /**
     * Rebuilds the tags from scratch, so calling it after any history change adds no duplicate
     * tags. Each tag keeps its DreamEntity as its tag for onHistoryTagClick.
     */
    public final void refreshHistory() {
        historyView.clearTags();

        List<DreamEntity> breathHistoryList = SearchHistoryHelper.getHistory();
        if (breathHistoryList != null && breathHistoryList.size() > 0) {
            // With history present, the section is shown only while the field is empty, matching
            // the text watcher.
            historyLayout.setVisibility(TextUtils.isEmpty(searchInput.getText()) ? View.VISIBLE : View.GONE);
            for (DreamEntity historyInfo : breathHistoryList) {
                DreamItem item = new DreamItem(historyInfo.getName());
                item.setTag(historyInfo);
                historyView.addTag(item);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    public final void scheduleShowKeyboard() {
        ThreadUtils.postDelayed(() -> showKeyboard(), 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SearchHistoryHelper.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on pause, subject to the same 150 ms throttle.
        hideKeyboard();
    }

    private void clearSearchText(View view) {
        // Clearing the text fires the text watcher, which resets the views and cancels the running
        // search.
        searchInput.setText("");
    }

    private void onDeleteHistoryClick(View view) {
        // Asks for confirmation before wiping all history; the positive button leads to
        // onConfirmClearHistory.
        DialogBuilder dialogBuilder = new DialogBuilder(getContext());
        dialogBuilder.setMessage("\u786e\u8ba4\u6e05\u9664\u5168\u90e8\u5386\u53f2\u641c\u7d22\u8bb0\u5f55\uff1f");
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setPositiveButton((dialog) -> onConfirmClearHistory(dialog));
        dialogBuilder.show();
    }

    private void onConfirmClearHistory(DialogBuilder dialogBuilder) {
        SearchHistoryHelper.clearHistory();
        // Rebuilds the tags from whatever SearchHistoryHelper returns after clearing.
        refreshHistory();
    }

    /**
     * setText fires the watcher first, which may show history. The visibility calls after it then
     * hide every section, history included, before onBackPressed leaves the screen.
     */
    private void onCancelClick(View view) {
        searchInput.setText("");
        clearSearchView.setVisibility(View.GONE);
        resultList.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);

        searchInput.clearFocus();
        ActivityNavigator.hideSoftInput(getContext(), searchInput);
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onResultItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
        try {
            // Taps the throttle rejects are ignored.
            if (ClickThrottle.isThrottled()) {
                return;
            }
            // Goes through ResultAdapter.getItem, so only a real DreamEntity opens the detail
            // screen, is added to history and refreshes the tags.
            Object object = adapterView.getItemAtPosition(i);
            if (object instanceof DreamEntity) {
                DreamEntity hoilCommonModel = (DreamEntity) object;
                DreamDetailActivity.start(getContext(), hoilCommonModel.getId());
                SearchHistoryHelper.addHistory(getContext(), hoilCommonModel);
                refreshHistory();
                Analytics.logEvent("dream_item_click");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike a result tap, opening from history does not add the entry again or refresh the tags.
     */
    private void onHistoryTagClick(DreamItem item, int index) {
        if (item == null) {
            return;
        }
        // refreshHistory stored a DreamEntity as each tag's tag.
        DreamEntity historyInfo = (DreamEntity) item.getTag();
        if (historyInfo != null) {
            DreamDetailActivity.start(getContext(), historyInfo.getId());
            Analytics.logEvent("dream_item_click");
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Text restored from saved state is wiped so that the screen reopens with an empty field.
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    /**
     * Pairs a display name with its DreamEntity; toSearchItems fills both, and the adapter reads
     * the name for display and the entity for clicks.
     */
    public static class SearchItem {

        public String name;

        public DreamEntity entity;

        public String getName() {
            return name;
        }

        public DreamEntity getEntity() {
            return entity;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEntity(DreamEntity entity) {
            this.entity = entity;
        }
    }

}
