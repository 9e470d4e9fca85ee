/*
 * Shows the districts of one named area in a grid and applies the user's choice. start stores the
 * name under key_district_name, and onCreate reads it back, uses it as the title, and loads the
 * grid from CityDao.getDistricts. Tapping a district, when xr.a() returns false and the item
 * exists, passes it to li.a and mi.a, shows a switch toast, and broadcasts the close action. Both
 * this screen and the city screen listen for that action.
 */
package com.evtelix.huangli.city.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.CityDao;
import com.umeng.umzid.pro.ci;
import com.umeng.umzid.pro.fi;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.li;
import com.umeng.umzid.pro.mi;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xr;

import java.util.ArrayList;
import java.util.HashMap;
import app.util2.ToastUtils;

public class SelectDistrictActivity extends xh {

    private String districtName;
    private GridView districtGrid;
    /**
     * Kept as a field so the item click listener can look up the tapped position.
     */
    private ci adapter;
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        
        @Override 
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The city screen uses the same action, so one choice closes both screens.
                if ("com.evtelix.calendar.action.close_choose_city_activity".equals(intent.getAction())) {
                    finish();
                }
            }
        }
    };
    
    public static void start(Context context, String str) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("key_district_name", str);
        mr.a(context, SelectDistrictActivity.class, hashMap);
    }

    private void registerCloseReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evtelix.calendar.action.close_choose_city_activity");
            registerReceiver(closeReceiver, intentFilter);
        } catch (Exception unused) {
        }
    }
    
    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException.
     * Swallowing it keeps onDestroy from crashing if registration had failed.
     */
    private void unregisterCloseReceiver() {
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception unused) {
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            districtName = intent.getStringExtra("key_district_name");
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new vr(view -> finish()));
        ((TextView) findViewById(R.id.tv_title)).setText(districtName);
        districtGrid = (GridView) findViewById(R.id.gv_district);
    }

    private void setupList() {
        ArrayList<fi> queryDistrictList = CityDao.getDistricts(districtName);
        adapter = new ci(this, queryDistrictList);
        districtGrid.setAdapter(adapter);
        districtGrid.setOnItemClickListener((adapterView, view, i, j) -> {
            if (!xr.a()) {
                fi item = adapter.getItem(i);
                // A null item at the tapped position is skipped with no side effect.
                if (item != null) {
                    li.a(this, item);
                    mi.a(this, item);
                    ToastUtils.show(jg.c().getString(R.string.switch_to_city, new Object[]{item.e()}));
                    jg.c().sendBroadcast(new Intent("com.evtelix.calendar.action.close_choose_city_activity"));
                }
            }
        });
    }

    @Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_district);
        a(findViewById(R.id.activity_title_bar));
        // readIntent must come before initViews, which sets the title from districtName. initViews
        // must come before setupList, which needs districtGrid.
        readIntent(getIntent());
        initViews();
        setupList();
        registerCloseReceiver();
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
        li.c();
    }
}
