/*
 * Lists the day's two-hour periods from a list of ShiChenItem, and marks the row at currentIndex
 * as selected. Each row shows the stem-branch name with "时" and the time range, a luck mark
 * coloured by isLucky, the clash text, the yi and ji acts, and the gods. Neither setter calls
 * notifyDataSetChanged, so changes appear only once the list is notified or redrawn.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import lunar.LunarCalendar;
import model.ShiChenItem;

/**
 * Rows of the two-hour periods: name and stem-branch, time range, luck, clash, yi/ji and gods;
 * the current period's row is selected.
 */
public class ShiChenAdapter extends BaseAdapter {
    private final Context context;
    private List<ShiChenItem> items = new ArrayList<>();
    /**
     * -1 matches no position, since positions start at 0, so no row is selected until
     * setCurrentIndex is called.
     */
    private int currentIndex = -1;

    public ShiChenAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ShiChenItem> items) {
        // A null list becomes an empty one, so getCount can always read its size.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShiChenItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_shichen, parent, false);
        ShiChenItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_shichen_name)).setText(
                LunarCalendar.yearGanzhi(item.getGanZhiIndex()) + "时 " + item.getTimeRange());
        TextView luck = view.findViewById(R.id.tv_shichen_luck);
        luck.setText(item.isLucky() ? "吉" : "凶");
        // The mark's text and its colour both follow isLucky, so the two always agree.
        luck.setTextColor(context.getResources().getColor(item.isLucky() ? R.color.telderix_yi : R.color.telderix_ji));
        ((TextView) view.findViewById(R.id.tv_shichen_chongsha)).setText(item.getChongSha());
        ((TextView) view.findViewById(R.id.tv_shichen_yi)).setText("宜 " + item.getYi());
        ((TextView) view.findViewById(R.id.tv_shichen_ji)).setText("忌 " + item.getJi());
        ((TextView) view.findViewById(R.id.tv_shichen_gods)).setText(item.getGods());
        // Set on every bind so that a recycled row does not keep the previous period's selection.
        view.setSelected(position == currentIndex);
        return view;
    }
}
