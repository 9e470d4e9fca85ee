/*
 * Lays out history tags left to right and wraps them into rows. addTag builds a styled TextView
 * from a DreamItem and records its index as the click position. onMeasure decides the rows, sets
 * tags past maxLine rows to GONE and sums the row heights. onLayout then places only the visible
 * tags with the same wrap width and spacing.
 */
package com.ralrazo.dream.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dream.DreamItem;

/**
 * The dream search history: one tag a DreamItem, laid out in rows that wrap, at most maxLine
 * rows shown. A tap hands the tag's item and position to the OnTagClickListener.
 */
public class DreamSearchHistoryView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(DreamItem item, int position);
    }

    /**
     * Public, so assigning it directly skips the requestLayout that setMaxLine triggers.
     */
    public int maxLine = Integer.MAX_VALUE;
    public OnTagClickListener onTagClickListener;
    private final int spacing;

    public DreamSearchHistoryView(Context context) {
        this(context, null);
    }

    public DreamSearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same 8 dp gap separates tags within a row and rows from each other.
        spacing = dp(8);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public int getTagsCount() {
        return getChildCount();
    }

    public void clearTags() {
        removeAllViews();
    }

    public void addTag(DreamItem item) {
        TextView tag = new TextView(getContext());
        tag.setText(item.title);
        tag.setTextColor(item.titleColor);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setPadding(dp(12), 0, dp(12), 0);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(item.pressedBgColor));
        background.addState(new int[0], new ColorDrawable(item.normalBgColor));
        tag.setBackground(background);
        // The position is the child index when the tag is added. After clearTags the next tag
        // starts again at 0.
        final int position = getChildCount();
        // The index is also written into the caller's DreamItem.
        item.position = position;
        tag.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(item, position);
            }
        });
        // The tag height is 70% of itemHeight in dp: an itemHeight of 40 gives 28 dp, truncated to
        // whole pixels.
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(item.itemHeight * 0.7f)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available to tags, inside the horizontal padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lines = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // lines == 0 makes the first tag open row one even if it is wider than the available
            // width.
            if (lines == 0 || x + child.getMeasuredWidth() > width) {
                // Once maxLine rows are open, a tag that would start a new row is hidden, but x is
                // not reset. A later, narrower tag can still fit on the last row. With maxLine 1,
                // width 100 and tags of 60, 60 and 20, the second is hidden and the third is shown
                // at x 68. With maxLine 0, every tag is hidden and the height is just the padding.
                if (lines == maxLine) {
                    child.setVisibility(GONE);
                    continue;
                }
                // Adds the finished row's height plus one gap before each row after the first.
                height += lines == 0 ? 0 : lineHeight + spacing;
                lines++;
                x = 0;
                lineHeight = 0;
            }
            child.setVisibility(VISIBLE);
            // The trailing gap counts toward x, so the next tag fits only if x plus the gap plus
            // its own width stays within the available width.
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The last row's height is added here, because the loop adds a row only when the next one
        // opens.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // Width always takes the spec's size, while height is fitted to the spec by resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is measured from this view's left edge, matching x, which starts at
        // paddingLeft.
        int width = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // onLayout does not read maxLine. It relies on the GONE flags set during onMeasure.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // x > paddingLeft keeps an oversize first tag on the current row, mirroring the lines
            // == 0 rule in onMeasure.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }

    private int dp(float value) {
        // Truncates toward zero: 8 dp at density 2.75 gives 22 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
