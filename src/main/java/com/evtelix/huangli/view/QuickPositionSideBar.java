/*
 * Builds a vertical column of tab views from an array of section names and keeps one of them
 * marked as selected by swapping background drawables. setSections stores the names and calls
 * refreshTabs, which inflates one tab per name, wires its click handler and then repaints all
 * backgrounds. A click and setCurrentPosition both change currentPosition and then repaint. A
 * click also tells the listener whether it picked a new section or the current one again.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;


import com.evtelix.calendar.R;
import click.ClickCallback;
import click.ClickListenerWrapper;
import app.util2.DensityUtils;

/**
 * 带塔布的侧边栏
 */
public class QuickPositionSideBar extends LinearLayout {

    /**
     * Starts empty, so no tabs exist until setSections receives a non-empty array.
     */
    private String[]  sections             = new String[0];
    /**
     * Not reset when the sections change; if it is not below the child count, updateTabBackgrounds
     * marks no tab as selected.
     */
    private int       currentPosition      = 0;
    private int       tabTextSize;
    private int       normalBackground;
    private int       selectedBackground;

    private LinearLayout.LayoutParams itemLayoutParams;
    private OnSectionChangeListener listener;

    public QuickPositionSideBar(Context context) {
        this(context, null);
    }

    public QuickPositionSideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickPositionSideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, com.evtelix.huangli.R.styleable.QuickPositionSideBar);
        // The defaults are assigned before reading so that each typed-array getter below falls
        // back to them when the attribute is absent.
        tabTextSize = DensityUtils.spToPx(14.0F);
        normalBackground = R.drawable.festival_side_bar_normal;
        selectedBackground = R.drawable.festival_side_bar_selected;
        // 2: 文字大小，0: 普通背景，1: 选中背景
        tabTextSize         = array.getDimensionPixelSize(2, tabTextSize);
        normalBackground    = array.getResourceId(0, normalBackground);
        selectedBackground  = array.getResourceId(1, selectedBackground);
        array.recycle();
        // Must run in the constructor because addTab reads itemLayoutParams.
        initLayoutParams();
    }

    /**
     * Sets the title text and size, attaches the click handler and inserts the view at index
     * position; a null view is skipped, so that index gets no child.
     */
    private void addTab(final int position, CharSequence text, View tabView) {
        if(tabView == null) {
            return;
        }
        TextView title = tabView.findViewById(R.id.common_tab_title_view);
        if(title != null && text != null) {
            title.setText(text);
            // Pixel units, because tabTextSize is already a pixel size from getDimensionPixelSize
            // or spToPx.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }
        tabView.setFocusable(true);
        tabView.setOnClickListener(new ClickListenerWrapper(new ClickCallback() {
            @Override
            public void onClick(View v) {
                // The old position is compared before it is overwritten, which is what lets the
                // listener tell a new selection from a repeated tap.
                if(currentPosition != position) {
                    if(listener != null)listener.onSectionSelected(position);
                } else {
                    if(listener != null) listener.onSectionReselected(position);
                }
                currentPosition = position;
                updateTabBackgrounds();
            }
        }));

        // A view inflated with a parent already carries layout params from its XML, so the default
        // params with 5 dp vertical margins apply only to views that have none.
        if(tabView.getLayoutParams() == null) {
            final LayoutParams lp = itemLayoutParams;
            addView(tabView, position, lp);
        } else {
            addView(tabView, position);
        }
    }

    private void initLayoutParams() {
        setOrientation(VERTICAL);
        /* ------------- 初始化默认的tab布局参数  ----------------- */
        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = DensityUtils.dpToPx(5.0F);
        itemLayoutParams.bottomMargin = DensityUtils.dpToPx(5.0F);
    }

    /**
     * Every child is first reset to the normal drawable and only the one at currentPosition is
     * switched; with three tabs and position 1, tabs 0 and 2 stay normal.
     */
    private void updateTabBackgrounds() {
        for(int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setBackgroundResource(normalBackground);
            if(i == currentPosition) {
                child.setBackgroundResource(selectedBackground);
            }
        }
    }

    public void refreshTabs() {
        // Old tabs are dropped and rebuilt from sections, so calling this twice does not duplicate
        // them.
        removeAllViews();
        for(int i = 0; i < sections.length; i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.view_quick_pos_side_tab, this, false);
            addTab(i, sections[i], tabView);
        }
        updateTabBackgrounds();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int section) {
        // Out-of-range values are ignored, and the listener is not called either way.
        if(section >= 0 && section < sections.length) {
            currentPosition = section;
            updateTabBackgrounds();
        }
    }

    public void setListener(OnSectionChangeListener listener) {
        this.listener = listener;
    }

    public void setSections(String[] names) {
        // A null or empty array is ignored, so the previous tabs stay on screen.
        if(names != null && names.length > 0) {
            sections = names;
            refreshTabs();
        }
    }

    public interface OnSectionChangeListener {
        void onSectionSelected(int section);
        void onSectionReselected(int section);
    }
}
