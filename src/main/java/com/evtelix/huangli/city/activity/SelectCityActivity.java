/*
 * Lists the cities of one province and applies the user's choice. start passes the province name
 * under key_province_name, and onCreate reads it back, titles the screen with it, and fills the
 * list from CityDao. Picking a city passes it to li.a and mi.a, shows a switch toast, and
 * broadcasts the close action. This activity and any other receiver of that action get it, so the
 * selection screens finish together.
 */
package com.evtelix.huangli.city.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.CityDao;
import com.umeng.umzid.pro.di;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.li;
import com.umeng.umzid.pro.mi;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xh;

import java.util.ArrayList;
import java.util.HashMap;
import app.util2.ToastUtils;

public class SelectCityActivity extends xh {

    private String provinceName;
    private ListView cityList;
    /**
     * Finishes only on the close_choose_city_activity action; any other intent is ignored.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        
        @Override 
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.evtelix.calendar.action.close_choose_city_activity".equals(intent.getAction())) {
                    finish();
                }
            }
        }
    };
    
    public static void start(Context context, String str) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("key_province_name", str);
        mr.a(context, SelectCityActivity.class, hashMap);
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
     * Unregistering a receiver that was never registered throws IllegalArgumentException. That
     * exception is swallowed here, so a failed registration does not crash onDestroy.
     */
    private void unregisterCloseReceiver() {
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception unused) {
        }
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            provinceName = intent.getStringExtra("key_province_name");
        }
    }

    private void initViews() {
        // The back button finishes this screen alone, without sending the close broadcast.
        findViewById(R.id.iv_back).setOnClickListener(new vr(view -> finish()));
        ((TextView) findViewById(R.id.tv_title)).setText(provinceName);
        cityList = (ListView) findViewById(R.id.lv_city);
    }

    private void setupList() {
        ArrayList<String> queryCityList = CityDao.getCityNames(provinceName, true);
        di adapter = new di(this, queryCityList, provinceName);
        cityList.setAdapter(adapter);
        adapter.a(city -> {
            li.a(this, city);
            mi.a(this, city);
            ToastUtils.show(jg.c().getString(R.string.switch_to_city, new Object[]{city.e()}));
            // This activity finishes through its own closeReceiver, not through a direct finish
            // call.
            jg.c().sendBroadcast(new Intent("com.evtelix.calendar.action.close_choose_city_activity"));
        });
    }

    @Override 
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_city);
        a(findViewById(R.id.activity_title_bar));
        // readIntent must run before initViews, which titles the screen with provinceName.
        // initViews must run before setupList, which needs cityList.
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
