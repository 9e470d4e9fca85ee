/*
 * Fortune card that shows a report's overall evaluation icon, score bar, score number and title.
 * It also shows a line naming the strongest and weakest of the love, money, health and work
 * sub-grades. bindFortune fills the views created in initView; collectSubGrades orders the
 * sub-grades and getTagName turns their tags into display names. Touches also toggle the progress
 * bar's pressed state so the bar follows the card.
 */
package com.ralrazo.home.calendar.view.view;

import app.fortune.model.FortuneReport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralrazo.home.fortune.view.FortuneProgressBar;
import com.ralrazo.http.entity.tab.fortune.SubGrade;
import com.evtelix.huangli.view.MaskImageView;
import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.DensityUtils;

import app.fortune.FortuneTabHelper;

import app.navigation.ThemeUtils;

public class TodayFortuneView extends LinearLayout {

    public TextView descView;
    public TextView titleView;
    public TextView markView;
    public FortuneProgressBar progressBar;
    public MaskImageView stateIcon;


    public TodayFortuneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.card_fortune_bg_selector);
        setPadding(DensityUtils.dp2px(15.0F), DensityUtils.dp2px(10.0F), DensityUtils.dp2px(15.0F), DensityUtils.dp2px(12.0F));

        View root = inflate(context, R.layout.view_today_fortune, this);
        stateIcon = root.findViewById(R.id.iv_state);
        stateIcon.setColorMaskEnable(true);
        stateIcon.setColorStateList(MaskImageView.createColorStateList(Color.TRANSPARENT, Color.parseColor("#aaffffff")));
        progressBar = root.findViewById(R.id.pb_whole_fortune);
        markView = root.findViewById(R.id.tv_mark);
        titleView = root.findViewById(R.id.tv_fortune_title);
        descView = root.findViewById(R.id.tv_fortune_desc);
        ImageView iconView = root.findViewById(R.id.iv_icon);
        iconView.setImageDrawable(ThemeUtils.fortuneArrowSelector());
    }

    @SuppressLint("SetTextI18n")
    public void bindFortune(String month, FortuneReport report) {
        if (report == null) return;

        // A null or empty month becomes empty; otherwise every 运势 in it is removed before it goes
        // into the sentence.
        if (TextUtils.isEmpty(month)) {
            month = "";
        } else {
            month = month.replace("运势", "");
        }

        stateIcon.setImageResource(FortuneTabHelper.getFortuneStateIcon(report.getFortuneTotalEvaluation()));
        progressBar.setProgress(report.getFortuneTotalIndex());
        // Concatenated with an empty string so the int is set as text; setText(int) would treat
        // the value as a resource id.
        markView.setText("" + report.getFortuneTotalIndex());
        titleView.setText(report.getFortuneTotalAnalysisTitle());

        List<SubGrade> grades = collectSubGrades(report);
        // Cleared before the grade checks so text from an earlier report never survives this bind.
        descView.setText("");
        if (grades != null && grades.size() > 0) {
            // After the sort, the last grade is taken as the best and the first as the worst. The
            // worst is named only when there are at least two grades.
            SubGrade bestFortune = grades.get(grades.size() - 1);
            // Returning here or just below leaves descView empty.
            if (bestFortune == null) return;
            String bestFortuneName = getTagName(bestFortune.getTag());
            if (TextUtils.isEmpty(bestFortuneName)) return;

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("您").append(month).append(bestFortuneName).append("最佳");
            String worstFortuneName = null;
            if (grades.size() > 1) {
                SubGrade worstFortune = grades.get(0);
                if (worstFortune != null) {
                    worstFortuneName = getTagName(worstFortune.getTag());
                }
            }
            if (!TextUtils.isEmpty(worstFortuneName)) {
                builder.append("，").append(worstFortuneName).append("较弱");
            }
            try {
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(getContext(), R.style.card_fortune_text_highlight_color);
                // Offsets follow the built text "您" + month + best + "最佳" + optional "，" + worst +
                // "较弱". Example: a 2-character month and a 2-character best name give the span
                // 3..5. A worst name then starts at 5 + 3 = 8, which skips 最佳 and the comma.
                int start = month.length() + 1;
                int end = start + bestFortuneName.length();
                // CharacterStyle.wrap gives each setSpan a distinct object; setting the same span
                // object twice would move it instead of adding a second highlight.
                builder.setSpan(CharacterStyle.wrap(textAppearanceSpan), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(worstFortuneName)) {
                    start = end + 3;
                    end = start + worstFortuneName.length();
                    builder.setSpan(CharacterStyle.wrap(textAppearanceSpan), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception ignored) {
            }
            descView.setText(builder);
        }

    }

    /**
     * Adds only the non-null sub-grades, in love, money, health, work order, then sorts them by
     * SubGrade's natural order when there are two or more. Returns null only for a null report;
     * otherwise it returns a list that may be empty.
     */
    public final List<SubGrade> collectSubGrades(FortuneReport report) {
        if (report == null) return null;
        List<SubGrade> grades = new ArrayList<>();
        if (report.getFortuneLove() != null) {
            grades.add(report.getFortuneLove());
        }
        if (report.getFortuneMoney() != null) {
            grades.add(report.getFortuneMoney());
        }
        if (report.getFortuneHealth() != null) {
            grades.add(report.getFortuneHealth());
        }
        if (report.getFortuneWork() != null) {
            grades.add(report.getFortuneWork());
        }

        if (grades.size() > 1) {
            Collections.sort(grades);
        }
        return grades;
    }

    /**
     * Tags 0 to 3 map to the wealth, health, cause and love strings. Any other tag gives an empty
     * string, which makes bindFortune stop for the best grade or drop the weaker clause.
     */
    public final String getTagName(int tag) {
        switch (tag) {
            case 0:
                return getResources().getString(R.string.fortune_wealth);
            case 1:
                return getResources().getString(R.string.fortune_health);
            case 2:
                return getResources().getString(R.string.fortune_cause);
            case 3:
                return getResources().getString(R.string.fortune_love);
        }

        return "";
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and UP change the bar's pressed state. The event still goes to super so the
        // card's own click handling runs.
        if (progressBar != null && event != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    progressBar.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                    progressBar.setPressed(false);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
