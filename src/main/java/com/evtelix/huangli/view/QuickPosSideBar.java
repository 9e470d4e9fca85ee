/*
 * A vertical strip of tappable section labels with one highlighted entry. Styling comes from
 * attributes read in the constructor. setSections inflates one item per label, and each item's
 * click handler reports select or reselect to a listener. Every change of currentPosition is
 * followed by refreshBackgrounds, which repaints the highlight from that single index.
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

import click.ClickListenerWrapper;
import app.util2.DensityUtils;

public class QuickPosSideBar extends LinearLayout {

    private String[] sections = {};

    /**
     * Highlighted index. It starts at 0 and is not reset when sections are reloaded.
     */
    private int currentPosition = 0;

    private int textSize;

    private int normalBackground;

    private int selectedBackground;

    private LayoutParams itemLayoutParams;

    private SectionListener listener;

    public interface SectionListener {

        void onSectionSelected(int sectionPosition);

        void onSectionReselected(int sectionPosition);
    }

    public QuickPosSideBar(Context context) {
        this(context, null);
    }

    public QuickPosSideBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickPosSideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read by raw index: 0 is the normal background, 1 the selected
        // background and 2 the text size.
        TypedArray a = context.obtainStyledAttributes(attrs, com.evtelix.huangli.R.styleable.QuickPosSideBar);

        int defaultTextSize = DensityUtils.spToPx(14.0f);

        textSize = defaultTextSize;

        normalBackground = R.drawable.side_bar_bg_normal;

        selectedBackground = R.drawable.side_bar_bg_selected;

        // Falls back to 14sp converted to pixels when the attribute is missing.
        textSize = a.getDimensionPixelSize(2, defaultTextSize);

        normalBackground = a.getResourceId(0, normalBackground);

        selectedBackground = a.getResourceId(1, selectedBackground);

        a.recycle();

        initLayout();
    }

    /**
     * Also used as the child index, so items must be added in ascending position order, as
     * reloadSections does.
     */
    private void addSectionView(final int position, CharSequence text, View item) {
        if (item == null) {
            return;
        }
        TextView textView = item.findViewById(R.id.tv_title);
        if (textView != null && text != null) {
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        item.setFocusable(true);
        // The listener runs before currentPosition changes, so getCurrentPosition inside the
        // callback still returns the old index. For example, with the current index at 0, tapping
        // item 1 calls onSectionSelected(1); tapping item 1 again calls onSectionReselected(1).
        item.setOnClickListener(new ClickListenerWrapper(v -> {
            if (currentPosition != position) {
                if (listener != null) {
                    listener.onSectionSelected(position);
                }
            } else {
                if (listener != null) {
                    listener.onSectionReselected(position);
                }
            }
            currentPosition = position;
            refreshBackgrounds();
        }));
        // The inflated item normally carries layout params from its XML. The 5dp-margin defaults
        // are used only when it has none.
        if (item.getLayoutParams() == null) {
            addView(item, position, itemLayoutParams);
        } else {
            addView(item, position);
        }
    }

    private void initLayout(){
        this.setOrientation(VERTICAL);
        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = DensityUtils.dp2px(5.0f);
        itemLayoutParams.bottomMargin = DensityUtils.dp2px(5.0f);
    }

    private void refreshBackgrounds() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is reset first, then the current one gets the selected background. If
            // currentPosition is at or past the child count, nothing is highlighted.
            child.setBackgroundResource(normalBackground);
            if (i == currentPosition) {
                child.setBackgroundResource(selectedBackground);
            }
        }
    }

    /**
     * Rebuilds every item from the sections array and repaints the highlight with the retained
     * currentPosition.
     */
    public void reloadSections(){
        removeAllViews();
        for (int i = 0; i < sections.length; i++) {
            View item = LayoutInflater.from(getContext()).
                    inflate(R.layout.view_quick_pos_side_tab, this, false);
            addSectionView(i, sections[i], item);
        }
        refreshBackgrounds();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Out-of-range indices are ignored. The listener is not notified of this change.
     */
    public void setCurrentPosition(int current) {
        if (current < 0 || current >= sections.length) {
            return;
        }
        currentPosition = current;
        refreshBackgrounds();
    }

    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    public void setSections(String[] sections) {
        // A null or empty array is ignored, so this call cannot clear the bar.
        if (sections == null || sections.length <= 0) {
            return;
        }
        this.sections = sections;
        reloadSections();
    }
}
