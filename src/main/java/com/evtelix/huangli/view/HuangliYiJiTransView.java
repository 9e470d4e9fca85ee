/*
 * Lays out a day's almanac entries in two columns: entries of type yi go to the yi column and all
 * others to the ji column. Each entry becomes a bold title in the column's colour followed by a
 * grey explanation. setItems clears both columns, rebuilds them, and puts 无 into any column that
 * got no entry. The hasYi and hasJi flags track which columns received an entry during one
 * setItems pass.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import almanac.AlmanacEntry;

import java.util.List;
import app.util2.DensityUtils;

/**
 * 黄历宜忌列表视图
 */
public class HuangliYiJiTransView extends FrameLayout {

    private LinearLayout yiLayout;
    private LinearLayout jiLayout;

    private int largeSpacing;
    private int smallSpacing;

    /**
     * Reset at the start of each setItems call and set by addItem; they decide whether a column
     * needs the 无 placeholder.
     */
    private boolean hasJi = false, hasYi = false;

    public HuangliYiJiTransView(Context context) {
        this(context, null);
    }

    public HuangliYiJiTransView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuangliYiJiTransView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.huangli_trans_yiji_item_layout, this);
        yiLayout = findViewById(R.id.huangli_trans_yi_layout);
        jiLayout = findViewById(R.id.huangli_trans_ji_layout);
        // Spacing is converted to pixels once: 15dp between entries and padding, 4dp between a
        // title and its explanation.
        largeSpacing = DensityUtils.dpToPx(15);
        smallSpacing = DensityUtils.dpToPx(4);
    }

    /**
     * Adds a padded green 无 line to the yi column; skipped if the layout was not found.
     */
    private void addEmptyYi() {
        if (yiLayout == null) {
            return;
        }
        final TextView textView = new TextView(getContext());
        int p = largeSpacing;
        textView.setPadding(0, p, 0, p);
        textView.setText("无");
        textView.setTextColor(getResources().getColor(R.color.huangli_interpret_green));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        yiLayout.addView(textView);
    }

    private void addEmptyJi() {
        if (jiLayout == null) {
            return;
        }
        final TextView textView = new TextView(getContext());
        int p = largeSpacing;
        textView.setPadding(0, p, 0, p);
        textView.setText("无");
        textView.setTextColor(getResources().getColor(R.color.huangli_tab_main));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        jiLayout.addView(textView);
    }


    /**
     * Entries that are null or have an empty word are skipped and do not count toward hasYi or
     * hasJi. A type other than yi, including null, sends the entry to the ji column.
     */
    private void addItem(AlmanacEntry item) {
        if (item == null || TextUtils.isEmpty(item.getWord())) {
            return;
        }
        LinearLayout layout;
        int titleColor;
        if ("yi".equals(item.getType())) {
            layout = yiLayout;
            titleColor = getResources().getColor(R.color.huangli_interpret_green);
            hasYi = true;
        } else {
            layout = jiLayout;
            titleColor = getResources().getColor(R.color.huangli_tab_main);
            hasJi = true;
        }
        if (layout == null) {
            return;
        }
        TextView titleView = new TextView(getContext());
        titleView.setText(item.getWord());
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = largeSpacing;
        layout.addView(titleView, titleParams);

        final TextView tv = new TextView(getContext());
        // An empty explanation is shown as 无 so the title always has a line under it.
        tv.setText(TextUtils.isEmpty(item.getExplain()) ? "无" : item.getExplain());
        tv.setTextColor(getResources().getColor(R.color.text_gray1));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLineSpacing(0, 1.2f);
        FrameLayout.LayoutParams explainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        explainParams.topMargin = smallSpacing;
        layout.addView(tv, explainParams);
    }

    private void clearItems() {
        if (yiLayout != null) {
            yiLayout.removeAllViews();
        }
        if (jiLayout != null) {
            jiLayout.removeAllViews();
        }
    }

    /**
     * A null or empty list puts placeholders in both columns; otherwise the placeholder goes only
     * into a column that received no valid entry.
     */
    public void setItems(List<AlmanacEntry> items) {
        clearItems();
        hasYi = false;
        hasJi = false;
        if (items == null || items.size() <= 0) {
            addEmptyYi();
            addEmptyJi();
            return;
        }
        for (AlmanacEntry item : items) {
            addItem(item);
        }
        if (!hasYi) {
            addEmptyYi();
        }
        if (!hasJi) {
            addEmptyJi();
        }
    }

}
