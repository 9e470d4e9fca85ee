/*
 * Shows the districts under one prefecture-level city, passed in as the leader_name extra, in a
 * grid filled from CityDatabase. Tapping a district hands it to CityManager.select, saves it with
 * CityPreferences, shows a toast and sends the close-choose-city broadcast through the application
 * context. The activity listens for that broadcast from onCreate until onDestroy, so a selection
 * also finishes this page. onDestroy additionally calls CityManager.release.
 */
package com.evtelix.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import common.base.app.AppContext;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.CityAdapter;
import com.evtelix.huangli.model.CityInfo;
import com.evtelix.huangli.database.CityDatabase;
import com.evtelix.huangli.city.CityManager;
import com.evtelix.huangli.city.CityPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import click.ClickCallback;
import click.ClickListenerWrapper;
import click.ClickThrottle;
import app.util2.ToastUtils;
import app.ui.DateUtils2;

/**
 * 城市“区县级”选择页。
 * <p/>
 * 该页面由某个地级市（leaderName）进入，展示该地级市下的所有区县 {@link CityInfo}。
 * 用户点击某个区县后，会保存该城市，并广播关闭城市选择相关页面。
 */
public class ChooseAreaActivity extends BaseActivity {

    /**
     * 启动区县选择页。
     *
     * @param leaderName 地级市名称（用于读取对应的区县列表）
     */
    public static void launch(Context context, String leaderName) {
        // The leader_name key must match the one readArguments reads.
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("leader_name", leaderName);
        DateUtils2.startActivity(context, ChooseAreaActivity.class, args);
    }

    private String leaderName;

    private String title;
    private GridView areaGrid;
    private CityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        // Arguments are read before initViews, which displays leaderName, and before loadCities,
        // which queries by it.
        readArguments(getIntent());
        initViews(savedInstanceState);
        loadCities();
        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        CityManager.release();
    }

    /**
     * 读取页面参数。
     */
    private void readArguments(Intent intent) {
        // leaderName stays null if the intent or extra is missing; the title is always the fixed
        // district-choice string.
        if (intent != null) {
            leaderName = intent.getStringExtra("leader_name");
        }
        title = getString(R.string.choose_district);
    }

    /**
     * 初始化界面元素与点击事件。
     */
    private void initViews(Bundle savedInstanceState) {
        TextView titleView = (TextView) this.findViewById(R.id.activity_top_title_main);
        titleView.setText(title);

        // GridView 用于展示区县列表
        areaGrid = (GridView) findViewById(R.id.choose_district_area_grid);

        View backView = this.findViewById(R.id.activity_top_title_back);
        backView.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                ChooseAreaActivity.this.finish();
            }
        }));

        TextView selectedAreaNameView = (TextView) this.findViewById(R.id.choose_district_area_name_view);
        // A null leaderName is shown as an empty label.
        selectedAreaNameView.setText(leaderName == null ? "" : leaderName);
    }

    /**
     * 用户选择某个区县后，保存城市并发送广播以关闭城市选择相关页面。
     */
    private void selectCity(CityInfo city) {
        // A null city returns early. Otherwise the order is save, then the toast naming the city,
        // then the broadcast that closeReceiver answers by finishing this page.
        if (city == null) {
            return;
        }
        CityPreferences.save(this, city);
        ToastUtils.showToast(AppContext.getContext().getString(R.string.choose_city_format_change, city.getName()));
        AppContext.getContext().sendBroadcast(new Intent("com.evtelix.calendar.action.close_choose_city_activity"));
    }

    /**
     * 加载当前地级市下的区县列表。
     */
    private void loadCities() {
        ArrayList<CityInfo> cityInfoArrayList = CityDatabase.getCitiesByLeader(leaderName);
        cityAdapter = new CityAdapter(this, cityInfoArrayList);
        areaGrid.setAdapter(cityAdapter);
        areaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops taps that come too soon after the previous one, before any selection work.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                CityInfo city = cityAdapter.getItem(position);
                if (city != null) {
                    CityManager.select(ChooseAreaActivity.this, city);
                    // 保存并广播关闭
                    selectCity(city);
                }
            }
        });
    }

    /**
     * Finishes only on the close action. Because selectCity sends that action, choosing a district
     * ends this page.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (!"com.evtelix.calendar.action.close_choose_city_activity".equals(action)) {
                return;
            }
            ChooseAreaActivity.this.finish();
        }
    };

    /**
     * Registration exceptions are printed, not rethrown. Without the receiver, this page does not
     * finish itself after a selection.
     */
    protected void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch covers a failed registration.
     */
    protected void unregisterCloseReceiver() {
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
