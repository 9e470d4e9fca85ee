/*
 * Shows a demonstration fortune card to a user who has not opened the fortune feature. onCreate
 * keeps the hosting BaseActivity, and initViews hides the editing controls, caches the card views
 * and calls refresh(). refresh() loads FortuneTabHelper.getDemoEntity() into entity, fills the
 * whole-fortune summary, then builds the category tabs and shows the first category's line chart.
 * Switching tabs redraws the chart from gradeList by tab index. Tapping the open area launches
 * UserInfoActivity. When activity is null, the grade chart and the open click do nothing.
 */
package com.ralrazo.home.fortune.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;

import click.ClickListenerWrapper;
import appbase.AppContextHolder;
import app.fortune.FortuneTabHelper;
import app.navigation.ThemeUtils;
import app.util.ActivityUtils;
import app.util.ListUtilsKt;

import com.ralrazo.app.base.BaseActivity;
import com.ralrazo.app.base.BaseFragment;
import com.ralrazo.home.fortune.activity.UserInfoActivity;
import com.ralrazo.home.fortune.view.FortuneGradeChartTabView;
import com.ralrazo.home.fortune.view.FortuneProgressBar;
import com.ralrazo.home.fortune.view.LineChartView;
import com.ralrazo.http.entity.tab.fortune.FortuneEntity;
import com.ralrazo.http.entity.tab.fortune.FortuneGrade;
import com.ralrazo.http.entity.tab.fortune.FortuneWhole;
import com.ralrazo.http.entity.tab.fortune.SubGrade;
import com.evtelix.huangli.view.CardTitleView;
import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class FortuneSampleFragment extends BaseFragment {
    /**
     * Set only in onCreate, and only when the host is a BaseActivity; showGrade, bindGradeChart
     * and onOpenClick all check it before doing anything.
     */
    public BaseActivity activity;
    /**
     * Replaced with the demo entity on every refresh(); when it is null the whole sample content
     * is hidden.
     */
    public FortuneEntity entity = null;
    public LinearLayout sampleContent;
    public View wholeView;
    public CardTitleView wholeTitleView;
    public FortuneProgressBar wholeProgressBar;
    public ImageView wholeStateIcon;
    public TextView wholeMarkText;
    public TextView wholeDescText;

    public LinearLayout gradeChartLayout;
    public CardTitleView gradeTitleView;
    public FortuneGradeChartTabView gradeTabView;
    public LineChartView gradeLineChart;
    public TextView gradeDescText;


    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fortune_sample, container, false);
    }

    @Override
    public void initViews(View contentView) {
        contentView.findViewById(R.id.rl_sample_open).setOnClickListener(new ClickListenerWrapper(this::onOpenClick));
        TextView confirmView = contentView.findViewById(R.id.tv_confirm);
        // The arrow is passed through ThemeUtils.passThrough and placed as the right compound
        // drawable; the intrinsic-bounds variant sizes it, so no setBounds call is needed.
        Drawable rightDrawable = ThemeUtils.passThrough(ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.ic_right_arrow_main));
        confirmView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

        // These toggles put the shared fortune layout into sample mode: the example label is
        // shown, and the edit, subscribe and divider views are hidden.
        contentView.findViewById(R.id.tv_edit_info).setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_example).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tv_subscribe_fortune).setVisibility(View.GONE);
        contentView.findViewById(R.id.view_divider).setVisibility(View.GONE);
        sampleContent = contentView.findViewById(R.id.ll_sample_content);
        wholeView = contentView.findViewById(R.id.ll_fortune_whole);
        // Both cards contain views with the ids card_title_view and tv_fortune_desc, so each
        // lookup is scoped to its own card container to get the right instance.
        wholeTitleView = wholeView.findViewById(R.id.card_title_view);
        wholeProgressBar = wholeView.findViewById(R.id.pb_fortune);
        wholeStateIcon = wholeView.findViewById(R.id.iv_state);
        wholeMarkText = wholeView.findViewById(R.id.tv_mark);
        wholeDescText = wholeView.findViewById(R.id.tv_fortune_desc);
        gradeChartLayout = contentView.findViewById(R.id.ll_fortune_grade_chart);
        gradeTitleView = gradeChartLayout.findViewById(R.id.card_title_view);
        gradeTabView = gradeChartLayout.findViewById(R.id.fortune_grade_chart_tab_view);
        gradeLineChart = gradeChartLayout.findViewById(R.id.lcv_fortune);
        gradeDescText = gradeChartLayout.findViewById(R.id.tv_fortune_desc);

        // Must run after every view field above is assigned, because bindWhole and bindGradeChart
        // use those fields directly.
        refresh();

        Analytics.logEventWithValue("tabfortune_show", "not_open");
    }

    private void onOpenClick(View v) {
        // When the host is not a BaseActivity the click is ignored, and the analytics event is not
        // logged either.
        if (activity != null) {
            UserInfoActivity.launchOpenFortune(activity);
            Analytics.logEvent("tabfortune_open_click");
        }
    }


    // 返回x轴中标记为今日的点的下标，找不到时返回0
    public final int findTodayIndex(List<String> xAxisList) {
        // Example: labels ["a", "今日", "c"] give 1, so the chart preselects the second point; a
        // null or empty list skips the loop.
        if (xAxisList != null && xAxisList.size() > 0) {
            for (int i = 0; i < xAxisList.size(); i++) {
                String point = xAxisList.get(i);
                if ("今日".equals(point)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilt by each successful bindGradeChart in the fixed order money, health, work, love,
     * skipping absent categories. Its index therefore matches the tab index in gradeTabView.
     */
    public List<SubGrade> gradeList;

    /**
     * bindGradeChart has to run first, because it rebuilds gradeList and the tabs; then the first
     * category is shown. If bindGradeChart returns early, gradeList keeps its previous contents.
     */
    public final void loadGrades() {
        bindGradeChart();
        showGrade(ListUtilsKt.getOrNull(gradeList, 0));
    }

    @SuppressLint("SetTextI18n")
    public final void bindWhole() {
        if (entity == null) {
            return;
        }
        FortuneWhole bean = entity.getWhole();
        if (bean != null) {
            wholeView.setVisibility(View.VISIBLE);
            String titleText = bean.getTitle();
            if (!TextUtils.isEmpty(bean.getAnalysisTitle())) {
                titleText += String.format(":「%s」", bean.getAnalysisTitle());
            }
            wholeTitleView.setTitleText(titleText);
            wholeProgressBar.setProgress(bean.getIndex());
            wholeStateIcon.setImageResource(FortuneTabHelper.getFortuneStateIcon(bean.getEvaluation()));
            // Concatenating with an empty string makes the index display as literal text.
            wholeMarkText.setText("" + bean.getIndex());
            wholeDescText.setText(bean.getAnalysis());
        } else {
            wholeView.setVisibility(View.GONE);
        }
    }

    /**
     * Colours are chosen from the grade's own tag, not from the tab position, so the compacted tab
     * order still gets the right palette. An unrecognised tag leaves the chart's previous colours
     * but still replaces its data.
     */
    public final void showGrade(SubGrade grade) {
        if (grade != null && activity != null) {
            int textColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.text_gray2);
            int startColor;
            int lineColor;
            // tag: 0 财运, 1 健康, 2 事业, 3 爱情
            switch (grade.getTag()) {
                case 0:
                    startColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_wealth);
                    lineColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_wealth_light);
                    gradeLineChart.setAxisTextColors(textColor, startColor);
                    gradeLineChart.setPointColor(startColor);
                    gradeLineChart.setLineColor(lineColor);
                    break;
                case 1:
                    startColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_health);
                    lineColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_health_light);
                    gradeLineChart.setAxisTextColors(textColor, startColor);
                    gradeLineChart.setPointColor(startColor);
                    gradeLineChart.setLineColor(lineColor);
                    break;
                case 2:
                    startColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_cause);
                    lineColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_cause_light);
                    gradeLineChart.setAxisTextColors(textColor, startColor);
                    gradeLineChart.setPointColor(startColor);
                    gradeLineChart.setLineColor(lineColor);
                    break;
                case 3:
                    startColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_love);
                    lineColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.fortune_love_light);
                    gradeLineChart.setAxisTextColors(textColor, startColor);
                    gradeLineChart.setPointColor(startColor);
                    gradeLineChart.setLineColor(lineColor);
                    break;
                default:
                    break;
            }

            // Data is set before the selected position, so the "today" index refers to the new
            // x-axis list.
            gradeLineChart.setData(grade.getIndexList(), grade.getxAxisList());
            gradeLineChart.setSelectedPosition(findTodayIndex(grade.getxAxisList()));
            gradeDescText.setText(grade.getAnalysis());
        }
    }

    public final void bindGradeChart() {
        // On early return, the tabs, listener and gradeList from an earlier bind stay in place.
        if (entity == null || !ActivityUtils.isActivityValid(activity)) {
            return;
        }
        FortuneGrade bean = entity.getIndex();
        if (bean == null) {
            gradeChartLayout.setVisibility(View.GONE);
        } else {
            gradeTitleView.setTitleText(bean.getTitle());
            gradeChartLayout.setVisibility(View.VISIBLE);

            // Absent categories are skipped, so the tabs are compact. Example: with money and work
            // null, gradeList is [health, love], tab 0 is health and tab 1 is love. names and
            // tabBg grow in step with gradeList.
            gradeList = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Integer> tabBg = new ArrayList<>();
            if (bean.getMoney() != null) {
                gradeList.add(bean.getMoney());
                names.add(activity.getString(R.string.fortune_wealth));
                tabBg.add(R.drawable.fortune_grade_week_wealth_bg_selector);

            }
            if (bean.getHealth() != null) {
                gradeList.add(bean.getHealth());
                names.add(activity.getString(R.string.fortune_health));
                tabBg.add(R.drawable.fortune_grade_week_health_bg_selector);
            }
            if (bean.getWork() != null) {
                gradeList.add(bean.getWork());
                names.add(activity.getString(R.string.fortune_cause));
                tabBg.add(R.drawable.fortune_grade_week_cause_bg_selector);
            }
            if (bean.getLove() != null) {
                gradeList.add(bean.getLove());
                names.add(activity.getString(R.string.fortune_love));
                tabBg.add(R.drawable.fortune_grade_week_love_bg_selector);
            }
            gradeTabView.setTabs(names, tabBg);
            gradeTabView.setTabListener(new FortuneGradeChartTabView.TabListener() {
                @Override
                public void onTabPrepared(int tab) {
                }

                @Override
                public void onTabChanged(int tab, int prevTab) {
                    // Reporting the tab that is already selected does not redraw the chart.
                    if (tab != prevTab) {
                        showGrade(ListUtilsKt.getOrNull(gradeList, tab));
                    }
                }

                @Override
                public void onTabClicked(int tab) {
                }
            });
        }
    }

    /**
     * Any exception thrown while binding is swallowed, so a failure partway through leaves the
     * views that were already bound as they are.
     */
    public void refresh() {
        entity = FortuneTabHelper.getDemoEntity();
        try {
            if (entity != null) {
                sampleContent.setVisibility(View.VISIBLE);
                bindWhole();
                loadGrades();
            } else {
                sampleContent.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews, so activity is available when refresh() binds the grade chart.
        FragmentActivity parentActivity = getActivity();
        if (parentActivity instanceof BaseActivity) {
            activity = (BaseActivity) parentActivity;
        }
    }
}
