/*
 * Hosts three festival categories in a pager with a sliding tab strip. `Launcher.start` puts the
 * initial category in the "festival_type" extra, and `onCreate` reads it (default 2) before
 * `initPager`. `initPager` selects that page, reports it through `trackTab`, and routes each later
 * page selection through `selectTab` to `trackTab`. Positions 0, 1 and 2 mean the same category in
 * the fragment map, `getPageTitle`, `trackTab` and the Launcher contract, so they must change
 * together.
 */
package com.evtelix.huangli.festival.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evtelix.calendar.R;
import com.evtelix.huangli.festival.fragment.HotFestivalFragment;
import com.evtelix.huangli.festival.fragment.SolarTermFragment;
import com.evtelix.huangli.festival.fragment.StatutoryHolidayFragment;
import com.evtelix.huangli.view.PagerSlidingTabStrip;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.fi0;
import com.umeng.umzid.pro.ij0;
import com.umeng.umzid.pro.jg;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wr;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.yh;

import java.util.Map;

public final class FestivalGatherActivity extends xh {
    /**
     * Default 2 opens the statutory-holiday tab when no extra is given.
     */
    private int festivalType = 2;

    /**
     * The private `Launcher` constructor makes this instance the only way to reach `start`.
     */
    public static final Launcher launcher = new Launcher();

    @SuppressLint("WrongConstant")
    public static final class FestivalPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * All three fragments are created once, together with the adapter, and are reused for the
         * adapter's lifetime.
         */
        private final Map<Integer, yh> fragments = ij0.b(fi0.a(0, new HotFestivalFragment()),
                fi0.a(1, new SolarTermFragment()), fi0.a(2, new StatutoryHolidayFragment()));

        public FestivalPagerAdapter(FragmentManager fm) {
            super(fm, 1); // 这里使用的是BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 页面不销毁，保留已创建的Fragment
        }

        @Override
        public int getCount() {
            // The count equals the map size, 3, so pager positions run from 0 to 2.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            // A key missing from the map gets a fresh `StatutoryHolidayFragment`.
            return (fragment != null ? fragment : new StatutoryHolidayFragment());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string;
            switch (position) {
                case 0:
                    string = jg.c().getString(R.string.hot_festival);
                    break;
                case 1:
                    string = jg.c().getString(R.string.solar_terms);
                    break;
                case 2:
                    string = jg.c().getString(R.string.statutory_holiday);
                    break;
                // Any other position has no title, so null is returned.
                default:
                    string = null;
            }
            return string;
        }

    } // end FestivalPagerAdapter


    public static final class Launcher {
        private Launcher() {

        }

        /**
         * 打开节日汇总页
         *
         * @param context  上下文
         * @param festival 初始显示的分类：0 热门节日，1 节气，2 法定节假日
         */
        public void start(Context context, int festival) {
            // A null context opens nothing.
            if (context == null)
                return;
            Intent intent = new Intent(context, FestivalGatherActivity.class);
            intent.putExtra("festival_type", festival);
            context.startActivity(intent);
        }
    }

    private final void trackTab(int position) {
        String event;
        switch (position) {
            case 0:
                event = "festivalall_hot_show";
                break;
            case 1:
                event = "festivalall_solarterm_show";
                break;
            case 2:
                event = "festivalall_holiday_show";
                break;
            default:
                // Unknown positions map to no event, so nothing is sent to `sr.a`.
                event = null;
        }
        if (event != null) {
            sr.a(event);
        }
    }

    private final void initPager() {
        View view = this.findViewById(R.id.view_pager);
        ViewPager pager = (ViewPager) view;

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        FestivalPagerAdapter festivalPagerAdapter = new FestivalPagerAdapter(fragmentManager);
        // The adapter must be set before `setCurrentItem`, which selects against it.
        pager.setAdapter(festivalPagerAdapter);
        pager.setCurrentItem(festivalType);
        // The listener is only added after this point, so the initial tab is reported by this
        // explicit call.
        trackTab(festivalType);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(FestivalGatherActivity.this, position);
            }
        });
        View tabStrip = this.findViewById(R.id.pager_sliding_tab_strip);

        ((PagerSlidingTabStrip) tabStrip).setViewPager(pager);

    }

    /**
     * This is a static bridge so the anonymous listener can call the private `trackTab`.
     */
    public static final void selectTab(FestivalGatherActivity activity, int position) {
        activity.trackTab(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_festival_gather);
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        a(titleBar);

        titleBar.setOnBackClickListener(new vr(new wr() {
            @Override
            public final void onClick(View it) {
                FestivalGatherActivity.this.finish();
            }
        }));
        Intent intent = this.getIntent();
        // Without an intent, or without the extra, category 2 is used.
        festivalType = intent != null ? intent.getIntExtra("festival_type", 2) : (int) 2;
        this.initPager();
    }
}
