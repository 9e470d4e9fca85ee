/*
 * A list that draws one header view over its rows for the section at the first visible position.
 * onMeasure sizes the header and sets the touch area. onLayout places it and asks the adapter,
 * which must implement HeaderAdapter, whether it is gone, fully shown or being pushed up.
 * dispatchDraw paints the header after the children so it lies on top. dispatchTouchEvent sends
 * touches inside the header area to the header instead of the list.
 */
package com.ralrazo.festival.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import app.util2.DensityUtils;
import ui.widget.PositionScrollListView;

/**
 *     头部固定的ListView，只支持getFirstVisiblePosition()头部一个固定
 */
public class PinnedHeaderListView extends PositionScrollListView
{
    /**
     * 要固定的头部
     */
    public View headerView;

    public int headerWidth;

    public int headerHeight;

    public boolean headerVisible;

    public HeaderAdapter headerAdapter;

    /**
     * Header bounds in pixels, compared with raw screen coordinates in dispatchTouchEvent.
     */
    public float touchLimitX;

    public float touchLimitY;

    public PinnedHeaderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 设置要固定的头部
     */
    public void setPinnedHeaderView(View view)
    {
        headerView = view;

        if (headerView != null)
        {
            setFadingEdgeLength(0);
        }

        // 强制重新布局
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Cast without a check: an adapter that does not implement HeaderAdapter throws
        // ClassCastException here.
        headerAdapter = (HeaderAdapter) adapter;
    }

    @Override public void setSelectionFromTop(int position, int y)
    {
        super.setSelectionFromTop(position, y);
    }

    /**
     * 更新状态
     *
     * @param position position of first visible item
     */
    public void updatePinnedHeader(int position)
    {
        if (headerView == null || headerAdapter == null)
        {
            return;
        }

        int state = headerAdapter.getHeaderState(position);
        switch (state)
        {

            case PINNED_HEADER_GONE:
                headerVisible = false;
                break;

            case PINNED_HEADER_VISIBLE:
                headerAdapter.configureHeader(headerView, position, 255);
                // Relayout happens only when the header is not already at the top, which avoids a
                // layout pass on every update.
                if (headerView.getTop() != 0)
                {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }

                headerVisible = true;
                break;

            case PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int bottom = 0;
                if (firstView != null)
                {
                    bottom = firstView.getBottom();
                }

                // The local value is the header's current laid-out height; the field
                // this.headerHeight is its measured height, used below for the bottom edge.
                int headerHeight = headerView.getHeight();
                int y;
                int alpha;
                // The header moves up by however much the first row's bottom falls short of its
                // height, and fades in proportion. With height 60 and bottom 45, y is -15 and
                // alpha is 255*45/60 = 191.
                if (bottom < headerHeight)
                {
                    y = (bottom - headerHeight);
                    int temp = headerHeight + y;
                    alpha = 255 * temp / headerHeight;
                }
                else
                {
                    alpha = 255;
                    y = 0;
                }

                headerAdapter.configureHeader(headerView, position, alpha);
                if (headerView.getTop() != y)
                {
                    headerView.layout(0, y, headerWidth, this.headerHeight + y);
                }

                headerVisible = true;
                break;
        }

    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (headerVisible)
        {
            // Drawn after the rows so the header overlays them. It is drawn only while
            // updatePinnedHeader has marked it visible.
            drawChild(canvas, headerView, getDrawingTime());
        }

    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Touches go to the list normally unless the header is visible and the raw point lies
        // within the header's measured width and height.
        if (!headerVisible || headerView == null ||
                ev.getRawX() > touchLimitX || ev.getRawY() > touchLimitY)
        {
            return super.dispatchTouchEvent(ev);
        }

        headerView.dispatchTouchEvent(ev);
        // Returns true so the list does not also handle a touch the header received.
        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null)
        {
            // Resets the header to the top after each layout, then recomputes its state from the
            // first visible row.
            headerView.layout(0, 0, headerWidth, headerHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null)
        {
            // The header is not a child added to the list, so it is measured here and its size
            // stored for layout and touch checks.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
            touchLimitX = headerWidth;
            touchLimitY = headerHeight;
        }

    }

    /**
     * 指示没有可见的头部
     */
    private static final int PINNED_HEADER_GONE = 0;
    /**
     * 指示头部完全可见
     */
    private static final int PINNED_HEADER_VISIBLE = 1;
    /**
     * 指示头部被其他视图推出部分可见
     */
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * 列表视图适配器的接口
     */
    public interface HeaderAdapter
    {
        /**
         * Returns the header state: {@link PinnedHeaderListView#PINNED_HEADER_GONE},
         * {@link PinnedHeaderListView#PINNED_HEADER_VISIBLE} or {@link PinnedHeaderListView#PINNED_HEADER_PUSHED_UP}.
         *
         * @param position 列表中第一个可见item的位置
         * @return 头部的状态
         */
        int getHeaderState(int position);

        /**
         * 配置头部以显示数据
         *
         * @param header view to configure
         * @param position 列表中第一个可见item的位置
         * @param alpha 指示头部透明度[0-255]
         */
        void configureHeader(View header, int position, int alpha);

    }

}
