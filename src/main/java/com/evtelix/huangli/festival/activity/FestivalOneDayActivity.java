/*
 * Lists every festival and the solar term falling on one date, as sections of cards with a pinned
 * header and a side bar for jumping between sections. `loadData` resolves the date, then in the
 * lambda given to `be0.a` builds three lists that stay index-aligned. `displayCards` holds the
 * cards of all sections in order, `sectionEntries` holds one `pk` per section, and `sectionCounts`
 * holds that section's card count. The `rs` callback then runs `initViews`, which hands all three
 * lists to `jk`. Touching the list shows the side bar; `TodayHandler` hides it after a delay, and
 * a new touch or a section pick restarts that delay.
 */
package com.evtelix.huangli.festival.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.entity.FestivalDetailEntity;
import com.evtelix.huangli.database.entity.FestivalDetailEntity.DisplayCard;
import com.evtelix.huangli.database.entity.FestivalEntity;
import com.evtelix.huangli.festival.view.PinnedHeaderListView;
import com.evtelix.huangli.view.EmptyView;
import com.evtelix.huangli.view.QuickPosSideBar;
import com.evtelix.huangli.view.SimpleTitleBar;
import com.umeng.umzid.pro.be0;
import com.umeng.umzid.pro.bq;
import com.umeng.umzid.pro.cq;
import com.umeng.umzid.pro.jk;
import com.umeng.umzid.pro.mr;
import com.umeng.umzid.pro.pk;
import com.umeng.umzid.pro.rs;
import com.umeng.umzid.pro.sh0;
import com.umeng.umzid.pro.ue0;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.wk;
import com.umeng.umzid.pro.xh;
import com.umeng.umzid.pro.xk;
import com.umeng.umzid.pro.yr;
import com.umeng.umzid.pro.zk;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import app.util2.DensityUtils;

public class FestivalOneDayActivity extends xh {

    private Calendar calendar;

    private PinnedHeaderListView listView;
    private QuickPosSideBar sideBar;
    private jk adapter;
    private List<DisplayCard> displayCards = new ArrayList<>();
    /**
     * `sectionEntries` and `sectionCounts` must grow together; entry i owns the next
     * `sectionCounts.get(i)` cards in `displayCards`.
     */
    private List<pk> sectionEntries = new ArrayList<>();
    private List<Integer> sectionCounts = new ArrayList<>();

    private String title;

    /**
     * This is the only message code `TodayHandler` acts on.
     */
    private static final int WHAT_HIDE_SIDE_BAR = 1;
    private TodayHandler handler = new TodayHandler(this);

    private String formatShowDate(int year, String dateString) {
        if (year < 0 || TextUtils.isEmpty(dateString)) {
            return "";
        } else {
            Calendar c = new zk().a(year, dateString);
            Calendar target = (Calendar) calendar.clone();
            if (c != null) {
                target.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                target.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
            }
            SimpleDateFormat df = new SimpleDateFormat("M月d日 HH:mm", Locale.getDefault());
            return df.format(target.getTime());
        }
    }

    private static class TodayHandler extends Handler {
        /**
         * The activity is held only through a SoftReference, so a queued message does not keep it
         * reachable.
         */
        private final SoftReference<FestivalOneDayActivity> activityRef;

        TodayHandler(FestivalOneDayActivity activity) {
            super();
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null message, a cleared activity, or any other `what` is ignored.
            if (msg == null)
                return;
            FestivalOneDayActivity activity = activityRef.get();
            if (activity == null)
                return;
            if (msg.what == WHAT_HIDE_SIDE_BAR) {
                activity.hideSideBar();
            }
        }

    }

    private void scheduleHide(long delayMillis) {
        if (handler == null)
            return;
        // Any pending hide is removed first, so at most one is queued and each call restarts the
        // timer.
        cancelHide();
        Message message = Message.obtain();
        message.what = WHAT_HIDE_SIDE_BAR;
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Show single day festivals
     *
     * @param context  context
     * @param calendar calendar
     */
    public static void start(Context context, Calendar calendar) {
        // No festival id is passed; every festival on the date is looked up in `loadData`.
        if (context == null || calendar == null)
            return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", calendar.get(Calendar.MONTH));
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        mr.a(context, FestivalOneDayActivity.class, params);
    }

    /**
     * Festival item and add all effective cards
     *
     * @param displayCards   Display set 集合
     * @param name           Festival name 节日名称
     * @param festivalId     Festival id 节日id
     * @param type           Festival type 类型
     * @param sectionEntries Section items 分组集合
     * @param sectionCounts  Card count of each section 每组卡片数
     */
    private void addSection(List<DisplayCard> displayCards, String name, int festivalId, int type,
                            List<pk> sectionEntries, List<Integer> sectionCounts) {
        // Returns without adding anything for null lists or a negative id, so the three lists stay
        // aligned.
        if (sectionEntries == null || sectionCounts == null || displayCards == null || festivalId < 0)
            return;
        pk festivalItem = new pk();
        festivalItem.a(festivalId);
        festivalItem.b(type);
        festivalItem.a(calendar);
        festivalItem.a(name);

        FestivalDetailEntity entity = wk.a(festivalId);
        // A section is added only when the entity has a card list. A festival without one adds no
        // section and no count, which keeps indexes consistent.
        if (entity != null && entity.getDisplayCardList() != null) {
            festivalItem.a(entity.getName());
            String date = bq.i(festivalId) ? formatShowDate(calendar.get(Calendar.YEAR), entity.getName()) : entity.getShowDate();
            festivalItem.b(date);
            displayCards.addAll(entity.getDisplayCardList());
            sectionEntries.add(festivalItem);
            sectionCounts.add(entity.getDisplayCardList().size());
        }
    }

    /**
     * Tracks whether the bar is at its shown position, so `showSideBar` does not restart the
     * animation.
     */
    private boolean sideBarShown;

    private void hideSideBar() {
        if (sideBar == null)
            return;
        sideBarShown = false;
        // The bar is shifted right by its width plus 3 dp. For example, a 60 px bar at density 2
        // moves to translationX 66.
        int free = DensityUtils.dpToPx(3.0F) + sideBar.getWidth();
        sideBar.animate().translationX(free).setDuration(500L).start();
    }

    private void loadData() {
        calendar = Calendar.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1)
                calendar.set(year, month, day);
        }
        displayCards.clear();
        sectionEntries.clear();
        sectionCounts.clear();
        be0.a(emitter -> {
            // An empty name from `cq.b` means the date has no solar term.
            String name = cq.b(calendar);
            boolean hasFestival = false;
            boolean hasSolarTerm = !TextUtils.isEmpty(name);

            boolean pendingAddSolarTerm = hasSolarTerm;

            List<FestivalEntity> festivals = xk.i(calendar);
            if (festivals != null && festivals.size() > 0) {
                hasFestival = true;
                for (FestivalEntity festivalEntity : festivals) {
                    if (festivalEntity == null)
                        continue;
                    // The solar term section goes just before the first festival whose priority is
                    // below 40. For festivals with priorities 50, 45 and 30, the order becomes 50,
                    // 45, solar term, 30.
                    if (pendingAddSolarTerm) {
                        if (festivalEntity.getPriority() < 40) {
                            pendingAddSolarTerm = false;
                            addSection(displayCards, name, cq.a(name),
                                    3, FestivalOneDayActivity.this.sectionEntries, FestivalOneDayActivity.this.sectionCounts);
                        }
                    }
                    // Each non-null festival is passed in, but `addSection` drops those that have
                    // no cards.
                    addSection(displayCards, festivalEntity.getName(), festivalEntity.getFestivalId(),
                            festivalEntity.getType(), FestivalOneDayActivity.this.sectionEntries, FestivalOneDayActivity.this.sectionCounts);
                }
            }

            // If no festival had priority below 40, or none exists, the solar term is appended
            // last.
            if (pendingAddSolarTerm) {
                addSection(displayCards, name, cq.a(name),
                        3, FestivalOneDayActivity.this.sectionEntries, FestivalOneDayActivity.this.sectionCounts);
            }
            // Month is shown as MONTH + 1. The suffix is 节日节气 when both are present, 节日 for
            // festivals only, and 节气 otherwise, which includes the case where neither is present.
            FestivalOneDayActivity.this.title = (calendar.get(Calendar.MONTH) + 1) + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH) + "日"
                    + (hasFestival && hasSolarTerm ? "节日节气" : (hasFestival ? "节日" : "节气"));
            emitter.a();
        }).b(sh0.b()).a(ue0.a()).a(new rs() {
            @Override
            public void a() {
                if (yr.a(FestivalOneDayActivity.this)) {
                    initViews();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        SimpleTitleBar titleBar = findViewById(R.id.activity_title_bar);
        titleBar.setTitleText(title);
        titleBar.setOnBackClickListener(new vr(v -> FestivalOneDayActivity.this.finish()));
        TextView tvFestivalNum = findViewById(R.id.tv_title_extra);
        // The count text appears only when there is more than one section.
        if (sectionEntries.size() > 1) {
            tvFestivalNum.setText(Html.fromHtml(getString(R.string.festival_num, sectionEntries.size())));
            tvFestivalNum.setVisibility(View.VISIBLE);
        } else {
            tvFestivalNum.setVisibility(View.GONE);
        }
        listView = findViewById(R.id.lv_festival_detail);
        adapter = new jk(this, FestivalOneDayActivity.this.displayCards, FestivalOneDayActivity.this.sectionEntries, FestivalOneDayActivity.this.sectionCounts);
        listView.setAdapter(adapter);
        // The adapter also receives the list's scroll events.
        listView.setOnScrollListener(adapter);
        View headerView = getLayoutInflater().inflate(R.layout.view_festival_one_day_header, listView, false);
        listView.setPinnedHeaderView(headerView);
        // The touch listener returns false, so the list still scrolls. Pressing shows the bar, and
        // lifting schedules the hide after 2000 ms.
        listView.setOnTouchListener((v, event) -> {
            if (event != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showSideBar();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scheduleHide(2000L);
                }
            }
            return false;
        });
        sideBar = findViewById(R.id.quick_pos_side_bar);
        String[] sections = new String[sectionEntries.size()];
        for (int i = 0; i < FestivalOneDayActivity.this.sectionEntries.size(); i++) {
            // Labels come from each section's `pk`, in section order; a null entry gets "".
            sections[i] = FestivalOneDayActivity.this.sectionEntries.get(i) == null ? "" : FestivalOneDayActivity.this.sectionEntries.get(i).b();
        }
        sideBar.setSections(sections);
        adapter.a(sideBar);
        sideBar.setListener(new QuickPosSideBar.SectionListener() {

            @Override
            public void onSectionSelected(int position) {
                if (listView == null || adapter == null)
                    return;
                // The section index is mapped to a list position through the adapter. Out-of-range
                // results neither move the list nor call `adapter.c`.
                int target = adapter.b(position);
                if (target >= 0 && target < adapter.getCount()) {
                    adapter.c(position);
                    listView.setSelectionFromTop(target, -5);
                }
                // A hide is scheduled whether or not the jump happened.
                scheduleHide(2000L);
            }

            @Override
            public void onSectionReselected(int position) {
                scheduleHide(2000L);
            }
        });

        EmptyView emptyView = findViewById(R.id.view_empty);
        if (displayCards != null && displayCards.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // With one section or none, the side bar has nothing to jump between, so it stays
            // hidden.
            if (sectionEntries.size() <= 1) {
                sideBar.setVisibility(View.GONE);
            } else {
                sideBar.setVisibility(View.VISIBLE);
                // When shown initially, the bar hides after 3000 ms unless it is touched.
                scheduleHide(3000L);
            }
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void cancelHide() {
        if (handler != null)
            handler.removeMessages(WHAT_HIDE_SIDE_BAR);
    }

    private void showSideBar() {
        if (sideBar == null)
            return;
        // The pending hide is cancelled even when the bar is already shown, so holding a touch
        // keeps it visible.
        cancelHide();
        if (sideBarShown)
            return;
        sideBarShown = true;
        sideBar.animate().translationX(0).setDuration(500L).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_one_day);
        a(findViewById(R.id.activity_title_bar));
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All queued hide messages are dropped so none runs after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
