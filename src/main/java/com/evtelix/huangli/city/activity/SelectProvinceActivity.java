/*
 * Runs a screen for choosing a location from a grid of all provinces, a quick-pick grid, or a
 * search box. The quick-pick grid holds a locate entry, then names from li.a(), then the fixed hot
 * names. Search text starts a SearchTask thread that queries CityDao. latestSearchTime and each
 * task's cancelled flag let only the newest search fill the result list. Choices from search,
 * quick pick or location all go through onCitySelected, which passes the result to mi.a, shows a
 * toast and finishes. A broadcast with the close action also finishes the screen.
 */
package com.evtelix.huangli.city.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.CityDao;
import com.evtelix.huangli.notification.NotiPermHelper;
import com.umeng.umzid.pro.dq;
import com.umeng.umzid.pro.ei;
import com.umeng.umzid.pro.fi;
import com.umeng.umzid.pro.gi;
import com.umeng.umzid.pro.hi;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.li;
import com.umeng.umzid.pro.mi;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.ni;
import com.umeng.umzid.pro.or;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.tr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xr;
import com.umeng.umzid.pro.zr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.util2.ToastUtils;

public class SelectProvinceActivity extends xh {

    /**
     * Order matters: filterByHotCities returns matches in this order, and refreshHotCities appends
     * them in the same order.
     */
    private static String[] HOT_CITY_NAMES = {"北京", "上海", "广州", "深圳", "杭州", "南京", "武汉"};
    private ListView searchResultList;
    private EditText searchInput;
    private View clearSearchButton;
    private View noResultView;
    private View cityScrollView;
    /**
     * Fed from CityDao.getProvinceNames(true) in initData; its getItem strings are passed to
     * openProvince.
     */
    private ei provinceAdapter;
    /**
     * Created empty in initData; refreshHotCities replaces its contents through a(...) whenever
     * the quick-pick list is rebuilt.
     */
    private ei hotCityAdapter;
    private SearchResultAdapter searchResultAdapter;
    private gi locationHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy; it ignores null intents and any action
     * other than the close action.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ("com.evtelix.calendar.action.close_choose_city_activity".equals(action)) {
                finish();
            }
        }
    };
    /**
     * Holds the most recent task only; each text change cancels it before replacing it.
     */
    private SearchTask searchTask;
    private long lastHideKeyboardTime = 0L;
    private List<fi> hotCities;
    protected ni loadingDialog;
    /**
     * Written by each SearchTask constructor on the calling thread; a task whose startTime no
     * longer equals it will not publish.
     */
    private long latestSearchTime;

    public SelectProvinceActivity() {
    }

    /**
     * The outer loop runs over HOT_CITY_NAMES, so output order follows that array, not the input.
     * For input [x with e() "上海", y with e() "北京"] the result is [y, x]. Every element whose e()
     * equals a name is kept, including repeats; the rest are dropped.
     */
    private List<fi> filterByHotCities(List<fi> cities) {
        List<fi> filtered = new ArrayList();
        String[] hotCityNames = HOT_CITY_NAMES;

        for (String hotCityName : hotCityNames) {
            Iterator iterator = cities.iterator();

            while (iterator.hasNext()) {
                fi city = (fi) iterator.next();
                if (hotCityName.equals(city.e())) {
                    filtered.add(city);
                }
            }
        }

        return filtered;
    }

    public static void start(Context context) {
        mr.b(context, SelectProvinceActivity.class);
    }

    private void onCitySelected(fi cityResult) {
        // A null argument does nothing, and the screen stays open.
        if (cityResult != null) {
            mi.a(this, cityResult);
            // The switch_to_city format string is filled with the chosen value's e().
            ToastUtils.show(jg.c().getString(R.string.switch_to_city, new Object[]{cityResult.e()}));
            this.finish();
        }
    }

    private void openProvince(String province) {
        // Provinces that have districts open the district screen; all others go straight to the
        // city screen.
        if (CityDao.hasDistricts(province)) {
            SelectDistrictActivity.start(this, province);
        } else {
            SelectCityActivity.start(this, province);
        }

    }

    private void checkLocationPermission() {
        dq.a_4.a(this, (granted, denied) -> {
            // Location starts only when granted is non-empty and denied is null or empty; every
            // other outcome goes on to the permission request.
            if (granted != null && granted.length > 0 && (denied == null || denied.length <= 0)) {
                startLocation();
            } else {
                requestLocationPermission();
            }
        });
    }

    private void hideKeyboard() {
        // Called on every move or scroll event, so the 150 ms gap keeps mr.a from running for each
        // one. Any exception is dropped so touch handling continues.
        try {
            long now = System.currentTimeMillis();
            // throttle repeated calls while scrolling
            if (now - this.lastHideKeyboardTime > 150L) {
                this.lastHideKeyboardTime = now;
                View focusedView = this.getCurrentFocus();
                mr.a(this, focusedView);
            }
        } catch (Exception e) {
        }

    }

    private void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.a();
        }
    }

    /**
     * Must run before initViews, because the grids and the list take the adapters built here.
     * hotCityAdapter and hotCities must both exist before refreshHotCities runs.
     */
    private void initData() {
        ArrayList provinceNames = CityDao.getProvinceNames(true);
        this.provinceAdapter = new ei(this, provinceNames);
        this.hotCityAdapter = new ei(this, null);
        // The lookup result is narrowed to exact HOT_CITY_NAMES matches in array order.
        List dbCities = CityDao.findCities(HOT_CITY_NAMES);
        this.hotCities = this.filterByHotCities(dbCities);
        this.refreshHotCities();
        this.searchResultAdapter = new SearchResultAdapter();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        View backButton = this.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new vr((v) -> {
            this.finish();
        }));
        this.cityScrollView = this.findViewById(R.id.sv_select_city);
        // Actions 2 and 8 are MotionEvent ACTION_MOVE and ACTION_SCROLL. Returning false leaves
        // the event to the scroll view so scrolling still works.
        this.cityScrollView.setOnTouchListener((v, event) -> {
            if (event != null) {
                int action = event.getAction();
                if (action == 2 || action == 8) {
                    this.hideKeyboard();
                }
            }

            return false;
        });
        this.searchInput = (EditText) this.findViewById(R.id.et_search);
        this.clearSearchButton = this.findViewById(R.id.iv_clear_search);
        this.clearSearchButton.setOnClickListener(new vr((v) -> {
            this.searchInput.setText("");
        }));
        this.searchResultList = (ListView) this.findViewById(R.id.lv_search_result);
        this.noResultView = this.findViewById(R.id.ll_search_no_result);
        this.searchResultAdapter = new SearchResultAdapter();
        this.searchResultList.setAdapter(this.searchResultAdapter);
        // Taps are ignored while xr.a() returns true. Items that are not fi are ignored, including
        // the null getItem gives for a missing row. Exceptions are dropped.
        this.searchResultList.setOnItemClickListener((view, parent, position, id) -> {
            try {
                if (xr.a()) return;
                Object item = view.getItemAtPosition(position);
                if (item instanceof fi) {
                    fi cityResult = (fi) item;
                    li.a(this, cityResult);
                    this.onCitySelected(cityResult);
                }
            } catch (Exception e) {
            }

        });
        this.searchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll clears focus and hides the keyboard; flings and idle
                // states do nothing.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentView = SelectProvinceActivity.this.getCurrentFocus();
                    if (currentView != null) {
                        currentView.clearFocus();
                    }

                    SelectProvinceActivity.this.hideKeyboard();
                }

            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            // Reads the field's full text instead of s. An empty field restores the province view,
            // cancels any pending search and empties the list.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List results = new ArrayList();
                String keyword = SelectProvinceActivity.this.searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    SelectProvinceActivity.this.searchResultList.setVisibility(View.GONE);
                    SelectProvinceActivity.this.clearSearchButton.setVisibility(View.GONE);
                    SelectProvinceActivity.this.cityScrollView.setVisibility(View.VISIBLE);
                    SelectProvinceActivity.this.noResultView.setVisibility(View.GONE);
                    results.clear();
                    if (SelectProvinceActivity.this.searchTask != null) {
                        SelectProvinceActivity.this.searchTask.cancel();
                    }
                    if (SelectProvinceActivity.this.searchResultAdapter != null) {
                        SelectProvinceActivity.this.searchResultAdapter.setResults(results);
                    }
                } else {
                    SelectProvinceActivity.this.noResultView.setVisibility(View.GONE);
                    SelectProvinceActivity.this.clearSearchButton.setVisibility(View.VISIBLE);
                    SelectProvinceActivity.this.searchResultList.setVisibility(View.VISIBLE);
                    SelectProvinceActivity.this.cityScrollView.setVisibility(View.GONE);
                    // Cancelling first, and the new task's constructor updating latestSearchTime,
                    // stop an older thread still in CityDao.searchCities from showing stale rows.
                    if (SelectProvinceActivity.this.searchTask != null) {
                        SelectProvinceActivity.this.searchTask.cancel();
                    }

                    SelectProvinceActivity.this.searchTask = new SearchTask(System.currentTimeMillis(), keyword);
                    SelectProvinceActivity.this.searchTask.start();
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        GridView hotCityView = (GridView) this.findViewById(R.id.gv_hot_city);
        hotCityView.setAdapter(this.hotCityAdapter);
        hotCityView.setOnItemClickListener((view, parent, position, id) -> {
            // Taps are ignored while xr.a() returns true, and so are empty entries.
            if (xr.a()) return;
            String city = this.hotCityAdapter.getItem(position);
            if (TextUtils.isEmpty(city)) return;
            // This literal is the first entry refreshHotCities adds, so tapping it starts the
            // permission check instead of a lookup.
            if ("定位".equals(city)) {
                this.checkLocationPermission();
            } else {
                fi cityResult = CityDao.findCity(city, false);
                if (cityResult != null) {
                    li.a(this, cityResult);
                    this.onCitySelected(cityResult);
                } else {
                    // The name has no database match, so it goes to li.a(city) and the grid is
                    // rebuilt from the current li.a() and hot-name values.
                    ToastUtils.show(R.string.city_not_exist);
                    li.a(city);
                    this.refreshHotCities();
                }
            }

        });
        GridView allProvinceView = (GridView) this.findViewById(R.id.gv_all_province);
        allProvinceView.setAdapter(this.provinceAdapter);
        allProvinceView.setOnItemClickListener((view, parent, position, id) -> {
            if (xr.a()) return;
            String province = this.provinceAdapter.getItem(position);
            if (TextUtils.isEmpty(province)) return;
            this.openProvince(province);
        });
    }

    // The first entry triggers location; then history cities, then hot cities, up to 8 entries
    private void refreshHotCities() {
        // Example: if li.a() yields 3 values, the list holds 4 after the first loop. Then hot
        // names for which or.a(...) returns false are appended until the size reaches 8. With 7
        // such names, 4 are added. The cap counts the locate entry, so at most 7 other names
        // appear.
        List cities = new ArrayList();
        cities.add("定位");
        Iterator iterator = li.a()
                .iterator();

        while (iterator.hasNext()) {
            fi hotCity = (fi) iterator.next();
            cities.add(hotCity.e());
            if (cities.size() >= 8) {
                break;
            }
        }

        if (cities.size() < 8 && this.hotCities != null && this.hotCities.size() > 0) {
            iterator = this.hotCities.iterator();

            while (iterator.hasNext()) {
                fi city = (fi) iterator.next();
                if (!or.a(cities, city.e(), false)) {
                    cities.add(city.e());
                    if (cities.size() >= 8) {
                        break;
                    }
                }
            }
        }

        this.hotCityAdapter.a(cities);
    }

    private void registerCloseReceiver() {
        // Registration failures are dropped, and the screen keeps working without the close
        // broadcast.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            this.registerReceiver(this.closeReceiver, filter);
        } catch (Exception e) {
        }

    }

    private void requestLocationPermission() {
        // A full grant passes a tag to sr.a and starts location. A non-empty denied list passes a
        // different tag and calls NotiPermHelper.show. Any other combination does nothing, and
        // neverAsk is not read.
        dq.a_4.b(this, (granted, denied, neverAsk) -> {
            if (granted != null && granted.length > 0 && (denied == null || denied.length <= 0)) {
                sr.a("permission_location_granted");
                this.startLocation();
            } else if (denied != null && denied.length > 0) {
                sr.a("permission_location_denied");
                NotiPermHelper.show(this);
            }

        });
    }

    private void showLoadingDialog() {
        // Any earlier dialog is closed and dropped, so loadingDialog refers only to the newest
        // one.
        if (this.loadingDialog != null) {
            this.loadingDialog.a();
            this.loadingDialog = null;
        }

        ni dialog = new ni(this);
        dialog.a(this.getString(R.string.city_location));
        dialog.b(false);
        dialog.a(true);
        // Stored before b() is called, so dismissLoading can reach the dialog as soon as it shows.
        this.loadingDialog = dialog;
        dialog.b();
    }

    private void startLocation() {
        this.showLoadingDialog();
        // Created once and reused on later taps. Both callbacks close the dialog first; success
        // goes through onCitySelected, and failure shows a toast and leaves the screen open.
        if (this.locationHelper == null) {
            this.locationHelper = new gi(this, new hi() {
                @Override
                public void a(fi cityInfo) {
                    SelectProvinceActivity.this.dismissLoading();
                    SelectProvinceActivity.this.onCitySelected(cityInfo);
                }

                @Override
                public void a() {
                    SelectProvinceActivity.this.dismissLoading();
                    ToastUtils.show(R.string.city_location_fail);
                }
            });
        }

        this.locationHelper.b();
    }

    private void unregisterCloseReceiver() {
        try {
            unregisterReceiver(this.closeReceiver);
        } catch (Exception e) {
        }

    }

    /**
     * The setup order is layout, title bar via a(...), data, views, then the receiver; initViews
     * needs both the layout and the adapters from initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_province);
        View titleBar = this.findViewById(R.id.activity_title_bar);
        this.a(titleBar);
        this.initData();
        this.initViews();
        this.registerCloseReceiver();
    }

    protected void onDestroy() {
        // Tears down in reverse: receiver, dialog, locationHelper.a() when a helper was made, then
        // li.c().
        super.onDestroy();
        this.unregisterCloseReceiver();
        this.dismissLoading();
        if (this.locationHelper != null) {
            this.locationHelper.a();
        }

        li.c();
    }

    /**
     * Pairs one search row's HTML text with the fi value its click passes on.
     */
    private static class ResultItem {
        private String highlight;
        private fi city;

        private ResultItem() {
        }

        String getHighlight() {
            return this.highlight;
        }

        void setCity(fi city) {
            this.city = city;
        }

        void setHighlight(String highlight) {
            this.highlight = highlight;
        }

        fi getCity() {
            return this.city;
        }
    }

    private class SearchResultAdapter extends BaseAdapter {
        private List<ResultItem> results;

        private SearchResultAdapter() {
            this.results = new ArrayList();
        }

        void setResults(List<ResultItem> newResults) {
            // A null argument leaves the current rows. Otherwise the given list itself becomes the
            // backing list and the view is refreshed.
            if (newResults != null) {
                this.results = newResults;
                this.notifyDataSetChanged();
            }

        }

        public int getCount() {
            return zr.a(this.results);
        }

        public fi getItem(int position) {
            // Returns null when zr.a(...) yields no item, which the click listener filters out
            // with its instanceof check.
            ResultItem item = zr.a(this.results, position);
            return item == null ? null : item.getCity();
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated only when none is recycled; its ViewHolder is stored as the
            // tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = SelectProvinceActivity.this.getLayoutInflater()
                        .inflate(R.layout.item_search_result, null);
                viewHolder = new ViewHolder();
                viewHolder.resultText = (TextView) convertView.findViewById(R.id.tv_search_result);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String highlight = this.results.get(position).getHighlight();
            if (!TextUtils.isEmpty(highlight)) {
                viewHolder.resultText.setText(Html.fromHtml(highlight));
            }

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView resultText;

        private ViewHolder() {
        }
    }

    /**
     * Each instance is one search thread. startTime identifies it against latestSearchTime, and
     * cancel sets a flag that run and the result callback check before publishing.
     */
    private class SearchTask extends Thread {
        private long startTime;
        private String keyword;
        private boolean cancelled;

        SearchTask(long startTime, String keyword) {
            this.startTime = startTime;
            this.keyword = keyword;
            SelectProvinceActivity.this.latestSearchTime = startTime;
        }

        // Builds "name (pinyin)  - province" with the typed text highlighted as HTML
        private String buildHighlight(fi city) {
            // Example: keyword "Ab", e() "X", c() "abc", k() "Y". The input becomes "ab", which
            // c() starts with, so the text is "X (abc)  - Y". The match is at index 3, so "X (" is
            // #999999, "ab" is #333333 and "c)  - Y" is #999999. A match at index 0 gives two
            // spans. No match returns the plain text.
            if (city == null) {
                return "";
            } else {
                String matchedSpelling = city.c();
                // Reads this task's keyword, lowercased.
                String input = "" + this.keyword;
                input = input.toLowerCase();
                String initials = city.a();
                // A null keyword becomes "null" through string concatenation, so it is treated
                // like empty input.
                if (!input.equals("") && !input.equals("null")) {
                    if (matchedSpelling != null && matchedSpelling.startsWith(input)) {
                    } else if (initials != null && !TextUtils.isEmpty(initials) && initials.startsWith(input)) {
                        matchedSpelling = initials;
                    } else {
                        matchedSpelling = "";
                    }
                } else {
                    matchedSpelling = "";
                }

                // A shown spelling adds a parenthesis and a two-space dash; otherwise a
                // single-space dash separates e() from k().
                String prefix = city.e();
                if (!matchedSpelling.equals("")) {
                    prefix = prefix + " (" + matchedSpelling + ")" + "  - ";
                } else {
                    prefix = prefix + " - ";
                }

                String text = prefix + city.k();
                if (text.contains(input)) {
                    int matchStart = text.indexOf(input);
                    int matchEnd = text.indexOf(input) + input.length();
                    String matchedPart;
                    String restPart;
                    if (matchStart == 0) {
                        matchedPart = text.substring(matchStart, matchEnd);
                        restPart = text.substring(matchEnd);
                        String openTag = "<font color='#333333'>";
                        String closeTag = "</font>";
                        text = openTag + matchedPart + closeTag + "<font color='#999999'>" + restPart + closeTag;
                    } else {
                        String leadingPart = text.substring(0, matchStart);
                        matchedPart = text.substring(matchStart, matchEnd);
                        restPart = text.substring(matchEnd);
                        String openTag = "<font color='#999999'>";
                        String closeTag = "</font>";
                        text = openTag + leadingPart + closeTag + "<font color='#333333'>" + matchedPart + closeTag + "<font color='#999999'>" + restPart + closeTag;
                    }
                }

                return text;
            }
        }

        private List<ResultItem> buildResults(List<fi> cities) {
            // Works on a copy and builds one ResultItem per element in the same order, each with
            // the HTML from buildHighlight. An empty input gives an empty list.
            List cityCopy = new ArrayList(cities);
            List emptyResults = new ArrayList();
            if (cityCopy.size() <= 0) {
                emptyResults.clear();
                return emptyResults;
            } else {
                List<ResultItem> items = new ArrayList();
                Iterator iterator = cityCopy.iterator();

                while (iterator.hasNext()) {
                    fi city = (fi) iterator.next();
                    ResultItem item = new ResultItem();
                    item.setCity(city);
                    item.setHighlight(this.buildHighlight(city));
                    items.add(item);
                }

                return items;
            }
        }

        void cancel() {
            cancelled = true;
        }

        public void run() {
            // Runs off the UI thread and asks for at most 50 matches; a null answer counts as no
            // matches.
            List results = CityDao.searchCities(this.keyword, 50);
            if (results == null) {
                results = new ArrayList();
            }

            // Only the most recent search may publish its results
            if (!this.cancelled && SelectProvinceActivity.this.searchResultList != null && SelectProvinceActivity.this.latestSearchTime == this.startTime) {
                synchronized ("lock_tag") {
                    List searchResults = this.buildResults((List) results);
                    // Checked again after building the rows, because the user may have typed or
                    // cleared the field meanwhile.
                    if (this.cancelled || SelectProvinceActivity.this.latestSearchTime != this.startTime) {
                        return;
                    }

                    tr.b(() -> {
                        // The lambda handed to tr.b rechecks cancelled in case the field changed
                        // after it was handed over.
                        if (this.cancelled) return;
                        int size = zr.a((List) searchResults);
                        // The no-result view is only shown here. The text listener hides it on
                        // each change, so non-empty results need no hide step.
                        if (size == 0) {
                            if (!TextUtils.isEmpty(SelectProvinceActivity.this.searchInput.getText())) {
                                SelectProvinceActivity.this.noResultView.setVisibility(View.VISIBLE);
                            } else {
                                SelectProvinceActivity.this.noResultView.setVisibility(View.GONE);
                            }
                        }

                        SelectProvinceActivity.this.searchResultAdapter.setResults((List) searchResults);
                    });
                    return;
                }
            }
        }
    }
}
