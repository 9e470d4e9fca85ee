package com.base.util.multitype;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder whose row can be hidden: a hidden row is GONE and takes no height in the list.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private boolean itemVisible = true;
    private int shownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setItemVisible(boolean visible) {
        if (visible == itemVisible) {
            return;
        }
        itemVisible = visible;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params != null) {
            // The height the row had while shown comes back when it is shown again.
            if (!visible) {
                shownHeight = params.height;
            }
            params.height = visible ? shownHeight : 0;
            itemView.setLayoutParams(params);
        }
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isItemVisible() {
        return itemVisible;
    }
}
