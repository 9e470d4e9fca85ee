/*
 * Builds one vertical section for a dream category: a title with an icon, a "more" link, and a
 * grid of dream entries. Each constructor calls initViews, which inflates the layout and wires the
 * click handlers. setCategory then fills in the title, the column count and the grid data, and
 * stores the category that a "more" click passes to OnMoreListener. Tapping a grid item that is a
 * DreamEntity opens DreamDetailActivity with that entry's id.
 */
package com.evtelix.huangli.dream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;
import com.evtelix.huangli.database.entity.DreamCategoryEntity;
import com.evtelix.huangli.database.entity.DreamEntity;
import com.evtelix.huangli.dream.activity.DreamDetailActivity;
import com.umeng.umzid.pro.cj;
import com.umeng.umzid.pro.sr;
import com.umeng.umzid.pro.vr;
import com.umeng.umzid.pro.xr;

import java.util.List;

public class DreamHomeCategoryView extends LinearLayout {

    private TextView titleView;
    private GridView gridView;
    private cj adapter;
    private DreamCategoryEntity category;
    /**
     * This is read at click time, so it may be set before or after setCategory.
     */
    private DreamHomeCategoryView.OnMoreListener moreListener;

    public DreamHomeCategoryView(Context context) {
        super(context);
        initViews(context);
    }

    public DreamHomeCategoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DreamHomeCategoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout's children, so the findViewById calls
        // below depend on it running first.
        inflate(context, R.layout.view_dream_home_category, this);

        titleView = findViewById(R.id.tv_title);

        View moreView = findViewById(R.id.tv_more);
        // The category passed here is whatever setCategory last stored, which is null until a
        // non-null category arrives.
        moreView.setOnClickListener(new vr(view -> {
            if (moreListener != null) {
                moreListener.onMoreClick(category);
            }
        }));

        gridView = findViewById(R.id.gv_dream_item);
        // The adapter starts with null data, and setCategory supplies the real list.
        adapter = new cj(context, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((view, itemView, i, l) -> {
            // When xr.a() returns true, the click is dropped before any item lookup.
            if (xr.a()) {
                return;
            }
            try {
                // Items that are not DreamEntity are ignored, and any exception from the lookup or
                // launch is swallowed so a bad tap cannot crash the grid.
                Object item = view.getItemAtPosition(i);
                if (item instanceof DreamEntity) {
                    int dreamId = ((DreamEntity) item).getId();
                    DreamDetailActivity.open(getContext(), dreamId);
                    // The event is logged only after the detail screen has been opened.
                    sr.a("dream_item_click");
                }
            } catch (Exception ignored) {

            }
        });
    }

    public void setCategory(DreamCategoryEntity category, List<DreamEntity> dreams) {
        // A null category returns before any change, so the title, columns, grid data and stored
        // category all keep their earlier values, and dreams is ignored.
        if (category == null) {
            return;
        }
        // The icon goes in the left drawable slot; 0 for the other slots means no drawable there.
        titleView.setCompoundDrawablesWithIntrinsicBounds(category.getIconResourceId(), 0, 0, 0);
        titleView.setText(category.getName());
        this.category = category;

        // For example, a direct category gets a 2-column grid, and every other category gets 3.
        int columnNum = category.isDirectCategory() ? 2 : 3;
        gridView.setNumColumns(columnNum);
        // The list is handed over as given, including null.
        adapter.a(dreams);
    }

    public void setMoreListener(DreamHomeCategoryView.OnMoreListener listener) {
        this.moreListener = listener;
    }

    public interface OnMoreListener {
        void onMoreClick(DreamCategoryEntity category);
    }
}
