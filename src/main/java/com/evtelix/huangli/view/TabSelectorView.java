/*
 * A horizontal row of equal-width text tabs, drawn as a segmented control. The constructor reads a
 * text size and a style flag; setTabArray stores a list and rebuilds one TextView per entry
 * through refreshTabs and addTab. A click goes to selectTab, which restyles every tab and notifies
 * the listener, while setCurrentPosition restyles without notifying. Call setTabArray before
 * setCurrentPosition, since a position is accepted only if it indexes the current list.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;
import app.util2.DensityUtils;

public class TabSelectorView extends LinearLayout {

    /**
     * Index of the highlighted tab; refreshTabs keeps it, so a new list highlights the same index,
     * or nothing if the new list is shorter.
     */
    private int currentPosition = 0;
    private float textSize;
    /**
     * 0 picks the "_5" backgrounds for the end tabs, any other value the plain ones; middle tabs
     * ignore it.
     */
    private int style;

    private List<String> tabs;
    private List<TextView> tabViews;

    private OnTabSelectedListener onTabSelectedListener;

    public TabSelectorView(Context context) {
        this(context, null);
    }

    public TabSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * An empty list leaves the old views in place; otherwise views and tabViews are both cleared
     * so they stay index-aligned with tabs.
     */
    private void refreshTabs() {
        if (tabs == null || tabs.size() <= 0) {
            return;
        }
        removeAllViews();
        tabViews.clear();
        int tabsSize = tabs.size();
        for (int i = 0; i < tabsSize; i++) {
            String tabName = tabs.get(i);
            addTab(tabName, i);
        }
        invalidate();
    }

    /**
     * The listener fires on every click, including a click on the tab that is already current.
     */
    private void selectTab(int position){
        this.currentPosition = position;
        int size = tabViews.size();
        for (int i = 0; i < size; i++) {
            TextView target = tabViews.get(i);
            int index = i;
            // First match wins: with 3 tabs the indexes map to 0, 1, 2; a single tab maps to 0 and
            // gets left-end backgrounds.
            int itemType = index==0?0:(index==(size-1)?2:1);

            boolean isCurrent = (index==position);
            applyItemStyle(target, itemType, isCurrent);
        }

        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(position);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, com.evtelix.huangli.R.styleable.TabTimeSelector);
        // Size is stored in pixels (default 16dp converted) and later applied with
        // COMPLEX_UNIT_PX, so it is not scaled again.
        textSize = ta.getDimensionPixelSize(1, DensityUtils.dp2px(16f));
        style = ta.getInt(0, 0);
        ta.recycle();

        tabs = new ArrayList<>();
        tabViews = new ArrayList<>();

        int orientation = LinearLayout.HORIZONTAL;
        setOrientation(orientation);
    }

    // itemType: 0 = leftmost tab, 2 = rightmost tab, anything else = middle tab
    private void applyItemStyle(TextView target, int itemType, boolean isCurrent) {
        if (target==null){
            return;
        }
        int bgResId = 0;

        switch (itemType) {
            case 0: {
                if (style == 0) {
                    bgResId = isCurrent ? R.drawable.tabselector_bg_item_left_selected_5 : R.drawable.tabselector_bg_item_left_normal_5;
                } else {
                    bgResId = isCurrent ? R.drawable.tabselector_bg_item_left_selected : R.drawable.tabselector_bg_item_left_normal;
                }
            }
            break;
            case 2: {
                if (style == 0) {
                    bgResId = isCurrent ? R.drawable.tabselector_bg_item_right_selected_5 : R.drawable.tabselector_bg_item_right_normal_5;
                } else {
                    bgResId = isCurrent ? R.drawable.tabselector_bg_item_right_selected : R.drawable.tabselector_bg_item_right_normal;
                }
            } break;
            default: {
                bgResId = isCurrent ? R.drawable.tabselector_bg_item_middle_selected : R.drawable.tabselector_bg_item_middle_normal;
            } break;
        }
        target.setBackgroundResource(bgResId);

        // The current tab gets white text; the others take the color resource.
        int textColor = isCurrent ? Color.WHITE : getResources().getColor(R.color.tab_selector_item_selected_text_color);
        target.setTextColor(textColor);
    }

    private void addTab(String tabName, int tabIndex) {
        TextView tabView = new TextView(getContext());
        // Width 0 with weight 1 splits the row evenly among all tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);

        tabView.setGravity(Gravity.CENTER);
        int size = tabs.size();
        int itemType = tabIndex==0?0:(tabIndex==(size-1)?2:1);

        boolean isCurrent = (currentPosition == tabIndex);
        applyItemStyle(tabView, itemType, isCurrent);

        // A null name becomes empty text.
        tabName = TextUtils.isEmpty(tabName) ? "" : tabName;
        tabView.setText(tabName);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Each listener captures its own tabIndex, so a click selects the tab that was clicked.
        tabView.setOnClickListener(v -> selectTab(tabIndex));

        addView(tabView, params);
        tabViews.add(tabView);
    }

    private void refreshItemStyles() {
        int size = tabViews.size();
        for (int i = 0; i < size; i++) {
            TextView target = tabViews.get(i);
            int index = i;
            int itemType = index==0?0:(index==(size-1)?2:1);
            boolean isCurrent = (index==currentPosition);
            applyItemStyle(target, itemType, isCurrent);
        }
    }

    /**
     * Out-of-range positions are ignored, and the listener is not called here.
     */
    public void setCurrentPosition(int position){
        if (position>=0 && position<tabs.size()){
            currentPosition = position;
            refreshItemStyles();
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public void setTabArray(List<String> tabArray) {
        if (tabArray == null || tabArray.size()<=0){
            return;
        }
        // The list object itself is kept, not a copy.
        tabs = tabArray;
        refreshTabs();
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
