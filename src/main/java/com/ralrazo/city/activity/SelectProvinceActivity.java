/*
 * Entry screen of the city picker: a search box, a grid of hot cities, a grid of provinces and a
 * locate button, each leading to a city saved as the user's city. Each text change hides the
 * hot/province area and starts a background SearchTask. latestQueryTime, set by each new task,
 * lets only the newest task post its HTML-highlighted rows to the main thread. Tapping a province
 * opens SelectDistrictActivity for municipalities and SelectCityActivity otherwise; those screens
 * close this one through the shared close broadcast. A city chosen here, from search, hot grid or
 * location, is saved and the screen finishes directly.
 */
package com.ralrazo.city.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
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

import com.ralrazo.app.base.BaseActivity;
import com.evtelix.calendar.R;

import app.calendar.db.CityDatabase;
import app.citypicker.LocationCityAdapter;
import app.city.CitySearchHistory;
import app.city.UserCityStore;
import app.navigation.ActivityNavigator;
import common.StringListUtils;
import app.util.ListUtilsKt;
import app.util.TextUtilsKt;
import app.util2.ToastUtils;

import city.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

import location.LocationCallback;
import location.LocationHelper;

import dialog.LoadingDialog;

import appbase.AppContextHolder;

import app.thread.ThreadUtils;

import click.ClickListenerWrapper;
import click.ClickThrottle;

/**
 * 省份选择页（城市切换入口）
 */
public class SelectProvinceActivity extends BaseActivity {

    /** 默认热门城市名（作为“热门搜索”的初始内容）。 */
    public static final String[] hotCityNames = new String[]{"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉"};
    /** 搜索输入框。 */
    public EditText searchInput;
    /** 清空搜索按钮。 */
    public View clearButton;
    /** 搜索结果列表。 */
    public ListView searchResultList;
    /** 搜索无结果提示视图。 */
    public View noResultView;
    /** 搜出城市的列表适配器。 */
    public SearchResultAdapter searchAdapter;
    /** 默认热门城市对应的城市数据（用于补齐热门城市）。 */
    public List<CityInfo> allCities;
    /** 热门城市区域整个外容器（包含“搜索”外的所有模块；搜索时隐藏）。 */
    public View cityScrollView;
    /** 热门城市列表适配器（存的是城市名）。 */
    public LocationCityAdapter hotCityAdapter;
    /** 省份列表中的适配器（存的是省份名）。 */
    public LocationCityAdapter provinceAdapter;
    /** 定位中的加载弹窗。 */
    public LoadingDialog locationDialog;
    /** 最新查询时间，用于过滤历史搜索任务结果。 */
    public long latestQueryTime;
    /** 定位 */
    public LocationHelper locator;
    /** 搜索任务。 */
    public SearchTask searchTask;
    /** 上一次收起键盘时间，避免频繁收起键盘。 */
    public long lastFocusHideTime;

    /** 静态跳转。 */
    public static void start(Context context) {
        ActivityNavigator.navigate(context, SelectProvinceActivity.class);
    }

    /** 返回键点击。 */
    private void onBackClick(View v) {
        finish();
    }

    /** 搜索框右侧清空搜索点击。 */
    private void onClearClick(View view) {
        // Emptying the text fires onTextChanged with an empty keyword, which cancels the running
        // search and brings back the hot/province area.
        searchInput.setText("");
    }

    /** 点击定位。 */
    private void onLocationClick(View v) {
        startLocation();
    }

    /** 城市列表滑动时收起键盘。 */
    private boolean onCityListTouch(View v, MotionEvent event) {
        if (null != event) {
            int action = event.getAction();
            // Only drag and scroll events hide the keyboard; plain taps pass through.
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_SCROLL) {
                hideKeyboard();
            }
        }
        // Returning false leaves the event unconsumed, so the scroll view still scrolls.
        return false;
    }

    /** 点击搜索结果中的某城市。 */
    private void onSearchResultClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (ClickThrottle.isThrottled()) {
                return;
            }
            // getItemAtPosition goes to SearchResultAdapter.getItem, which yields the row's
            // CityInfo or null; the instanceof check also rules out null.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof CityInfo) {
                CityInfo city = (CityInfo) item;
                CitySearchHistory.addHistory(this, city);
                selectCity(city);
            }
        } catch (Exception e) {
        }
    }

    /** 点击热门城市。 */
    private void onHotCityClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.isThrottled()) {
            return;
        }
        String cityName = hotCityAdapter.getItem(position);
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        // An entry equal to the literal 定位 starts location instead of a city lookup.
        if ("定位".equals(cityName)) {
            startLocation();
        } else {
            CityInfo cityInfo = CityDatabase.findCityByName(cityName, false);
            if (cityInfo != null) {
                CitySearchHistory.addHistory(this, cityInfo);
                selectCity(cityInfo);
            } else {
                // A name that no longer resolves, such as a stale history entry, is removed from
                // history and the grid is rebuilt so it stops showing.
                ToastUtils.show(R.string.city_not_exist);
                CitySearchHistory.removeHistory(cityName);
                refreshHotCities();
            }
        }
    }

    /** 点击省份名称（进入城市或区列表页）。 */
    private void onProvinceClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.isThrottled()) {
            return;
        }
        String provinceName = provinceAdapter.getItem(position);
        if (TextUtils.isEmpty(provinceName)) {
            return;
        }
        // Municipalities go to the district grid; other provinces go to the expandable city list.
        openCityOrDistrict(provinceName);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_province);
        initTitleBar(findViewById(R.id.activity_title_bar));

        // initData must precede initViews, which attaches hotCityAdapter and provinceAdapter to
        // the grids.
        initData();
        initViews();
        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        // The dialog is dismissed, and the locator, set only once location has been started, is
        // stopped before the history is saved.
        dismissLocationDialog();
        if (null != locator) {
            locator.stop();
        }
        CitySearchHistory.saveHistory();
    }

    /**
     * 初始化数据源（省份、热门城市）
     */
    public final void initData() {
        List<String> provinces = CityDatabase.getProvinces(true);
        provinceAdapter = new LocationCityAdapter(this, provinces);

        // Created with no items; refreshHotCities fills it just below.
        hotCityAdapter = new LocationCityAdapter(this, null);

        // allCities must be set before refreshHotCities, which uses it to top up the grid with
        // default cities.
        allCities = filterByHotCities(CityDatabase.findCitiesByNames(hotCityNames));
        refreshHotCities();

        searchAdapter = new SearchResultAdapter();
    }

    // region UI
    /**
     * 初始化页面控件与事件绑定
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new ClickListenerWrapper(this::onBackClick));

        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = findViewById(R.id.iv_clear_search);
        clearButton.setOnClickListener(new ClickListenerWrapper(this::onClearClick));

        findViewById(R.id.ll_location).setOnClickListener(new ClickListenerWrapper(this::onLocationClick));
        cityScrollView = findViewById(R.id.sv_city_list);
        // Drags on the hot/province area hide the keyboard through onCityListTouch.
        cityScrollView.setOnTouchListener(this::onCityListTouch);

        searchResultList = (ListView) findViewById(R.id.lv_search_result);
        noResultView = (View) findViewById(R.id.ll_search_no_result);
        // A fresh adapter replaces the one made in initData; this instance is the one the list
        // shows and updateResults fills.
        searchAdapter = new SearchResultAdapter();
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(this::onSearchResultClick);

        searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts dragging the results, focus is cleared from the search box
                // and the keyboard is hidden.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focusView = getCurrentFocus();
                    if (null != focusView) {
                        focusView.clearFocus();
                    }
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                List<SearchItem> items = new ArrayList<SearchItem>();
                String keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    if (null != searchTask) {
                        searchTask.cancel();
                    }
                    searchResultList.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    cityScrollView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);

                    if (null != searchAdapter) {
                        // An empty list rather than null, since setItems ignores null and would
                        // keep the old rows.
                        searchAdapter.setItems(items);
                    }
                } else {
                    noResultView.setVisibility(View.GONE);

                    clearButton.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    cityScrollView.setVisibility(View.GONE);

                    if (null != searchTask) {
                        searchTask.cancel();
                    }
                    // The constructor also updates latestQueryTime, so an older thread that
                    // already passed its cancelled check still sees its result as stale.
                    searchTask = new SearchTask(System.currentTimeMillis(), keyword);
                    searchTask.start();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Ignore
            }
        });

        GridView commonCityGridView = (GridView) findViewById(R.id.gv_hot_city);
        commonCityGridView.setAdapter(hotCityAdapter);
        commonCityGridView.setOnItemClickListener(this::onHotCityClick);

        GridView provinceGridView = (GridView) findViewById(R.id.gv_all_province);
        provinceGridView.setAdapter(provinceAdapter);
        provinceGridView.setOnItemClickListener(this::onProvinceClick);
    }
    // endregion

    // region 业务
    /**
     * 过滤出热门城市名列表对应的城市对象
     *
     * @param cityNameList 待过滤的城市列表
     * @return 对应的 {@link CityInfo} 列表
     */
    public final List<CityInfo> filterByHotCities(List<CityInfo> cityNameList) {
        // Output follows the order of hotCityNames, not of the input; every input city whose
        // Chinese name equals a hot name is kept, so two entries with the same name both appear
        // and unmatched names are skipped. Empty input gives an empty list.
        List<CityInfo> cityInfoList = new ArrayList<>();
        for (String hotName : hotCityNames) {
            for (CityInfo cityInfo : cityNameList) {
                if (hotName.equals(cityInfo.getCityZh())) {
                    cityInfoList.add(cityInfo);
                }
            }
        }
        return cityInfoList;
    }

    /**
     * 刷新热门城市列表：优先展示历史点选城市，不足部分用默认热门城市补齐（最多 8 个）
     */
    public final void refreshHotCities() {
        // Example: with 3 history cities the grid gets those 3 names first, then defaults not
        // already listed are appended until 8 names or the defaults run out.
        List<String> hotCities = new ArrayList<>();

        List<CityInfo> history = CitySearchHistory.getHistory();
        for (CityInfo item : history) {
            hotCities.add(item.getCityZh());
            if (hotCities.size() >= 8) {
                break;
            }
        }
        // With 8 history names the defaults are not consulted at all.
        if (hotCities.size() >= 8) {
            hotCityAdapter.setItems(hotCities);
            return;
        }

        if (null != allCities && allCities.size() > 0) {
            for (CityInfo cityInfo : allCities) {
                // Skips defaults already taken from history, so no name shows twice.
                if (StringListUtils.containsItem(hotCities, cityInfo.getCityZh(), false)) {
                    continue;
                }
                hotCities.add(cityInfo.getCityZh());
                if (hotCities.size() >= 8) {
                    break;
                }
            }
        }

        hotCityAdapter.setItems(hotCities);
    }

    /**
     * 根据名称跳转到区列表（直辖市）或按省展开的城市列表
     *
     * @param cityName 省份或直辖市名称
     */
    public final void openCityOrDistrict(String cityName) {
        if (CityDatabase.isMunicipality(cityName)) {
            SelectDistrictActivity.start(this, cityName);
        } else {
            SelectCityActivity.start(this, cityName);
        }
    }

    /** 定位 */
    public final void startLocation() {
        locate();
    }

    /**
     * 搜索任务：根据关键词异步查询城市，并把结果更新到搜索列表
     */
    public class SearchTask extends Thread {

        public final long queryTime;
        public boolean cancelled;
        public final String keyword;

        public SearchTask(long time, String word) {
            queryTime = time;
            keyword = word;
            // Set here, on the UI thread, so every older task is marked stale before this one even
            // starts running.
            latestQueryTime = time;
        }

        /**
         * 执行搜索并把结果发送到主线程更新
         */
        @Override
        public void run() {
            // Runs on the task's own thread; a null result is treated as no matches.
            List<CityInfo> cityInfos = CityDatabase.searchCities(keyword, 50);
            if (null == cityInfos) {
                cityInfos = new ArrayList<CityInfo>();
            }
            // First staleness check, made before building display strings, skips that work when
            // the task is cancelled or superseded.
            if (cancelled || null == searchResultList || latestQueryTime != queryTime) {
                return;
            }

            // A string literal is interned, so every task locks the same object and only one
            // builds items at a time; the staleness check is repeated inside because a newer task
            // may have been created meanwhile.
            synchronized ("lock_tag") {
                final List<SearchItem> finalResultList = buildItems(cityInfos);
                if (cancelled || latestQueryTime != queryTime) {
                    return;
                }
                // UI work is posted to the main thread; updateResults checks cancelled again
                // because the task can be cancelled between posting and running.
                ThreadUtils.runOnMainThread(() -> {
                    updateResults(finalResultList);
                });
            }
        }

        /**
         * 标记取消，防止旧任务更新界面导致错位
         */
        public void cancel() {
            cancelled = true;
        }

        /**
         * 主线程更新搜索结果与无结果的显示状态
         *
         * @param list 最新结果
         */
        private void updateResults(List<SearchItem> list) {
            if (cancelled) {
                return;
            }

            // With no rows, the no-result view shows only if the box still holds text; an emptied
            // box keeps it hidden.
            if (ListUtilsKt.sizeOrZero(list) == 0) {
                if (!TextUtils.isEmpty(searchInput.getText())) {
                    noResultView.setVisibility(View.VISIBLE);
                } else {
                    noResultView.setVisibility(View.GONE);
                }
            }
            searchAdapter.setItems(list);
        }

        public final List<SearchItem> buildItems(List<CityInfo> cityInfos) {
            // Works on a copy, so the caller's list is never changed; an empty input returns an
            // empty list, never null.
            List<CityInfo> results = new ArrayList<>(cityInfos);

            List<SearchItem> items = new ArrayList<SearchItem>();
            if (results.size() <= 0) {
                return items;
            }

            for (CityInfo city : results) {
                SearchItem item = new SearchItem();
                item.setCity(city);
                item.setDisplayText(buildDisplayText(city));
                items.add(item);
            }
            return items;
        }

        /**
         * 组装搜索结果 HTML 展示文本（高亮匹配词）
         *
         * @return HTML 文本
         */
        public final String buildDisplayText(CityInfo city) {
            if (null == city) {
                return "";
            }

            // Picks the bracketed hint: the pinyin if it starts with the lowercased keyword, else
            // the English name if that does, else none. "" + null gives the text null, hence that
            // extra empty case.
            String matchStr = city.getCityPy();
            String key = "" + keyword;
            key = key.toLowerCase();
            String cityEn = city.getCityEn();
            if (key.equals("") || key.equals("null")) {
                matchStr = "";
            } else if (null != matchStr && matchStr.startsWith(key)) {
                // Ignore
            } else if (null != cityEn && !TextUtils.isEmpty(cityEn) && cityEn.startsWith(key)) {
                matchStr = cityEn;
            } else {
                matchStr = "";
            }
            // Example: city 北京 with pinyin beijing and keyword Bei gives key bei and the text 北京
            // (beijing)  - followed by the province name.
            String displayStr = city.getCityZh();
            if (!matchStr.equals("")) {
                displayStr = displayStr + " (" + matchStr + ")" + "  - " + city.getProvinceZh();
            } else {
                displayStr = displayStr + " - " + city.getProvinceZh();
            }
            // Only the first occurrence of key is wrapped, dark for the match and grey around it.
            // In the example bei starts at index 4, so 北京 ( is grey, bei dark and the rest grey. A
            // match at index 0, such as 北, gives a dark head and grey tail. Text without key is
            // returned unmarked.
            if (displayStr.contains(key)) {
                int keyIndex = displayStr.indexOf(key);
                int left = displayStr.indexOf(key);
                int right = left + key.length();
                if (0 == keyIndex) {
                    String pre = "<font color='#333333'>";
                    String mid = displayStr.substring(left, right);
                    String suf = "</font><font color='#999999'>" + displayStr.substring(right) + "</font>";
                    displayStr = pre + mid + suf;
                } else {
                    String pre = "<font color='#999999'>";
                    String mid = displayStr.substring(0, left);
                    mid += "</font><font color='#333333'>";
                    mid += displayStr.substring(left, right);
                    mid += "</font><font color='#999999'>";
                    String suf = mid + displayStr.substring(right) + "</font>";
                    displayStr = pre + suf;
                }
            }
            return displayStr;
        }
    }

    /**
     * 搜索结果列表的数据模型
     */
    public static class SearchItem {
        public CityInfo city;
        public String displayText;

        public String getDisplayText() {
            return displayText;
        }

        public CityInfo getCity() {
            return city;
        }

        public void setDisplayText(String displayText) {
            this.displayText = displayText;
        }

        public void setCity(CityInfo cityInfo) {
            city = cityInfo;
        }
    }

    /**
     * 搜索结果适配器
     */
    public class SearchResultAdapter extends BaseAdapter {

        public List<SearchItem> items = new ArrayList<SearchItem>();

        public SearchResultAdapter() {

        }

        @Override
        public int getCount() {
            return ListUtilsKt.sizeOrZero(items);
        }

        @Override
        public CityInfo getItem(int position) {
            // getOrNull keeps an out-of-range position from throwing; the result is then null.
            SearchItem model = ListUtilsKt.getOrNull(items, position);
            return null == model ? null : model.getCity();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_search_result, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_search_result);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The display text is the HTML built by buildDisplayText and is rendered as spanned
            // text.
            SearchItem item = items.get(position);
            String result = item.getDisplayText();
            if (!TextUtils.isEmpty(result)) {
                holder.textView.setText(TextUtilsKt.toSpannedHtml(result));
            }
            return convertView;
        }

        public void setItems(List<SearchItem> list) {
            // A null list is ignored and the current rows stay.
            if (null != list) {
                items = list;
                notifyDataSetChanged();
            }
        }
    }

    public static class ViewHolder {
        public TextView textView;
    }
    // endregion

    // region City Change
    /**
     * 选中城市后的统一处理（保存为当前城市 + 提示 + 关闭当前页面）
     *
     * @param city 城市信息
     */
    public final void selectCity(CityInfo city) {
        // Returns without saving or finishing when city is null.
        if (null == city) {
            return;
        }
        UserCityStore.saveUserCity(this,city);

        ToastUtils.show(AppContextHolder.get().getString(R.string.switch_to_city, city.getCityZh()));
        // Finishes only this screen; unlike the city and district screens it sends no close
        // broadcast.
        finish();
    }

    /**
     * 注册关闭当前页面的广播
     */
    public final void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * 在页面销毁时解绑广播
     */
    public final void unregisterCloseReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that was never registered;
            // the empty catch absorbs it.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 当省市选择成功后关闭当前页面
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Sent by the city and district screens once a city is chosen there.
            if ("com.evtelix.calendar.action.close_choose_city_activity".equals(intent.getAction())) {
                finish();
            }
        }
    };
    // endregion

    // region Location
    /**
     * 关闭定位弹窗
     */
    public final void dismissLocationDialog() {
        if (null != locationDialog) {
            locationDialog.dismiss();
        }
    }

    /**
     * 创建定位弹窗并显示（同一时刻只允许一个弹窗）
     */
    public final void showLocationDialog() {
        // Any earlier dialog is dismissed first, so repeated taps leave just one on screen.
        if (null != locationDialog) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        locationDialog = new LoadingDialog(this)
                .setMessage(getString(R.string.city_location))
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        locationDialog.show();
    }

    /**
     * 地理定位入口：展示弹窗 + 创建监听器（成功/失败回调统一处理）
     */
    public final void locate() {
        showLocationDialog();
        // The helper and its callback are built once and reused; every later locate call shows a
        // new dialog and starts the same helper again.
        if (null == locator) {
            locator = new LocationHelper(new LocationCallback() {
                @Override
                public void onLocated(CityInfo cityInfo) {
                    // Both outcomes dismiss the dialog first; success then saves the city and
                    // finishes the screen.
                    dismissLocationDialog();
                    selectCity(cityInfo);
                }

                @Override
                public void onLocateFailed() {
                    dismissLocationDialog();
                    ToastUtils.show(R.string.city_location_fail);
                }
            });
        }
        locator.start();
    }
    // endregion

    /** 收起软键盘（150ms 内不重复执行）。 */
    public final void hideKeyboard() {
        try {
            long now = System.currentTimeMillis();
            // Example: calls at 0 ms and 100 ms hide once, and a call at 151 ms hides again.
            // lastFocusHideTime starts at 0, so the first call always runs.
            if (now - lastFocusHideTime > 150) {
                lastFocusHideTime = now;
                ActivityNavigator.hideSoftKeyboard(SelectProvinceActivity.this, getCurrentFocus());
            }
        } catch (Exception e) {

        }
    }
}
