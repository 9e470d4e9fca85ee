/*
 * Lists the districts of one province, whose name arrives in the province_name extra set by start,
 * and saves the tapped one as the selected city. Selecting records the city as recent, saves it,
 * shows a toast and broadcasts the close action. Both this screen and ChooseCityActivity finish on
 * that broadcast, so the whole selection flow closes at once. onCreate must read the intent before
 * building views and loading districts, because both use provinceName.
 */
package com.evtelix.huangli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.adapter.DistrictAdapter;
import com.evtelix.huangli.model.CityInfo;
import com.evtelix.huangli.database.CityDatabase;
import com.evtelix.huangli.city.CityManager;
import com.evtelix.huangli.city.CityPreferences;

import common.base.app.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.util2.ToastUtils;
import app.ui.DateUtils2;

/**
 * <p>
 * 选择具体城市的界面
 * </p>
 */
public class ChooseDistrictActivity extends BaseActivity {
    private DistrictAdapter districtAdapter;

    private String provinceName;
    private String title;
    private ListView provinceList;

    // 广播通知关闭
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ("com.evtelix.calendar.action.close_choose_city_activity".equals(action)) {
                finish();
            }
        }
    };

    /**
     * The name travels in a map under province_name, the key that readIntent reads back.
     */
    public static void start(Context context, String name) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("province_name", name);
        DateUtils2.launchActivity(context, ChooseDistrictActivity.class, map);
    }

    // 从Intent中读提前设置好的参数
    private void readIntent(Intent intent) {
        // A missing intent or extra leaves provinceName null, and the header then shows an empty
        // string.
        if (intent != null) {
            provinceName = intent.getStringExtra("province_name");
        }

        title = getString(R.string.choose_district);
    }

    // 根据提前设置好的参数初始化界面
    private void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.activity_top_title_main)).setText(this.title);
        provinceList = (ListView) findViewById(R.id.choose_district_province_list);

        findViewById(R.id.activity_top_title_back).setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        ((TextView) findViewById(R.id.choose_district_province_name_view)).setText(provinceName == null ? "" : provinceName);
    }

    // 选中一个具体城市时处理
    private void selectDistrict(CityInfo cityInfo) {
        if (cityInfo == null) return;

        CityPreferences.saveSelectedCity(this, cityInfo);
        ToastUtils.show(AppContext.get().getString(R.string.choose_city_format_change, cityInfo.getName()));

        // There is no finish call here: this broadcast reaches this screen's own receiver, which
        // finishes it along with ChooseCityActivity.
        Intent intent = new Intent("com.evtelix.calendar.action.close_choose_city_activity");
        AppContext.get().sendBroadcast(intent);
    }

    private void loadDistricts() {
        // Districts of provinceName are loaded into DistrictAdapter, which reports a chosen city
        // through the listener set below.
        ArrayList<String> list = CityDatabase.getDistrictNames(provinceName, true);
        districtAdapter = new DistrictAdapter(this, list, provinceName);
        provinceList.setAdapter(districtAdapter);

        districtAdapter.setOnDistrictSelectListener(new DistrictAdapter.OnDistrictSelectListener() {
            public void onSelect(CityInfo city) {
                // Records the city as recent before saving it, the same order ChooseCityActivity
                // uses.
                CityManager.recordRecentCity(ChooseDistrictActivity.this, city);
                selectDistrict(city);
            }
        });
    }

    // 注册广播
    protected void registerCloseReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            this.registerReceiver(closeReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 解除注册广播
    protected void unregisterCloseReceiver() {
        try {
            this.unregisterReceiver(closeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);
        initSystemBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        readIntent(getIntent());
        initViews(savedInstanceState);
        loadDistricts();

        // Registered last, after the views exist; onDestroy unregisters it and catches the error
        // if registration failed.
        registerCloseReceiver();
    }

    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();

        CityManager.release();
    }
}
