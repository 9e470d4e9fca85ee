/*
 * Binds a list of text items to a grid, one TextView per item, reusing recycled rows and colouring
 * every row by the one flag fixed at construction.
 */
package telderix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelix.calendar.R;

import java.util.List;

/**
 * The grid of acts on the lucky-day query page; the yi variant shows them in red, the ji variant in
 * dark grey.
 */
public class LuckDayAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;
    private final boolean auspicious;

    public LuckDayAdapter(Context context, List<String> items, boolean auspicious) {
        this.context = context;
        this.items = items;
        this.auspicious = auspicious;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid; getItem still needs a non-null list, and the grid asks
        // for no position when the count is 0.
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView, as both a recycled and a newly inflated row are
        // cast to it.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_luck_day, parent, false));
        view.setText(getItem(position));
        // The colour is set on each bind, not only on inflation, so a recycled row always shows
        // this adapter's colour.
        view.setTextColor(context.getResources().getColor(auspicious ? R.color.telderix_yi : R.color.telderix_ji));
        return view;
    }
}
