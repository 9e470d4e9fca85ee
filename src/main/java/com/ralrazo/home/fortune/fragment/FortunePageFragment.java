/*
 * Shows the items for one fortune period in a vertical RecyclerView, taking the period from the
 * tabType argument set by newInstance. items is the list handed to FortuneAdapter, so each rebuild
 * clears and refills it in place. refresh runs buildItems, then insertAds, then notifies the
 * adapter. Ads go in once per build and only while both this page and FortuneTabFragment are
 * visible, which is why onVisible tries again. FortuneFragment drives refresh, forceRefresh and
 * pendingRefresh, and onHiddenChanged consumes pendingRefresh.
 */
package com.ralrazo.home.fortune.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.birthday.BirthdayReminder;

import com.ralrazo.app.base.BaseFragment;
import com.ralrazo.home.fortune.adapter.FortuneAdapter;
import com.ralrazo.http.entity.tab.fortune.FortuneGrade;
import com.ralrazo.http.entity.tab.fortune.FortuneWhole;
import com.evtelix.calendar.R;

import app.navigation.CalendarUtils;

import ad.feed.AdFeedParams;

import app.fortune.FortuneTabHelper;

import app.fortune.model.BirthInfo;
import app.fortune.model.FortuneDetail;

import app.util.ListUtilsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 运势详情的单个Tab的内容
 */
public class FortunePageFragment extends BaseFragment {

    public FortuneAdapter adapter;
    /**
     * Created in initViews and shared with the adapter, which keeps reading this same list object.
     */
    public List<Object> items;
    public int tabType;
    /**
     * Set by onVisible and onInvisible; insertAds adds ads only while it is true.
     */
    public boolean visible = false;
    /**
     * True once insertAds has run for the current build, even if it added no ad; buildItems and
     * forceRefresh reset it.
     */
    public boolean adsInserted = false;                // 广告是否已经插入
    /**
     * Set by FortuneFragment.refreshAll; onHiddenChanged runs the delayed refresh when the page is
     * shown again.
     */
    public boolean pendingRefresh = false;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fortune_page, container, false);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        visible = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        visible = true;

        // Inserting ads shifts the whole list, so a full change is signalled; otherwise only the
        // existing ad rows are rebound, and a position of -1 means that row is absent.
        if (adapter != null) {
            if (insertAds()) {
                adapter.notifyDataSetChanged();
            } else {
                int adPosition = adapter.getBottomAdPosition();
                if (adPosition >= 0) {
                    adapter.notifyItemChanged(adPosition);
                }
                adPosition = adapter.getTopAdPosition();
                if (adPosition >= 0) {
                    adapter.notifyItemChanged(adPosition);
                }
            }
        }
    }

    @Override
    public void initViews(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave tabType at 0, the today period.
            tabType = bundle.getInt("tabType", 0);
        }
        items = new ArrayList<>();
        RecyclerView fortuneRecyclerView = (RecyclerView) view.findViewById(R.id.fortuneRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        fortuneRecyclerView.setLayoutManager(layoutManager);
        adapter = new FortuneAdapter(items);
        fortuneRecyclerView.setAdapter(adapter);
    }

    /**
     * Fills items for this tab's period from the stored profile; an unknown tabType or a null
     * result from the helper leaves the list empty. Clearing adsInserted lets the next insertAds
     * place ads among the new items.
     */
    public final void buildItems() {
        if (getActivity() == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        adsInserted = false;
        BirthInfo birthInfo = BirthdayReminder.INSTANCE.loadUserInfo();
        Calendar today = Calendar.getInstance();
        switch (tabType) {
            case 0: {
                ArrayList<Object> fortuneItems = FortuneTabHelper.buildFortuneItems(
                        FortuneTabHelper.getTodayEntity(birthInfo, today), tabType);
                if (fortuneItems != null) {
                    items.addAll(fortuneItems);
                }
                break;
            }
            case 1: {
                Calendar date = CalendarUtils.startOfDay(today);
                if (date != null) {
                    // Adding one to DAY_OF_WEEK moves the date to the start of the next day.
                    date.add(Calendar.DAY_OF_WEEK, 1);
                }
                ArrayList<Object> fortuneItems = FortuneTabHelper.buildFortuneItems(
                        FortuneTabHelper.getTomorrowEntity(birthInfo, date), tabType);
                if (fortuneItems != null) {
                    items.addAll(fortuneItems);
                }
                break;
            }
            case 2: {
                ArrayList<Object> fortuneItems = FortuneTabHelper.buildFortuneItems(
                        FortuneTabHelper.getWeekEntity(birthInfo), tabType);
                if (fortuneItems != null) {
                    items.addAll(fortuneItems);
                }
                break;
            }
            case 3: {
                ArrayList<Object> fortuneItems = FortuneTabHelper.buildFortuneItems(
                        FortuneTabHelper.getMonthEntity(birthInfo), tabType);
                if (fortuneItems != null) {
                    items.addAll(fortuneItems);
                }
                break;
            }
        }
    }

    // 插入广告 - 返回true表示向items里添加了一个广告实例
    public final boolean insertAds() {
        boolean inserted = false;
        // Example: while the period is locked, items [FortuneWhole, FortuneGrade, other] become
        // [FortuneWhole, ad 1308, FortuneGrade, ad 1309, other]; once it is unlocked, every item
        // is followed by an ad 1309.
        if (FortuneTabFragment.visible && !adsInserted && visible && ListUtilsKt.sizeOrZero(items) > 0) {
            adsInserted = true;
            // A new list is built and copied back because items is the adapter's list and cannot
            // take insertions while it is being iterated.
            List<Object> list = new ArrayList<>();
            for (Object object : items) {
                list.add(object);
                final boolean unlocked = FortuneTabHelper.isPeriodUnlocked(tabType);
                if (object instanceof FortuneWhole && !unlocked) {
                    list.add(new AdFeedParams(1308, "YOUR_FEED_AD_CODE_ID_1", "YOUR_FEED_AD_POSITION_ID_1", 1));
                    inserted = true;
                } else if (object instanceof FortuneGrade || object instanceof FortuneDetail || unlocked) {
                    list.add(new AdFeedParams(1309, "YOUR_FEED_AD_CODE_ID_2", "YOUR_FEED_AD_POSITION_ID_2", 2));
                    inserted = true;
                }
            }
            items.clear();
            items.addAll(list);
        }
        return inserted;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void forceRefresh() {
        this.adsInserted = false;
        refresh();
    }

    public void refresh() {
        buildItems();
        insertAds();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the first fill of the list, done once an activity exists, because buildItems
        // returns early without one.
        refresh();
    }

    public static FortunePageFragment newInstance(int type) {
        FortunePageFragment fragment = new FortunePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A refresh flagged while the page was hidden runs once when it is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pendingRefresh) {
                pendingRefresh = false;
                refresh();
            }
        }
    }

}
