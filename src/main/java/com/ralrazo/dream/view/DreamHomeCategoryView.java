/*
 * Shows one dream category as a vertical block with a title, a "more" link and a grid of dream
 * items. Every constructor runs initView, which inflates the layout into this view and wires the
 * more link and the grid item clicks to listener objects that are given this view. It also gives
 * the grid an adapter that starts without data. bind later fills the title, hands the dream list
 * to that adapter and keeps the category in a public field.
 */
package com.ralrazo.dream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;
import com.evtelix.calendar.R;

import adapter.DreamItemAdapter;
import lib.calendar.dream.listener.DreamItemClickListener;
import lib.calendar.dream.listener.DreamMoreClickListener;
import click.ClickListenerWrapper;

public class DreamHomeCategoryView extends LinearLayout {

    public DreamCategoryEntity category;
    public TextView mTvTitle;
    public GridView mGvDreamItem;

    public DreamItemAdapter mAdapter;
    public MoreListener mMoreListener;

    /**
     * Callback for a category's more action; this class only stores it through setMoreListener and
     * never calls onMoreClick itself.
     */
    public interface MoreListener {
        void onMoreClick(DreamCategoryEntity category);
    }

    public DreamHomeCategoryView(Context context) {
        super(context);
        initView(context);
    }

    public DreamHomeCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DreamHomeCategoryView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public final void initView(Context context) {
        setOrientation(VERTICAL);
        LinearLayout.inflate(context, R.layout.view_dream_home_category, this);

        mTvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.tv_more).setOnClickListener(new ClickListenerWrapper(new DreamMoreClickListener(this)));

        mGvDreamItem = findViewById(R.id.gv_dream_item);

        // Starts with null data, so the grid stays empty until bind supplies a list.
        mAdapter = new DreamItemAdapter(context, null);
        mGvDreamItem.setAdapter(mAdapter);
        mGvDreamItem.setOnItemClickListener(new DreamItemClickListener(this));
    }

    public void setMoreListener(MoreListener listener) {
        this.mMoreListener = listener;
    }

    /** Shows the category's name and its dreams. */
    public void bind(DreamCategoryEntity category, List<DreamEntity> dreams) {
        // category must be non-null, since its name is read on the next line.
        this.category = category;
        mTvTitle.setText(category.getName());
        mAdapter.setData(dreams);
    }
}
