/*
 * Lets the user pick the current city in three ways: tapping a popular-city grid entry, opening a
 * province from the province grid, or typing into a search box. Each keystroke cancels the running
 * SearchTask and starts a new one on a background thread. That task queries CityDatabase, builds
 * HTML-highlighted rows and posts them to the main thread for CityListAdapter. searchToken is
 * shared between the UI thread and the tasks, so a task drops its results once a newer search has
 * started. Choosing a city saves it through CityPreferences and finishes, and the close broadcast
 * lets a later screen finish this one too.
 */
package com.evtelix.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import common.permission.request.callback.PermissionCallback;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.CityGridAdapter;
import com.evtelix.huangli.model.CityInfo;
import com.evtelix.huangli.database.CityDatabase;
import com.evtelix.huangli.city.CityManager;
import com.evtelix.huangli.city.CityPreferences;
import com.evtelix.huangli.notification.NotificationUtils;
import com.evtelix.huangli.permission.PermissionUtils;
import com.evtelix.huangli.utils.location.LocationCallback;
import com.evtelix.huangli.utils.location.LocationHelper;

import common.base.app.AppContext;
import analytics.Analytics;
import common.base.task.TaskRunner;
import common.base.util.collection.ListUtils;

import java.util.ArrayList;
import java.util.List;
import click.ClickCallback;
import click.ClickListenerWrapper;
import click.ClickThrottle;
import app.util2.ToastUtils;
import app.navigation.ActivityNavigator;
import app.ui.DateUtils2;

public class ChooseCityActivity extends BaseActivity {
    private View mainLayout;
    private EditText searchEdit;

    private View searchIconView;
    private View searchClearView;
    private View noResultLayout;

    private ListView searchResultList;

    private CityGridAdapter popularAdapter;
    private CityGridAdapter provinceAdapter;
    private CityListAdapter searchAdapter;

    private GridView popularGrid;
    private GridView provinceGrid;

    private LocationHelper locationHelper;
    private SearchTask searchTask;
    /**
     * Time of the last keyboard hide; hideKeyboard uses it to skip requests that come within 150
     * ms of the previous one.
     */
    private long lastClickTime;

    /**
     * Hot cities in hotCityNames order, built once in initData; refreshPopularCities uses them to
     * fill the grid after the recent cities.
     */
    private List<CityInfo> defaultCities;

    /**
     * Each SearchTask constructor overwrites it with that task's own token, so only the newest
     * task's token matches.
     */
    private long searchToken; // 搜索回调对于这次搜索请求的唯一标识，用于避免前后两次搜索结果先后到达，导致乱序的问题

    /**
     * The order here decides the order of hot cities in the popular grid, because filterHotCities
     * walks this array in its outer loop.
     */
    private static String[] hotCityNames = new String[]{
            "北京", "上海", "广州", "深圳", "杭州", "南京","武汉"
    };

    /**
     * Searches for one keyword in the background; run drops its results when cancelled is set or
     * its token is no longer searchToken.
     */
    private class SearchTask extends Thread {
        /**
         * Holds the task's token, the creation time in milliseconds passed in by onTextChanged;
         * run compares it with searchToken.
         */
        private long text;
        private String keyword;
        /**
         * Set on the UI thread by cancel(), and read both by run() and by the callback it posts to
         * the main thread.
         */
        private boolean cancelled;
        private List<CityInfo> results;

        SearchTask(long text, String keyword) {
            this.text = text;
            this.keyword = keyword;

            // Claiming the token at construction, on the UI thread, makes any older task's token
            // stale before this task even starts.
            searchToken = text;
        }

        // 按照以下格式组装要在界面显示的字符串，并高亮匹配的输入：
        // 城市名 (拼音或简拼)  - 省份
        private String buildHighlightedText(CityInfo city) {
            if (city == null) return "";

            String pinyin = city.getPinyin();
            // Concatenating with an empty string turns a null keyword into the text null, which
            // the next check treats like empty input.
            String userInput = ("" + keyword).toLowerCase();
            String abbreviation = city.getAbbreviation();
            String pname = "";
            // The part in parentheses is the full pinyin when it starts with the input, otherwise
            // the abbreviation when that does; with neither, the row has no parentheses. Example:
            // input bj with pinyin beijing and abbreviation bj gives bj.
            if (!userInput.equals("") && !userInput.equals("null")) {
                if (pinyin != null && pinyin.startsWith(userInput)) {
                    pname = pinyin;
                } else if (abbreviation != null && !TextUtils.isEmpty(abbreviation) && abbreviation.startsWith(userInput)) {
                    pname = abbreviation;
                }
            }

            String text = city.getName();
            // Example: name N, pname bj and province P give N (bj)  - P; with no pname the row is
            // N - P.
            text = !"".equals(pname) ? (text + " (" + pname + ")  - ") : (text + " - ");
            text = text + city.getProvinceName();

            // Only the first occurrence is highlighted. With N (bj)  - P and input bj, start is 3
            // and end is 5, so N ( and )  - P are grey and bj is dark. An empty input matches at 0
            // with zero length, which makes the whole row grey.
            if (text.contains(userInput)) {
                Integer start = text.indexOf(userInput);
                Integer end = text.indexOf(userInput) + userInput.length();
                String predText = "";
                String middleText = "";
                String postText = "";
                // When the match begins the row there is no leading grey part, so predText stays
                // empty.
                if (start == 0) {
                    middleText = text.substring(start, end);
                    postText = text.substring(end, text.length());
                    middleText = "<font color='#333333'>" + middleText + "</font>";
                    postText = "<font color='#999999'>" + postText + "</font>";
                } else {
                    predText = text.substring(0, start);
                    middleText = text.substring(start, end);
                    postText = text.substring(end, text.length());
                    predText = "<font color='#999999'>" + predText + "</font>";
                    middleText = "<font color='#333333'>" + middleText + "</font>";
                    postText = "<font color='#999999'>" + postText + "</font>";
                }

                // The result is HTML that getView renders with Html.fromHtml; with no match, the
                // plain text is returned and shown unstyled.
                text = predText + middleText + postText;
            }

            return text;
        }

        @Override
        public void run() {
            // Runs off the UI thread and asks for at most 50 cities. A null result becomes an
            // empty list, so an empty search still clears the list.
            results = CityDatabase.searchCities(keyword, 50);
            if (results == null) {
                results = new ArrayList<CityInfo>();
            }

            // Checked both before and after building rows, because the user may type again at any
            // point; a stale token means a newer task now owns the list.
            if (cancelled) return;
            if (searchResultList == null || searchToken != text) return;

            // The interned literal is the same object for every task, so row building and posting
            // are serialized across all concurrent tasks.
            synchronized ("lock_tag") {
                List<CityItem> items = buildItems(results);
                if (cancelled) return;
                if (searchToken != text) return;

                // Views may only be touched on the main thread, so the adapter update is posted.
                // cancelled is checked again because a newer keystroke may arrive before the post
                // runs.
                TaskRunner.postToMain(() -> {
                    if (cancelled) return;

                    int size = ListUtils.size(items);
                    // Empty results show the no-result layout only while the box still holds text;
                    // the adapter still receives the empty list, which clears the old rows.
                    if (size == 0) {
                        noResultLayout.setVisibility(TextUtils.isEmpty(searchEdit.getText()) ? View.GONE : View.VISIBLE);
                    }

                    searchAdapter.setItems(items);
                });
            }
        }

        // 根据城市列表数据生成列表数据对象
        private List<CityItem> buildItems(List<CityInfo> cities) {
            List<CityInfo> list = new ArrayList<CityInfo>(cities);
            List<CityItem> items = new ArrayList<CityItem>();
            // Each city becomes one row, in the same order the search returned them; an empty
            // input gives an empty list.
            if (list.size() <= 0) {
                items.clear();
                return items;
            }

            List<CityItem> resultList = new ArrayList<CityItem>();
            for (CityInfo info : list) {
                CityItem item = new CityItem();
                item.setCity(info);
                item.setText(buildHighlightedText(info));
                resultList.add(item);
            }

            return resultList;
        }

        /**
         * Only sets the flag, so a database query already running still finishes and its results
         * are then discarded.
         */
        void cancel() {
            this.cancelled = true;
        }
    }

    /**
     * Returns matches ordered by hotCityNames rather than by the input list. Every city whose name
     * equals a hot name is added, so duplicate names in the input give duplicate entries.
     */
    private List<CityInfo> filterHotCities(List<CityInfo> cities) {
        List<CityInfo> defaultCities = new ArrayList<>();
        for (String name : hotCityNames) {
            for (CityInfo city : cities) {
                if (name.equals(city.getName())){
                    defaultCities.add(city);
                }
            }
        }
        return defaultCities;
    }

    /**
     * Launches this screen through DateUtils2.launchActivity without extras.
     */
    public static void start(Context context) {
        DateUtils2.launchActivity(context, ChooseCityActivity.class);
    }

    // 广播通知关闭
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        // Finishes this screen when ChooseDistrictActivity broadcasts the close action after a
        // district is chosen; any other action is ignored.
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ("com.evtelix.calendar.action.close_choose_city_activity".equals(action)) {
                finish();
            }
        }
    };

    // 选中一个具体城市时处理
    private void selectCity(CityInfo city) {
        // A null city is ignored, and the screen stays open.
        if (city == null) return;
        CityPreferences.saveSelectedCity(this, city);
        ToastUtils.show(AppContext.get().getString(R.string.choose_city_format_change, city.getName()));
        finish();
    }

    private void openCityOrDistrict(String name) {
        // Names for which CityDatabase.isProvince returns true open ChooseAreaActivity; all other
        // names open ChooseDistrictActivity with the name as its province extra.
        boolean isCity = CityDatabase.isProvince(name);
        if (isCity) {
            ChooseAreaActivity.launch(this, name);
        } else {
            ChooseDistrictActivity.start(this, name);
        }
    }

    /**
     * Caches a row's text view in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView textView;
    }

    // 表示列表项中的每个item对应的数据
    private class CityItem {
        /**
         * Pairs the HTML row text with the city it stands for, so a tapped row maps back to its
         * CityInfo.
         */
        private String displayText;
        private CityInfo city;

        CityInfo getCity() {
            return city;
        }

        void setCity(CityInfo city) {
            this.city = city;
        }

        void setText(String displayText) {
            this.displayText = displayText;
        }

        String getText() {
            return displayText;
        }
    }

    // 搜索结果列表的数据适配器
    private class CityListAdapter extends BaseAdapter {
        private List<CityItem> items;

        CityListAdapter() {
            items = new ArrayList<CityItem>();
        }

        /**
         * A null list is ignored and the current rows are kept; callers pass an empty list to
         * clear.
         */
        void setItems(List<CityItem> items) {
            if (items == null) return;
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public CityInfo getItem(int position) {
            // Returns the CityInfo rather than the row object, which the item click handler relies
            // on through getItemAtPosition; positions out of range give null.
            if (null != items && position >= 0 && position < items.size()) {
                return items.get(position).getCity();
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a new row only when no recycled view is passed; otherwise it reuses the
            // holder stored in that view's tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_city_list, null);
                TextView textView = (TextView) view.findViewById(R.id.choose_city_list_item_name_view);

                viewHolder = new ViewHolder();
                viewHolder.textView = textView;

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String text = items.get(position).getText();
            if (!TextUtils.isEmpty(text)) {
                Spanned span = Html.fromHtml(text);
                viewHolder.textView.setText(span);
            }

            return view;
        }
    }

    private void requestLocationPermission() {
        PermissionUtils.PermissionRequester.request(ChooseCityActivity.this, new PermissionCallback() {
            @Override
            public void onResult(String[] yesPermissions, String[] noPermissions) {
                // Only a full grant with nothing denied starts locating at once; any other result
                // goes to handlePermissionResult for a second request.
                if (yesPermissions != null && yesPermissions.length > 0 && (noPermissions == null || noPermissions.length <= 0)) {
                    startLocating();
                } else {
                    handlePermissionResult();
                }
            }
        });
    }

    private void initData() {
        // 初始化省份数据并创建省份列表的adapter
        ArrayList<String> provinceNames = CityDatabase.getProvinceNames(true);
        provinceAdapter = new CityGridAdapter(this, provinceNames);

        // 初始化默认城市类别数据
        popularAdapter = new CityGridAdapter(this, null);
        // getCitiesByNames supplies the cities, and filterHotCities puts them in hotCityNames
        // order. This must run before refreshPopularCities, which reads defaultCities.
        defaultCities = filterHotCities(CityDatabase.getCitiesByNames(hotCityNames));

        refreshPopularCities();

        searchAdapter = new CityListAdapter();
    }

    private void initViews() {
        // 初始化头部视图
        findViewById(R.id.choose_top_title_back).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            public void onClick(View v) {
                finish();
            }
        }));


        // 初始化输入框布局
        mainLayout = findViewById(R.id.choose_city_main_layout);
        // Hides the keyboard while the user drags over the main layout. Returning false leaves the
        // touch for child views to handle, and ACTION_MOVE falls through to the default break.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_SCROLL:
                        hideKeyboard();
                    default:
                        break;
                }

                return false;
            }
        });

        searchEdit = (EditText) findViewById(R.id.choose_search_edit_view);
        searchClearView = findViewById(R.id.choose_search_edit_clear_view);
        searchIconView = findViewById(R.id.choose_search_icon_view);

        searchClearView.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty input, which restores the main
                // layout and clears the results.
                searchEdit.setText("");
            }
        }));

        // 添加搜索结果列表视图和无结果布局
        searchResultList = (ListView) findViewById(R.id.choose_city_search_result_list);
        noResultLayout = findViewById(R.id.choose_city_search_no_result_layout);
        searchAdapter = new CityListAdapter();
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Taps inside the ClickThrottle window are dropped. Exceptions from this
                    // handler are caught and printed rather than thrown.
                    if (ClickThrottle.isFastClick()) return;
                    Object city = parent.getItemAtPosition(position);
                    // getItemAtPosition returns what CityListAdapter.getItem gives, so anything
                    // other than a CityInfo, including null, is skipped.
                    if (city == null || !(city instanceof CityInfo)) return;
                    CityInfo cityInfo = (CityInfo) city;
                    // The city is recorded before selectCity finishes the screen, so
                    // refreshPopularCities can list it next time.
                    CityManager.recordRecentCity(ChooseCityActivity.this, cityInfo);

                    selectCity(cityInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll clears focus and hides the keyboard, so the keyboard does not
                // cover the list while browsing.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        focusView.clearFocus();
                    }
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // 为输入框添加监听，对于每次输入的改变以显示搜索结果
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<CityItem> items = new ArrayList<CityItem>();
                String text = searchEdit.getText().toString();
                // Empty input hides the results and shows the main layout again, and passing the
                // empty list to the adapter removes old rows.
                if (TextUtils.isEmpty(text)) {
                    searchResultList.setVisibility(View.GONE);
                    searchClearView.setVisibility(View.GONE);

                    mainLayout.setVisibility(View.VISIBLE);

                    noResultLayout.setVisibility(View.GONE);

                    items.clear();
                    if (null != searchAdapter) {
                        searchAdapter.setItems(items);
                    }
                } else {
                    noResultLayout.setVisibility(View.GONE);

                    searchClearView.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);

                    mainLayout.setVisibility(View.GONE);

                    // Cancelling the previous task and issuing a new token, the current time in
                    // milliseconds, lets only this task's results reach the list.
                    if (null != searchTask) {
                        searchTask.cancel();
                    }
                    searchTask = new SearchTask(System.currentTimeMillis(), text);
                    searchTask.start();
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });

        // 初始化热门城市gridview
        popularGrid = (GridView) findViewById(R.id.choose_city_popular_grid);
        popularGrid.setAdapter(popularAdapter);
        popularGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickThrottle.isFastClick()) return;
                // The locate entry starts the permission flow; every other entry is a city name,
                // looked up again in CityDatabase.
                String name = popularAdapter.getItem(position);
                if (TextUtils.isEmpty(name)) return;

                if ("定位".equals(name)) {
                    requestLocationPermission();
                } else {
                    CityInfo city = CityDatabase.findCity(name, false);
                    if (city != null) {
                        CityManager.recordRecentCity(ChooseCityActivity.this, city);
                        selectCity(city);
                    } else {
                        ToastUtils.show(R.string.choose_city_not_exist_tips);
                        CityManager.removeRecentCity(name);
                        refreshPopularCities();
                    }
                }
            }
        });

        // 初始化省份gridview
        provinceGrid = (GridView) findViewById(R.id.choose_city_province_grid);
        provinceGrid.setAdapter(provinceAdapter);
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickThrottle.isFastClick()) return;

                String name = provinceAdapter.getItem(position);
                if (TextUtils.isEmpty(name)) return;

                // openCityOrDistrict decides which screen a province grid entry opens.
                openCityOrDistrict(name);
            }
        });

    }

    private void refreshPopularCities() {
        List<String> demoItems = new ArrayList<>();
        // The locate entry is always first, and the grid holds at most 8 entries.
        demoItems.add("定位");

        List<CityInfo> recentCities = CityManager.getRecentCities();
        // Recent cities fill up to 7 slots in the order CityManager returns them; names here are
        // not deduplicated.
        for (CityInfo city : recentCities) {
            demoItems.add(city.getName());
            if (demoItems.size() >= 8) {
                break;
            }
        }

        // Remaining slots go to hot cities whose names DateUtils2.containsItem does not find in
        // the list. Example: 3 recent cities give 4 entries, so up to 4 hot cities are added,
        // skipping any already among the recents.
        if (demoItems.size() < 8) {
            if (defaultCities != null && defaultCities.size() > 0) {
                for (CityInfo city : defaultCities) {
                    if (DateUtils2.containsItem(demoItems, city.getName())){
                        continue;
                    }
                    demoItems.add(city.getName());
                    if (demoItems.size() >= 8) {
                        break;
                    }
                }
            }
        }
        popularAdapter.setItems(demoItems);
    }

    private void handlePermissionResult() {
        // Asks again through requestForResult. A full grant logs an analytics event and starts
        // locating; a denial logs another event and shows the permission guide. A result with both
        // arrays empty does nothing.
        PermissionUtils.PermissionRequester.requestForResult(this, (yesPermissions, noPermissions, showRationale) -> {
            if (yesPermissions != null && yesPermissions.length > 0 && (noPermissions == null || noPermissions.length <= 0)) {
                // 用户授予了定位权限
                Analytics.logEvent("permission_location_granted");
                startLocating();
            } else if (noPermissions != null && noPermissions.length > 0) {
                // 用户拒绝了定位权限
                Analytics.logEvent("permission_location_denied");
                NotificationUtils.showPermissionGuide(this);
            }
        });
    }

    private void startLocating() {
        // The loading dialog stays up until one of the location callbacks dismisses it.
        this.showLoadingDialog(getString(R.string.location_city), true);

        // The helper and its callback are created once and reused for later locate requests;
        // onDestroy cancels it.
        if (null == locationHelper) {
            locationHelper = new LocationHelper(ChooseCityActivity.this, new LocationCallback() {

                @Override
                public void onFailed() {
                    dismissLoadingDialog();

                    ToastUtils.show(R.string.location_city_failed);
                }

                @Override
                public void onLocated(CityInfo city) {
                    // The located city goes through selectCity like a tapped city, but it is not
                    // recorded as a recent city.
                    dismissLoadingDialog();
                    selectCity(city);
                }
            });
        }
        locationHelper.locate();
    }

    protected void hideKeyboard() {
        try {
            long now = System.currentTimeMillis();
            // Calls within 150 ms of the last hide are skipped, so a burst of move events hides
            // the keyboard at most once per interval. Exceptions are printed rather than thrown.
            if (now - lastClickTime > 150) {
                lastClickTime = now;
                ActivityNavigator.hide(this, getCurrentFocus());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 注册广播
    protected void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            // Registered in onCreate and unregistered in onDestroy; a failure is printed, so a
            // registration error does not stop the screen from opening.
            this.registerReceiver(closeReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        initSystemBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));

        // initData must run before initViews, because the grids take the adapters created there.
        initData();
        initViews();

        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending location request, so its callback does not act on a destroyed
        // screen; CityManager.release follows, as in ChooseDistrictActivity.
        unregisterCloseReceiver();
        if (locationHelper != null) {
            locationHelper.cancel();
        }

        CityManager.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 解除注册广播
    protected void unregisterCloseReceiver() {
        try {
            // An exception, such as the one thrown when the receiver was never registered, is
            // caught and printed.
            this.unregisterReceiver(closeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
