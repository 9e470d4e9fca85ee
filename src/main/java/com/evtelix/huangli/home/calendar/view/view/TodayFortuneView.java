/*
 * Fills a fortune card from a jn entity: a state icon picked from the total evaluation, a progress
 * bar and number for the total index, the analysis title, and one sentence naming the best and the
 * weakest sub-fortune. bindFortune drives it. collectGrades gathers the non-null sub-grades and
 * sorts them ascending, so bindFortune reads the best grade from the end of the list and the
 * weaker one from the front. getTagLabel turns each grade's tag into a label. Every constructor
 * runs initViews, so the child views exist before bindFortune is called.
 */
package com.evtelix.huangli.home.calendar.view.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.home.fortune.view.FortuneProgressBar;
import com.evtelix.huangli.http.entity.tab.fortune.SubGrade;
import com.evtelix.huangli.view.MaskImageView;
import com.umeng.umzid.pro.jn;
import com.umeng.umzid.pro.yo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util2.DensityUtils;

/**
 * 首页日历-今日运势-日历卡片
 */
public class TodayFortuneView extends LinearLayout {

    /**
     * 运势状态
     */
    private MaskImageView stateIcon;
    /**
     * 运势分数
     */
    private FortuneProgressBar progressBar;
    /**
     * 运势分数文本
     */
    private TextView markView;
    /**
     * 运势评语
     */
    private TextView titleView;
    /**
     * 运势描述
     */
    private TextView descView;

    public TodayFortuneView(Context context) {
        super(context);
        initViews(context);
    }

    public TodayFortuneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TodayFortuneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Tags 0 to 3 map to wealth, health, cause and love labels. Any other tag gives an empty
     * string, which stops the description sentence.
     */
    private String getTagLabel(int tag) {
        Resources resources;
        switch (tag) {
            case 0:
                resources = getResources();
                return resources.getString(R.string.fortune_wealth);
            case 1:
                resources = getResources();
                return resources.getString(R.string.fortune_health);
            case 2:
                resources = getResources();
                return resources.getString(R.string.fortune_cause);
            case 3:
                resources = getResources();
                return resources.getString(R.string.fortune_love);
        }
        return "";
    }

    /**
     * Returns null for a null entity and possibly an empty list otherwise. Sorting uses SubGrade's
     * natural order, and bindFortune depends on that order for best and weakest.
     */
    private List<SubGrade> collectGrades(jn entity) {
        if (entity == null) return null;
        List<SubGrade> results = new ArrayList<>();
        if (entity.getFortuneLove() != null) {
            results.add(entity.getFortuneLove());
        }
        if (entity.getFortuneMoney() != null) {
            results.add(entity.getFortuneMoney());
        }
        if (entity.getFortuneHealth() != null) {
            results.add(entity.getFortuneHealth());
        }
        if (entity.getFortuneWork() != null) {
            results.add(entity.getFortuneWork());
        }
        if (results.size() > 1) {
            Collections.sort(results);
        }
        return results;
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.card_fortune_bg_selector);
        // Padding is converted from dp so the card keeps the same spacing across screen densities.
        setPadding(DensityUtils.dp(15.0F), DensityUtils.dp(10.0F), DensityUtils.dp(15.0F), DensityUtils.dp(12.0F));
        inflate(context, R.layout.view_today_fortune, this);
        stateIcon = (MaskImageView) findViewById(R.id.iv_state);
        // The icon gets a colour mask from a tint list built from transparent and a translucent
        // white.
        stateIcon.setColorMaskEnable(true);
        stateIcon.setColorStateList(MaskImageView.createTintList(Color.TRANSPARENT, Color.parseColor("#aaffffff")));
        progressBar = findViewById(R.id.pb_whole_fortune);
        markView = (TextView) findViewById(R.id.tv_mark);
        titleView = (TextView) findViewById(R.id.tv_fortune_title);
        descView = (TextView) findViewById(R.id.tv_fortune_desc);
    }

    public void bindFortune(String fortuneTypeName, jn entity) {
        // A null entity leaves whatever the card showed before.
        if (entity == null) return;
        // A type name such as "X运势" becomes "X". A null or empty name becomes "" so the sentence
        // still reads "您…最佳".
        String typeName = TextUtils.isEmpty(fortuneTypeName) ? "" : fortuneTypeName.replace("运势", "");
        stateIcon.setImageResource(yo.a(entity.getFortuneTotalEvaluation()));
        progressBar.setProgress(entity.getFortuneTotalIndex());
        markView.setText(entity.getFortuneTotalIndex() + "");
        // 评语
        titleView.setText(entity.getFortuneTotalAnalysisTitle());

        // 描述最佳、较弱
        List<SubGrade> grades = collectGrades(entity);
        // Each early return leaves descView empty.
        descView.setText("");
        if (grades == null || grades.size() <= 0) return;
        // The last element after the ascending sort is taken as the best grade. With a single
        // grade, only the best part is written.
        SubGrade bestGrade = grades.get(grades.size() - 1);
        if (bestGrade == null) return;
        String bestLabel = getTagLabel(bestGrade.getTag());
        if (TextUtils.isEmpty(bestLabel)) return;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("您").append(typeName).append(bestLabel).append("最佳");
        String lowerLabel = null;
        if (grades.size() > 1) {
            SubGrade lowerGrade = grades.get(0);
            // The lowest grade is used only when at least two exist, so the best and the weaker
            // grade are never the same entry.
            lowerLabel = lowerGrade == null ? null : getTagLabel(lowerGrade.getTag());
        }
        if (!TextUtils.isEmpty(lowerLabel)) {
            builder.append("，").append(lowerLabel).append("较弱");
        }
        // If building the span fails, the sentence is still shown, unstyled.
        try {
            TextAppearanceSpan span = new TextAppearanceSpan(getContext(), R.style.card_fortune_text_highlight_color);
            // Offsets skip the one-character "您" and the type name. Example: a type name of 2
            // characters and a label of 2 give the span [3,5). The weaker label then starts at 8,
            // because "最佳，" is 3 characters.
            int bestStart = typeName.length() + 1;
            int bestEnd = bestStart + bestLabel.length();
            // CharacterStyle.wrap gives a fresh wrapper each time, which lets the one appearance
            // span be applied to two ranges.
            builder.setSpan(CharacterStyle.wrap(span), bestStart, bestEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(lowerLabel)) {
                // 跳过"最佳，"三个字符
                bestStart = bestEnd + 3;
                bestEnd = bestStart + lowerLabel.length();
                builder.setSpan(CharacterStyle.wrap(span), bestStart, bestEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
        }
        descView.setText(builder);
    }
}
