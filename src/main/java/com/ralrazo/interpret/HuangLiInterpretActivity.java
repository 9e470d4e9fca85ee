/*
 * Shows a scrollable explanation of one day's almanac entries, with a side bar for jumping between
 * sections. The day and an optional target section come from intent extras written by launch and
 * read back in initData. A LoadAlmanacTask computes the day's lunar indices, builds one list of
 * yi/ji entries and six cards, and fills the shared items list. When it finishes, it hands that
 * list to an AlmanacAdapter, fills the side bar, and schedules two handler messages: one to scroll
 * to the target and one to hide the bar. Touches and section picks keep the bar shown and restart
 * its three-second hide timer.
 */
package com.ralrazo.interpret;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralrazo.app.base.BaseActivity;
import com.evtelix.huangli.view.QuickPosSideBar;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.evtelix.calendar.R;

import app.navigation.ActivityNavigator;
import analytics.Analytics;
import app.calendar.db.AlmanacDictionary;
import app.util2.DensityUtils;
import adapter.AlmanacAdapter;
import almanac.AlmanacCard;
import almanac.AlmanacEntry;
import lunar.HuangLiDayUtils;
import lunar.LunarCalendar;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HuangLiInterpretActivity extends BaseActivity {

    /**
     * Static, so queued messages don't hold the activity strongly. It reaches the activity through
     * a SoftReference and drops any message that arrives once the reference has been cleared.
     */
    public static class ActivityHandler extends Handler {

        public final SoftReference<HuangLiInterpretActivity> activityRef;

        public ActivityHandler(HuangLiInterpretActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            HuangLiInterpretActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 1: 滚动到目标位置  2: 隐藏侧边栏
            switch (msg.what) {
                case 1: activity.scrollToTarget(); break;
                case 2: activity.hideSideBar(); break;
            }
        }
    }

    /**
     * 加载黄历解读条目：宜忌、冲煞、五行、二十八宿、黄道吉日、胎神、彭祖百忌
     */
    @SuppressLint("StaticFieldLeak") public class LoadAlmanacTask extends AsyncTask<Calendar, Void, List<Object>> {

        /**
         * Cloned in the constructor, so later changes to the caller's Calendar can't alter the day
         * being loaded.
         */
        public final Calendar calendar;

        /**
         * Set in onPreExecute on the main thread before doInBackground runs. Element 1 is passed
         * to the five-element lookup.
         */
        public int[] lunarGanZhi;

        public int monthIndex;

        public int dayIndex;

        public LoadAlmanacTask(Calendar calendar) {
            this.calendar = (Calendar) calendar.clone();
        }

        /**
         * Computes the day's lunar values once, so every section in doInBackground uses the same
         * month and day numbers.
         */
        @Override public void onPreExecute() {
            super.onPreExecute();
            if (calendar == null) {
                cancel(true);
                return;
            }
            // 农历 干支
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            lunarGanZhi = LunarCalendar.solarToLunar(year, month, day);
            monthIndex = LunarCalendar.monthOrdinal(year, month, day);
            dayIndex = LunarCalendar.julianDay(year, month, day);
        }

        @Override public List<Object> doInBackground(Calendar... calendars) {
            if (isCancelled()) {
                return null;
            }
            // 宜忌
            List<AlmanacEntry> yiJiList = new ArrayList<>();
            // Worked example: with monthIndex 5 and dayIndex 100, monthZhiIndex is (5-2)%12 = 3,
            // dayZhiIndex is (100-3)%12 = 1, and dayGanZhiIndex is 100%60 = 40. These two values
            // are the yi/ji lookup keys.
            int monthZhiIndex = (monthIndex - 2) % 12;
            int dayZhiIndex = (dayIndex - monthZhiIndex) % 12;
            int dayGanZhiIndex = dayIndex % 60;
            String[] yiJi = AlmanacDictionary.queryYiJi(getApplicationContext(), dayZhiIndex, dayGanZhiIndex);
            // Element 0 holds the yi words and element 1 the ji words, each space-separated. Yi
            // entries go into the list before ji entries. An empty element adds no words, and an
            // array shorter than two leaves the list empty.
            if (yiJi != null && yiJi.length >= 2) {
                String[] yi = null;
                String[] ji = null;
                if (!TextUtils.isEmpty(yiJi[0])) {
                    yi = yiJi[0].split(" ");
                }
                if (!TextUtils.isEmpty(yiJi[1])) {
                    ji = yiJi[1].split(" ");
                }
                if (yi != null) {
                    for (String keyword : yi) {
                        AlmanacEntry almanac = new AlmanacEntry();
                        almanac.setWord(keyword);
                        almanac.setExplain(AlmanacDictionary.queryTrans(getApplicationContext(), keyword));
                        almanac.setType("yi");
                        yiJiList.add(almanac);
                    }
                }
                if (ji != null) {
                    for (String keyword : ji) {
                        AlmanacEntry almanac = new AlmanacEntry();
                        almanac.setWord(keyword);
                        almanac.setExplain(AlmanacDictionary.queryTrans(getApplicationContext(), keyword));
                        almanac.setType("ji");
                        yiJiList.add(almanac);
                    }
                }
            }
            // items receives exactly seven additions per run: this list first, then the six cards
            // in the order below. Each card is added even when its lookup fails, so it still shows
            // at least its title, and the last five also show their description.
            getItems(HuangLiInterpretActivity.this).add(yiJiList);

            // 冲煞
            AlmanacCard chongSha = new AlmanacCard();
            chongSha.setTitle(getString(R.string.chong_sha));
            String chongShaKey = HuangLiDayUtils.getChong(dayIndex) + HuangLiDayUtils.getSha(dayIndex);
            // The key needs at least six characters. Characters 0 and 3 and the last character
            // fill the description template, and the template uses the sha and fang values twice
            // each.
            if (!TextUtils.isEmpty(chongShaKey) && chongShaKey.length() >= 6) {
                String yearZhi = LunarCalendar.yearBranch(LunarCalendar.julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)));
                String chongShaGan = chongShaKey.substring(0, 1);
                String shaGan = chongShaKey.substring(3, 4);
                String shaFang = chongShaKey.substring(chongShaKey.length() - 1);
                String explain = getApplication().getString(R.string.chongsha_desc, yearZhi, chongShaGan, shaGan, shaGan, shaFang, shaFang);
                chongSha.setWord(chongShaKey);
                chongSha.setExplain(explain);
            }
            getItems(HuangLiInterpretActivity.this).add(chongSha);

            // 五行
            AlmanacCard huangLiWuXing = new AlmanacCard();
            huangLiWuXing.setTitle(getString(R.string.wu_xing));
            huangLiWuXing.setDesc(getString(R.string.wuxing_desc));
            String huangLiWuXingKey = HuangLiDayUtils.getWuXing(lunarGanZhi[1], dayIndex);
            if (!TextUtils.isEmpty(huangLiWuXingKey)) {
                String huangLiWuXingExplain = AlmanacDictionary.queryTrans(getApplicationContext(), huangLiWuXingKey);
                huangLiWuXing.setWord(huangLiWuXingKey);
                huangLiWuXing.setExplain(huangLiWuXingExplain);
            }
            getItems(HuangLiInterpretActivity.this).add(huangLiWuXing);

            // 二十八宿
            AlmanacCard huangLiXingXiu = new AlmanacCard();
            huangLiXingXiu.setTitle(getString(R.string.xing_xiu_28));
            huangLiXingXiu.setDesc(getString(R.string.xingxiu_desc));
            // Dashes are stripped before the length check. Characters 2 to 4 of what remains, plus
            // the fixed suffix, form the dictionary key for the explanation.
            String huangLiXingXiuKey = HuangLiDayUtils.getXingXiu(calendar).replace("-", "");
            if (!TextUtils.isEmpty(huangLiXingXiuKey) && huangLiXingXiuKey.length() >= 6) {
                String huangLiXingXiuExplain = AlmanacDictionary.queryTrans(getApplicationContext(), huangLiXingXiuKey.substring(2, 5) + "宿星");
                huangLiXingXiu.setWord(huangLiXingXiuKey);
                huangLiXingXiu.setExplain(huangLiXingXiuExplain);
            }
            getItems(HuangLiInterpretActivity.this).add(huangLiXingXiu);

            // 黄道吉日
            String dayGod = HuangLiDayUtils.getDayGod(monthIndex, dayIndex);
            String huangDao = HuangLiDayUtils.getHuangDao(monthIndex, dayIndex);
            // The appended character means jiXiongDay is never empty, so only dayGod and huangDao
            // decide below whether the card gets its words.
            String jiXiongDay = HuangLiDayUtils.getJiXiong(monthIndex, dayIndex) + "日";
            String jsonJiXiongString = dayGod + "(" + huangDao + jiXiongDay + ")";
            AlmanacCard huangLiJiXiong = new AlmanacCard();
            huangLiJiXiong.setTitle(getString(R.string.huang_dao_ji_ri));
            huangLiJiXiong.setDesc(getString(R.string.jiri_desc));
            if (!TextUtils.isEmpty(dayGod) && !TextUtils.isEmpty(huangDao) && !TextUtils.isEmpty(jiXiongDay)) {
                huangLiJiXiong.setWord(jsonJiXiongString);
                huangLiJiXiong.setExplain(AlmanacDictionary.queryTrans(getApplicationContext(), dayGod));
                huangLiJiXiong.setSecondWord(jiXiongDay);
                huangLiJiXiong.setSecondExplain(AlmanacDictionary.queryTrans(getApplicationContext(), jiXiongDay));
            }
            getItems(HuangLiInterpretActivity.this).add(huangLiJiXiong);

            // 胎神
            AlmanacCard huangLiTaiShen = new AlmanacCard();
            huangLiTaiShen.setTitle(getString(R.string.tai_shen));
            huangLiTaiShen.setDesc(getString(R.string.taishen_desc));
            String taiShenKey = HuangLiDayUtils.getTaiShen(dayIndex);
            if (!TextUtils.isEmpty(taiShenKey)) {
                // All whitespace, including line breaks, is removed, so the displayed word and the
                // dictionary key are the same compact string.
                taiShenKey = taiShenKey.replace("\n", "");
                taiShenKey = taiShenKey.replaceAll("\\s*", "");
                String taiShenExplain = AlmanacDictionary.queryTrans(getApplicationContext(), taiShenKey);
                huangLiTaiShen.setWord(taiShenKey);
                huangLiTaiShen.setExplain(taiShenExplain);
            }
            getItems(HuangLiInterpretActivity.this).add(huangLiTaiShen);

            // 彭祖百忌
            AlmanacCard pengZu = new AlmanacCard();
            pengZu.setTitle(getString(R.string.peng_zu_bai_ji));
            pengZu.setDesc(getString(R.string.peizu_desc));
            String pengZuKey = HuangLiDayUtils.getPengZu(dayIndex);
            if (!TextUtils.isEmpty(pengZuKey)) {
                // The key is split on a run of exactly two spaces. The card is filled only when
                // that gives exactly two parts, and each part is looked up on its own.
                String[] pengZuArr = pengZuKey.split(" {2}");
                if (pengZuArr.length == 2) {
                    pengZu.setWord(pengZuArr[0]);
                    pengZu.setExplain(AlmanacDictionary.queryTrans(getApplicationContext(), pengZuArr[0]));
                    pengZu.setSecondWord(pengZuArr[1]);
                    pengZu.setSecondExplain(AlmanacDictionary.queryTrans(getApplicationContext(), pengZuArr[1]));
                }
            }
            getItems(HuangLiInterpretActivity.this).add(pengZu);
            return getItems(HuangLiInterpretActivity.this);
        }

        /**
         * Runs on the main thread after onCreate has returned, so initViews has already set
         * listView and sideBar. It returns early if the list is gone.
         */
        @Override public void onPostExecute(List<Object> objects) {
            if (getListView(HuangLiInterpretActivity.this) == null) {
                return;
            }
            getListView(HuangLiInterpretActivity.this).setAdapter(new AlmanacAdapter(HuangLiInterpretActivity.this, getItems(HuangLiInterpretActivity.this)));
            getSideBar(HuangLiInterpretActivity.this).setSections(getSections(HuangLiInterpretActivity.this));

            setSideBarVisible(HuangLiInterpretActivity.this, true);
            // A target detail means scrolling inside the first row to a view found by id. Waiting
            // 500 ms lets the adapter lay out its rows first. Without a detail, the scroll is
            // posted at once. The hide message follows 3000 ms later.
            long delay = TextUtils.isEmpty(getTargetDetail(HuangLiInterpretActivity.this)) ? 0 : 500;
            sendMessage(1, delay);
            sendMessage(2, 3000);
        }
    }

    /**
     * Stores the date as separate year, month and day extras. The month is the zero-based
     * Calendar.MONTH, which initData passes straight back to Calendar.set. A null day means today.
     * A null context does nothing.
     */
    public static void launch(Context context, Calendar day, int huangLiTransPos, String huangLiTransPosDetail) {
        if (context == null) {
            return;
        }
        if (day == null) {
            day = Calendar.getInstance();
        }
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("year", day.get(Calendar.YEAR));
        extras.put("month", day.get(Calendar.MONTH));
        extras.put("day", day.get(Calendar.DAY_OF_MONTH));
        extras.put("huangli_trans_pos", huangLiTransPos);
        extras.put("huangli_trans_pos_detail", huangLiTransPosDetail);
        ActivityNavigator.start(context, HuangLiInterpretActivity.class, extras);
    }

    /**
     * Index into the list: 0 is the yi/ji row, 1 to 6 are the cards.
     */
    public int targetPosition;

    public List<Object> items;

    public String[] sections;

    /**
     * Only the value "huangli_trans_ji" has an effect, and only when targetPosition is 0.
     */
    public String targetDetail;

    /**
     * Tracks whether the bar is in its shown position, so showSideBar doesn't restart an animation
     * that has already played.
     */
    public boolean sideBarVisible;

    public ListView listView;

    public QuickPosSideBar sideBar;

    /**
     * Set when a section is picked so onScroll highlights that section instead of the first
     * visible row. Any scroll-state change resets it to -1.
     */
    public int selectedPosition = -1;

    public final ActivityHandler handler = new ActivityHandler(this);

    /**
     * A -1 from any date extra means it was absent; the calendar then stays at now. Calendar.set
     * changes only the date, so the time of day stays the current one. The task starts here, but
     * its result is delivered only after onCreate finishes.
     */
    public final void initData() {
        Calendar calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1) {
                calendar.set(year, month, day);
            }
            targetPosition = intent.getIntExtra("huangli_trans_pos", 0);
            targetDetail = intent.getStringExtra("huangli_trans_pos_detail");
        }
        items = new ArrayList<>();
        // Section labels for the side bar, in the order the bar shows them.
        sections = getResources().getStringArray(R.array.huangli_interpret_item);
        new LoadAlmanacTask(calendar).execute();
    }

    @SuppressLint("ClickableViewAccessibility") public final void initViews() {
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(this::onBackClicked);
        sideBar = findViewById(R.id.quick_side_bar);
        sideBar.setListener(new QuickPosSideBar.SectionListener() {
            @Override public void onSectionSelected(int position) {
                if (getListView(HuangLiInterpretActivity.this) == null) {
                    return;
                }
                // Positions outside the adapter's count are ignored, but the hide timer still
                // restarts.
                if (position >= 0 && position < getListView(HuangLiInterpretActivity.this).getCount()) {
                    setSelectedPosition(HuangLiInterpretActivity.this, position);
                    getListView(HuangLiInterpretActivity.this).setSelection(position);
                }
                resetHideTimer();
            }

            @Override public void onSectionReselected(int position) {
                resetHideTimer();
            }
        });
        listView = findViewById(R.id.lv_huangli_interpret);
        // Showing the bar on ACTION_DOWN cancels any pending hide. ACTION_UP schedules a new hide.
        listView.setOnTouchListener(this::onListTouch);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Called repeatedly while scrolling. selectedPosition keeps the highlight on the
            // picked section during its jump.
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getSideBar(HuangLiInterpretActivity.this) == null) {
                    return;
                }
                if (getSelectedPosition(HuangLiInterpretActivity.this) >= 0) {
                    getSideBar(HuangLiInterpretActivity.this).setCurrentPosition(getSelectedPosition(HuangLiInterpretActivity.this));
                } else {
                    getSideBar(HuangLiInterpretActivity.this).setCurrentPosition(firstVisibleItem);
                }
            }

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                setSelectedPosition(HuangLiInterpretActivity.this, -1);
            }
        });
    }

    private boolean onListTouch(View v, MotionEvent event) {
        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showSideBar();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                resetHideTimer();
            }
        }
        // Returning false leaves the event unconsumed, so the ListView still scrolls normally.
        return false;
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Handles message 1. Position 0 with the "huangli_trans_ji" detail smooth-scrolls over 200 ms
     * by the view's Y offset in its parent. Positions 1 up to count-1 jump directly with
     * setSelection. Any other value leaves the list where it is.
     */
    public final void scrollToTarget() {
        if (targetPosition == 0) {
            View targetView = findViewById(R.id.iv_ji);
            if (targetView != null && TextUtils.equals(targetDetail, "huangli_trans_ji")) {
                int scrollY = (int) targetView.getY();
                if (listView != null) {
                    listView.smoothScrollBy(scrollY, 200);
                }
            }
            if (sideBar != null) {
                sideBar.setCurrentPosition(targetPosition);
            }
        } else if (targetPosition > 0 && targetPosition < listView.getCount()) {
            if (listView != null) {
                listView.setSelection(targetPosition);
            }
            if (sideBar != null) {
                sideBar.setCurrentPosition(targetPosition);
            }
        }
    }

    /**
     * Removes only pending messages with this what code, for example code 2, the hide timer.
     */
    public final void cancelMessage(int msg) {
        if (handler != null) {
            handler.removeMessages(msg);
        }
    }

    /**
     * A delay of 0 or less posts the message without delay. Codes 1 and 2 are the only ones the
     * handler acts on.
     */
    public final void sendMessage(int msg, long delayedMillis) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = msg;
            if (delayedMillis > 0) {
                handler.sendMessageDelayed(message, delayedMillis);
            } else {
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Cancelling before sending ensures only one hide is pending. Repeated touches keep pushing
     * the hide 3000 ms beyond the last one.
     */
    public final void resetHideTimer() {
        cancelMessage(2);
        sendMessage(2, 3000);
    }

    public final void hideSideBar() {
        if (sideBar == null) {
            return;
        }
        sideBarVisible = false;
        // Moves the bar right by its width plus 3 dp, so it ends fully past its laid-out edge.
        int translateX = sideBar.getWidth() + DensityUtils.dp2px(3.0F);
        sideBar.animate().translationX(translateX).setDuration(500).start();
    }

    public final void showSideBar() {
        if (sideBar == null) {
            return;
        }
        // The hide message is cancelled even when the bar is already visible. This stops a visible
        // bar from hiding while a touch is in progress.
        cancelMessage(2);
        if (sideBarVisible) {
            return;
        }
        sideBarVisible = true;
        sideBar.animate().translationX(0).setDuration(500).start();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huangli_interpret);
        // initData runs before initViews. Both finish before the task's onPostExecute can run on
        // this thread.
        setupTitleBar(findViewById(R.id.activity_title_bar));
        initData();
        initViews();
        Analytics.onEvent("huangliinterpret_show");
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clearing every queued message prevents a delayed scroll or hide from reaching the
        // activity after it is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The static accessors below let the inner task and listeners read and change the activity's
     * fields through an explicit instance.
     */
    public static List getItems(HuangLiInterpretActivity self) {
        return self.items;
    }

    public static String[] getSections(HuangLiInterpretActivity self) {
        return self.sections;
    }

    /**
     * Returns the value it stores, so a call can also be used as an expression.
     */
    public static boolean setSideBarVisible(HuangLiInterpretActivity self, boolean value) {
        self.sideBarVisible = value;
        return value;
    }

    public static String getTargetDetail(HuangLiInterpretActivity self) {
        return self.targetDetail;
    }

    public static void invokeSendMessage(HuangLiInterpretActivity self, int msg, long limit) {
        self.sendMessage(msg, limit);
    }

    public static ListView getListView(HuangLiInterpretActivity self) {
        return self.listView;
    }

    public static int setSelectedPosition(HuangLiInterpretActivity self, int selectedPosition) {
        self.selectedPosition = selectedPosition;
        return selectedPosition;
    }

    public static QuickPosSideBar getSideBar(HuangLiInterpretActivity self) {
        return self.sideBar;
    }

    public static void invokeHideSideBar(HuangLiInterpretActivity self) {
        self.hideSideBar();
    }

    public static void invokeScrollToTarget(HuangLiInterpretActivity self) {
        self.scrollToTarget();
    }

    public static int getSelectedPosition(HuangLiInterpretActivity self) {
        return self.selectedPosition;
    }

    public static void invokeResetHideTimer(HuangLiInterpretActivity self) {
        self.resetHideTimer();
    }
}
