/*
 * A fortune card: a donut progress ring shows the total index and its evaluation, then a title and
 * a sentence naming the best and weakest categories with styled spans. The views are inflated and
 * looked up in initView, which each constructor runs, so setFortune can be called right after
 * construction. setFortune gets non-null category sub-indexes from collectSubIndexes, sorted by
 * SubIndex's own ordering. It treats the last entry as best and the first as weakest.
 * getCategoryName turns each entry's tag into display text.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.http.entity.tab.fortune.SubIndex;
import com.evtelix.huangli.model.FortuneInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util2.DensityUtils;

public class OneFortuneView extends LinearLayout {

    private DonutProgress progressView;
    private TextView titleView;
    private TextView descView;

    public OneFortuneView(Context context) {
        super(context);
        initView(context);
    }

    public OneFortuneView(Context context, @Nullable  AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OneFortuneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private String getCategoryName(int ordinal){
        // Only tags 0 to 3 have names; any other tag yields an empty string, which makes
        // setFortune stop or leave out the weak clause.
        switch (ordinal){
            case 0:
                return getResources().getString(R.string.fortune_money);
            case 1:
                return getResources().getString(R.string.fortune_health);
            case 2:
                return getResources().getString(R.string.fortune_work);
            case 3:
                return getResources().getString(R.string.fortune_love);
            default:
                return "";
        }
    }

    private List<SubIndex> collectSubIndexes(FortuneInfo fortuneInfo) {
        // Returns null only for a null input; with no sub-indexes, it returns an empty list.
        if (fortuneInfo == null) return null;
        List<SubIndex> indexes = new ArrayList<>();
        if (fortuneInfo.getFortuneLove() != null) {
            indexes.add(fortuneInfo.getFortuneLove());
        }
        if (fortuneInfo.getFortuneMoney() != null) {
            indexes.add(fortuneInfo.getFortuneMoney());
        }
        if (fortuneInfo.getFortuneHealth() != null) {
            indexes.add(fortuneInfo.getFortuneHealth());
        }
        if (fortuneInfo.getFortuneWork() != null) {
            indexes.add(fortuneInfo.getFortuneWork());
        }
        if (indexes.size() > 1) {
            Collections.sort(indexes);
        }
        return indexes;
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.calendar_fortune_card_bg);
        // Padding is 12dp on the left, top and right and 10dp at the bottom.
        setPadding(DensityUtils.dp2px(12.0F),
                DensityUtils.dp2px(12.0F),
                DensityUtils.dp2px(12.0F),
                DensityUtils.dp2px(10.0F));

        inflate(context, R.layout.card_one_fortune_view, this);

        progressView = (DonutProgress) findViewById(R.id.fortune_progress);
        titleView = (TextView) findViewById(R.id.tv_fortune_title);
        descView = (TextView) findViewById(R.id.tv_fortune_desc);
    }

    public void setFortune(String fortune, FortuneInfo fortuneInfo) {
        if (fortuneInfo == null) return;
        // Removes "运势" so the word fits in the sentence built below; null or empty becomes "".
        fortune = TextUtils.isEmpty(fortune) ? "" : fortune.replace("运势", "");

        // The ring and title are filled before the sub-index checks, so they still update when no
        // category sentence can be built.
        progressView.setProgress(fortuneInfo.getFortuneTotalIndex());
        progressView.setInnerBottomText(fortuneInfo.getFortuneTotalEvaluation());
        titleView.setText(fortuneInfo.getFortuneTotalAnalysisTitle());

        List<SubIndex> indexes = collectSubIndexes(fortuneInfo);
        // Early returns from here on leave descView holding whatever text it had before.
        if (indexes == null || indexes.size() <= 0) {
            return;
        }

        SubIndex n = indexes.get(indexes.size() - 1);
        if (n == null) return;
        String bestName = getCategoryName(n.getTag());
        if (TextUtils.isEmpty(bestName)) return;

        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("您").append(fortune).append(bestName).append("最佳");

        String weakName = null;
        // A weak category is named only when there are at least two entries, so a lone entry is
        // never both best and weakest.
        if (indexes.size() > 1){
            n = indexes.get(0);
            if (n != null) weakName = getCategoryName(n.getTag());
        }
        if (!TextUtils.isEmpty(weakName)) {
            ssb.append("，").append(weakName).append("较弱");
        }

        try {
            final TextAppearanceSpan span = new TextAppearanceSpan(getContext(),
                    R.style.week_fortune_main_analysis_style);
            // The +1 skips the one-char "您". For example, a fortune of length 2 and a best name of
            // length 2 give begin 3 and end 5.
            final int begin = fortune.length() + 1;
            int end = begin + bestName.length();
            // CharacterStyle.wrap makes a distinct span object for each range; setting the same
            // span object twice would move it rather than add a second styled range.
            ssb.setSpan(CharacterStyle.wrap(span),
                    begin, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(weakName)) {
                // skip "最佳" and "，" before the weakest category name
                end += 3;
                ssb.setSpan(CharacterStyle.wrap(span),
                        end, end + weakName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ignored) {
        }

        descView.setText(ssb);
    }
}
