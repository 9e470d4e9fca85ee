package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds one item type of a com.base.util.multitype.MultiTypeAdapter: creates its view holder and
 * fills it from an item. VH is the type that onCreateViewHolder returns, AVH the holder type that
 * the bind calls receive.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder, AVH extends RecyclerView.ViewHolder> {

    public abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * @param position the item's index in the adapter's items, headers not counted
     */
    public abstract void onBindViewHolder(AVH holder, int position, T item);

    /**
     * Payloads come from notifyItemChanged(position, payload); without an override it is a full bind.
     */
    public void onBindViewHolder(AVH holder, int position, T item, List<Object> payloads) {
        onBindViewHolder(holder, position, item);
    }

    public void onViewAttachedToWindow(AVH holder) {
        onViewAttached(holder);
    }

    public void onViewAttached(AVH holder) {
    }
}
