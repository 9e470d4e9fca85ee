/*
 * Shows the cities of one province, whose name arrives as an intent extra, in an expandable list
 * and saves the city the user picks as the current city. onCreate reads the extra before it builds
 * the title and the list, because both use provinceName. Choosing a city records it in the search
 * history, stores it, shows a toast and sends the close broadcast. closeReceiver then finishes
 * this screen, and the province and district screens listen for the same action.
 */
package com.ralrazo.city.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrazo.app.base.BaseActivity;
import com.evtelix.calendar.R;

import app.calendar.db.CityDatabase;
import app.citypicker.ExpandCityAdapter;
import app.city.CitySearchHistory;
import app.city.UserCityStore;
import app.navigation.ActivityNavigator;
import app.util2.ToastUtils;

import city.model.CityInfo;

import java.util.ArrayList;
import java.util.HashMap;

import appbase.AppContextHolder;

import click.ClickListenerWrapper;

/**
 * 城市选择页（按省份二级列表展示市/区）
 */
public class SelectCityActivity extends BaseActivity {

    public String provinceName;
    public ListView cityListView;

    /**
     * Puts the province name under the key that readIntent reads back; if the two keys differ,
     * provinceName stays null.
     */
    public static void start(Context context, String provinceName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key_province_name", provinceName);
        ActivityNavigator.navigate(context, SelectCityActivity.class, params);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 城市选中回调：保存城市信息并关闭页面
     */
    private void onCityChosen(CityInfo cityInfo) {
        // No finish call here: the page closes when closeReceiver gets the broadcast sent at the
        // end, as does every other picker screen registered for that action.
        CitySearchHistory.addHistory(this, cityInfo);
        UserCityStore.saveUserCity(this,cityInfo);

        ToastUtils.show(AppContextHolder.get().getString(R.string.switch_to_city, cityInfo.getCityZh()));
        AppContextHolder.get().sendBroadcast(new Intent("com.evtelix.calendar.action.close_choose_city_activity"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initTitleBar(findViewById(R.id.activity_title_bar));

        // readIntent must run first: initViews puts provinceName in the title and initCityList
        // queries with it.
        readIntent(getIntent());
        initViews();
        initCityList();
        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        // saveHistory runs on every close, including when a city was added in onCityChosen.
        CitySearchHistory.saveHistory();
    }

    public final void readIntent(Intent intent) {
        if (intent != null) {
            provinceName = intent.getStringExtra("key_province_name");
        }
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new ClickListenerWrapper(this::onBackClick));
        ((TextView) findViewById(R.id.tv_title)).setText(provinceName);
        cityListView = (ListView) findViewById(R.id.lv_city);
    }

    public final void initCityList() {
        // The province name is the query key; the returned names go to ExpandCityAdapter, which
        // reports the chosen entry back to onCityChosen as a CityInfo.
        ArrayList<String> cityList = CityDatabase.getLeadersByProvince(provinceName, true);
        ExpandCityAdapter adapter = new ExpandCityAdapter(this, cityList, provinceName);
        cityListView.setAdapter(adapter);
        adapter.setOnCitySelectedListener(this::onCityChosen);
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
        // Exceptions are swallowed; Android throws IllegalArgumentException when unregistering a
        // receiver that was never registered, so a failed registration cannot crash onDestroy.
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
        }
    }

    // 关闭当前页面
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any intent without the close action is ignored.
            if (intent == null) return;
            if ("com.evtelix.calendar.action.close_choose_city_activity".equals(intent.getAction())) {
                finish();
            }
        }
    };
}
