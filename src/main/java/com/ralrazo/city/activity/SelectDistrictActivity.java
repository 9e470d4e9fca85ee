/*
 * Lists the districts under one municipality in a grid and switches the user's city to the one
 * tapped. The municipality name comes in through the key_district_name extra and is read before
 * the title and the grid are built. A tap is throttled first. The district is then added to the
 * search history, stored as the user's city and announced in a toast. Last, the close broadcast is
 * sent, so closeReceiver finishes this screen along with any other picker screen listening for
 * that action.
 */
package com.ralrazo.city.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrazo.app.base.BaseActivity;
import com.evtelix.calendar.R;

import app.calendar.db.CityDatabase;
import app.citypicker.CityAdapter;
import app.city.CitySearchHistory;
import app.city.UserCityStore;
import app.navigation.ActivityNavigator;
import app.util2.ToastUtils;

import city.model.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;

import appbase.AppContextHolder;

import click.ClickListenerWrapper;
import click.ClickThrottle;

/**
 * 区级选择页（直辖市选择区）
 */
public class SelectDistrictActivity extends BaseActivity {

    public String districtName;
    public GridView districtGridView;
    public CityAdapter districtAdapter;

    /**
     * cityName is stored under key_district_name, the key readIntent reads, so it becomes the page
     * title and the lookup key.
     */
    public static void start(Context context, String cityName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_district_name", cityName);
        ActivityNavigator.navigate(context, SelectDistrictActivity.class, params);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 区选中回调：点击后直接切换到该城市
     */
    private void onDistrictClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns before any history write, save or broadcast when ClickThrottle reports the click
        // as throttled.
        if (ClickThrottle.isThrottled()) {
            return;
        }
        CityInfo selectedDistrict = districtAdapter.getItem(position);
        // A null item skips the whole save, toast and close sequence.
        if (selectedDistrict != null) {
            CitySearchHistory.addHistory(this, selectedDistrict);
            UserCityStore.saveUserCity(this,selectedDistrict);
            ToastUtils.show(AppContextHolder.get().getString(R.string.switch_to_city, selectedDistrict.getCityZh()));
            // The screen does not finish itself; it closes when its own closeReceiver gets this
            // broadcast.
            AppContextHolder.get().sendBroadcast(new Intent("com.evtelix.calendar.action.close_choose_city_activity"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_district);
        initTitleBar(findViewById(R.id.activity_title_bar));

        // readIntent must run first: initViews puts districtName in the title and initDistrictList
        // queries with it.
        readIntent(getIntent());
        initViews();
        initDistrictList();
        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the history is saved; unregisterCloseReceiver
        // swallows its exceptions, so a failed registration cannot make this throw.
        unregisterCloseReceiver();
        CitySearchHistory.saveHistory();
    }

    public final void readIntent(Intent intent) {
        if (intent != null) {
            districtName = intent.getStringExtra("key_district_name");
        }
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new ClickListenerWrapper(this::onBackClick));
        ((TextView) findViewById(R.id.tv_title)).setText(districtName);
        districtGridView = (GridView) findViewById(R.id.gv_district);
    }

    public final void initDistrictList() {
        // The municipality name is the lookup key; the adapter is kept in a field because
        // onDistrictClick reads items back from it by position.
        ArrayList<CityInfo> cityInfoList = CityDatabase.findCitiesByLeader(districtName);
        districtAdapter = new CityAdapter(this, cityInfoList);
        districtGridView.setAdapter(districtAdapter);

        districtGridView.setOnItemClickListener(this::onDistrictClick);
    }

    public final void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
        }
    }

    public final void unregisterCloseReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that was never registered;
            // the empty catch absorbs it.
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
        }
    }

    // 关闭当前页面
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the shared close action finishes the page; other intents are ignored.
            if (intent == null) return;
            if ("com.evtelix.calendar.action.close_choose_city_activity".equals(intent.getAction())) {
                finish();
            }
        }
    };


}
