/*
 * Abstract recycler adapter base that carries a host Activity and a view type number, with setters
 * returning the adapter so they can be chained.
 */
package ui.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;

public abstract class ActivityAdapter<T, AVH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder, AVH> {
    public Activity activity;
    public int viewType;

    public ActivityAdapter setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ActivityAdapter setViewType(int view_type) {
        this.viewType = view_type;
        return this;
    }
}
