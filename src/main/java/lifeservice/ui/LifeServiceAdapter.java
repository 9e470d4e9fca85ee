/*
 * Displays card items as a two-column grid of icon-and-title cells, with divider lines only
 * between cells. setItems replaces the list and redraws the grid. Tapping a cell shows that item's
 * description in a rounded popup placed over the cell, and tapping the popup closes it. The
 * popupWindow field keeps the latest popup so that dismissPopup can close it from outside.
 */
package lifeservice.ui;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.navigation.ThemeUtils;

import app.util.ListUtilsKt;

import app.util2.DensityUtils;

import app.util2.ImageLoader;

import com.ralrazo.http.entity.card.CardCommon;
import com.evtelix.calendar.R;


import java.util.ArrayList;
import java.util.List;
import click.ClickListenerWrapper;

public class LifeServiceAdapter extends BaseAdapter {
    /**
     * Owned by the adapter. setItems copies the caller's elements into it rather than keeping the
     * caller's list.
     */
    public final List<CardCommon.CardItem> items = new ArrayList<>();
    public final Context context;
    /**
     * Each showTips call overwrites this field, so dismissPopup can only reach the most recent
     * popup.
     */
    public PopupWindow popupWindow;

    public LifeServiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ListUtilsKt.sizeOrZero(items);
    }

    @Override
    public CardCommon.CardItem getItem(int position) {
        return ListUtilsKt.getOrNull(items, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View convertViewView = convertView;
        // Inflates a cell only when no recycled view is supplied, and keeps the view lookups in
        // the tag so recycled cells skip findViewById.
        if (convertViewView == null) {
            convertViewView = View.inflate(context, R.layout.item_life_service, null);
            holder = new ViewHolder();
            holder.icon = convertViewView.findViewById(R.id.iv_icon);
            ThemeUtils.noopImageTint(holder.icon);
            holder.title = convertViewView.findViewById(R.id.tv_title);
            holder.verticalDivider = convertViewView.findViewById(R.id.view_divider_vertical);
            holder.horizontalDivider = convertViewView.findViewById(R.id.view_divider_horizontal);
            convertViewView.setTag(holder);
        } else {
            holder = (ViewHolder) convertViewView.getTag();
        }
        CardCommon.CardItem item = getItem(position);
        // A null item still binds, with an empty title and the placeholder icon.
        holder.title.setText(item == null ? "" : item.getTitle());

        if (item == null || TextUtils.isEmpty(item.getImgUrl())) {
            holder.icon.setImageResource(R.drawable.ic_circle_placeholder);
        } else {
            ImageLoader.INSTANCE.loadPlaceholder(context, item.getImgUrl(), holder.icon, R.drawable.ic_circle_placeholder);
        }
        // Two-column grid: no vertical divider on the right column, no horizontal divider on the last row
        final int actualPosition = position + 1;
        // Odd actualPosition values fall in the left column and keep their right divider. Example:
        // position 0 gives 1, divider visible, and position 1 gives 2, divider hidden.
        int horizontal = actualPosition % 2;
        if (horizontal == 0) {
            holder.verticalDivider.setVisibility(View.GONE);
        } else {
            holder.verticalDivider.setVisibility(View.VISIBLE);
        }
        // rowCount is count / 2 rounded up. With 5 items it is 3. Position 4 gives actualPosition
        // 5, currentRow 5 / 2 + 1 = 3, so its bottom divider is hidden. Position 3 gives row 2 and
        // keeps it.
        int rowCount = getCount() / 2 + (getCount() % 2 == 0 ? 0 : 1);
        int currentRow = actualPosition / 2 + (horizontal == 0 ? 0 : 1);
        if (currentRow >= rowCount) {
            holder.horizontalDivider.setVisibility(View.GONE);
        } else {
            holder.horizontalDivider.setVisibility(View.VISIBLE);
        }
        // The listener captures the item bound at this moment, and each rebind of a recycled view
        // installs a new one.
        convertViewView.setOnClickListener(new ClickListenerWrapper(v -> onItemClick(item, v)));
        return convertViewView;
    }


    private void onItemClick(CardCommon.CardItem item, View view) {
        showTips(view, item != null ? item.getDesc() : "");
    }


    /**
     * Does nothing when the anchor is null or the message is empty, and swallows any failure while
     * building or showing the popup.
     */
    public final void showTips(View anchor, String msg) {
        if (anchor == null || TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            View inflate = View.inflate(context, R.layout.view_life_service_tips, null);
            if (inflate == null) {
                return;
            }
            TextView tipsView = inflate.findViewById(R.id.tv_tips);
            // Every full-width full stop is removed from the tip text.
            tipsView.setText(msg.replace("。", ""));
            inflate.setOnClickListener(v -> onTipClick(v));
            // Combined with setClipToOutline, this clips the popup content to a rounded rectangle
            // with 7dp corners.
            inflate.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (outline != null) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtils.dp(7.0F));
                    }
                }
            });
            inflate.setClipToOutline(true);
            // Measuring with a zero spec (size 0, mode UNSPECIFIED) gives the popup a measured
            // height before it is shown, which the vertical offset below needs.
            inflate.measure(0, 0);
            popupWindow = new PopupWindow(inflate);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.LifeServicePopupAnim);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setFocusable(true);
            // The y offset moves the popup up by the anchor height plus its own height. Example:
            // an anchor of 100px and a tip of 40px give -140, so the tip's bottom meets the
            // anchor's top. Being focusable and outside-touchable lets a tap outside close it.
            popupWindow.setOutsideTouchable(true);
            // Show the tip above the anchor view
            popupWindow.showAsDropDown(anchor, 0, -anchor.getMeasuredHeight() - inflate.getMeasuredHeight());
        } catch (Throwable ignore) {

        }
    }

    private void onTipClick(View v) {
        dismissPopup();
    }

    /**
     * Does nothing if no popup was shown or it is already closed, and ignores any exception from
     * dismissing.
     */
    public final void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the contents are replaced and
     * the grid is redrawn.
     */
    public void setItems(List<CardCommon.CardItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Stored as each cell's tag by getView.
     */
    public static class ViewHolder {
        public ImageView icon;

        public TextView title;

        public View verticalDivider;

        public View horizontalDivider;
    }
}
