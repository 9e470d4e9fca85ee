/*
 * Shows one dream category as a header (icon, title and a "more" control) above a grid of dream
 * entries. init inflates the layout into this LinearLayout, attaches a DreamItemAdapter that
 * starts without data, and installs the click handlers; setData later fills the header and the
 * grid. Tapping a grid item opens the detail screen for that entry's id. Tapping "more" hands the
 * category last accepted by setData to the registered listener.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.Analytics;

import com.evtelix.calendar.R;
import com.ralrazo.dream.activity.DreamDetailActivity;
import adapter.DreamItemAdapter;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;

import java.util.List;
import click.ClickThrottle;

public class DreamCategoryMainView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private View moreView;
    private GridView gridView;
    private DreamItemAdapter adapter;
    private OnMoreClickListener moreListener;
    private DreamCategoryEntity category;

    public DreamCategoryMainView(Context context) {
        super(context);
        init(context);
    }

    public DreamCategoryMainView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DreamCategoryMainView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.view_dream_category_main, this);
        iconView = (ImageView) findViewById(R.id.dream_category_main_icon);
        titleView = (TextView) findViewById(R.id.dream_category_main_title);
        moreView = (View) findViewById(R.id.dream_category_main_more);
        gridView = (GridView) findViewById(R.id.dream_category_main_gridview);
        adapter = new DreamItemAdapter(context, null);
        gridView.setAdapter(adapter);
        // Taps that ClickThrottle.isFastClick rejects are dropped before any lookup. Items that
        // are not DreamEntity instances are ignored, and any exception thrown by the lookup or the
        // activity launch is swallowed.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (ClickThrottle.isFastClick()) return;
            try {
                Object obj = adapterView.getItemAtPosition(i);
                if (obj instanceof DreamEntity) {
                    int id = ((DreamEntity) obj).getId();
                    DreamDetailActivity.start(getContext(), id);
                    Analytics.onEvent("dream_item_click");
                }
            } catch (Exception e) {
                // Click failures are ignored
            }
        });

        // category stays null until setData accepts one, so a tap before that passes null to the
        // listener. moreListener is read at tap time, so it can be set after construction.
        moreView.setOnClickListener(view -> {
            if (moreListener != null) {
                moreListener.onMoreClick(category);
            }
        });
    }

    public void setData(DreamCategoryEntity category, List<DreamEntity> data) {
        // A null category returns early and leaves the previous header, grid data and column count
        // unchanged.
        if (category == null) return;
        this.category = category;

        // Direct categories use two columns, others three
        boolean showDirect = category.isDirectCategory();
        // For example, with four entries a direct category fills two rows of two, while any other
        // category gives one row of three and a row with one entry.
        int columnCount = showDirect ? 2 : 3;
        gridView.setNumColumns(columnCount);
        adapter.setData(data);
        iconView.setImageResource(category.getIconResourceId());
        titleView.setText(category.getName());
    }

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public interface OnMoreClickListener {
        public void onMoreClick(DreamCategoryEntity category);
    }
}
